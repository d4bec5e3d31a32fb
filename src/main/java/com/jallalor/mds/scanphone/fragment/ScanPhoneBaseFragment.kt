/*
 * Shared base for scan-phone fragments that forwards UI requests (bottom bar, nav bar, tip text,
 * loading state, top bar style) to the hosting activity. Each request acts only when the host is
 * ScanPhoneMainActivity or, for some calls, ScanPhoneLoginActivity, and does nothing for any other
 * host. serverErr and loginOut both dismiss the loading dialog and clear widget state before
 * showing a toast, and loginOut also calls clearLoginData last. The status bar is styled once the
 * view is created, and viewCache is emptied when the view is destroyed.
 */
package com.jallalor.mds.scanphone.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.jallalor.mds.hjgc100.R
import com.jallalor.mds.base.BaseScanFragment
import com.jallalor.mds.hjg.databinding.ToolbarBinding
import com.jallalor.mds.scanphone.ScanPhoneLoginActivity
import com.jallalor.mds.scanphone.ScanPhoneMainActivity
import com.jallalor.mds.sdk.config.storage.ToastUtils
import com.leaf.library.StatusBarUtil
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX

abstract class ScanPhoneBaseFragment : BaseScanFragment() {

    /**
     * Declared lateinit and not assigned here, so reading it before a subclass sets it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var topBarBinding: ToolbarBinding

    // 视图缓存映射
    val viewCache = mutableMapOf<Int, View>()

    /**
     * 退出登录并显示提示信息
     */
    open fun loginOut(errorMsg: String?) {
        dismissLoadingDialog()
        clearWidgetState()
        // A null message only skips the toast, so clearLoginData still runs.
        errorMsg?.let { showToast(it) }
        clearLoginData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the base setup comes first, and subclasses can change styling by
        // overriding setupStatusBar.
        setupStatusBar()
    }

    /**
     * 显示错误信息
     */
    open fun serverErr(errorMsg: String?) {
        dismissLoadingDialog()
        clearWidgetState()
        errorMsg?.let { showToast(it) }
    }

    /**
     * 显示底部导航栏
     */
    fun showBottomBar() {
        // activity is null while the fragment is detached, so the call then does nothing.
        activity?.let { activity ->
            if (activity is ScanPhoneMainActivity) {
                activity.setBottomBarVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * 显示提示文本
     */
    protected fun showTipText(message: String) {
        // Any host other than these two activities is ignored without error.
        activity?.let { activity ->
            when (activity) {
                is ScanPhoneMainActivity -> activity.showTipText(message)
                is ScanPhoneLoginActivity -> activity.showTipText(message)
            }
        }
    }

    /**
     * 隐藏底部导航栏
     */
    fun hideBottomBar() {
        activity?.let { activity ->
            if (activity is ScanPhoneMainActivity) {
                activity.setBottomBarVisibility(View.GONE)
            }
        }
    }

    /**
     * 显示提示信息
     */
    fun showToast(message: String?) {
        message?.let {
            // requireContext throws IllegalStateException when the fragment is detached, but it is
            // reached only for a non-null message.
            ToastUtils.show(requireContext(), it)
        }
    }

    /**
     * 设置状态栏
     */
    open fun setupStatusBar() {
        // Asks for a white status bar, and the call to apply() below pushes the settings to the
        // window.
        val statusBar = UltimateBarX.statusBar(this).apply {
            fitWindow(true)
            light(false)
            colorRes(R.color.white)
        }
        statusBar.apply()

        // 设置系统状态栏颜色
        if (activity != null) {
            // requireActivity is reached only after the null check, so it does not throw here. The
            // bar color is set to the same white resource as above.
            StatusBarUtil.setColor(
                requireActivity(),
                ResourcesCompat.getColor(resources, R.color.white, null)
            )
            StatusBarUtil.setDarkMode(requireActivity())
        }
    }

    /**
     * 设置加载状态
     * @param isLoading 是否正在加载
     */
    protected fun setLoadingState(isLoading: Boolean) {
        activity?.let { activity ->
            when (activity) {
                is ScanPhoneMainActivity -> activity.setLoading(isLoading)
                is ScanPhoneLoginActivity -> activity.setLoading(isLoading)
            }
        }
    }

    /**
     * 简化视图显隐控制
     */
    protected fun setViewVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }

    /**
     * 安全设置顶部栏样式
     * @param style 样式类型
     */
    protected fun setTopBarStyle(style: Int) {
        activity?.let { activity ->
            when (activity) {
                is ScanPhoneMainActivity -> activity.setTopBarStyle(style)
                is ScanPhoneLoginActivity -> activity.setTopBarStyle(style)
            }
        }
    }

    /**
     * 隐藏导航栏
     */
    fun hideNavBar() {
        // Looks up the host through scanActivity from the base class rather than activity.
        scanActivity?.let { activity ->
            if (activity is ScanPhoneMainActivity) {
                activity.setNavBarVisibility(View.GONE)
            }
        }
    }

    /**
     * 显示导航栏
     */
    fun showNavBar() {
        scanActivity?.let { activity ->
            if (activity is ScanPhoneMainActivity) {
                activity.setNavBarVisibility(View.VISIBLE)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the cache is emptied once the view is torn down, and an override of
        // clearViewCache changes what gets released.
        clearViewCache()
    }

    /**
     * 检查code是否为0
     */
    protected fun isZeroCode(code: Int): Boolean {
        // For example, a code of 0 gives true, while 1 or -1 gives false.
        return code == 0
    }

    /**
     * 清除视图缓存，应在onDestroyView中调用
     */
    open fun clearViewCache() {
        viewCache.clear()
    }
}
