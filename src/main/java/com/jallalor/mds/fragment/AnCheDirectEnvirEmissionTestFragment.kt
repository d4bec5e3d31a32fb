/*
 * Runs an emission check screen: a stream manager is created along with the view and fills a list
 * of data-stream entries that a RecyclerView shows. Results come back through the
 * EmissionCheckCallback methods. A passing check starts listening for local DATA_STREAM_REQUEST
 * broadcasts, a failing one shows a dialog, and a fault either shows a popup or posts an EventBus
 * message. Each of these outcomes can end in ResultFragment with is_success set to true. The
 * broadcast receiver and the DataManager callback are detached on a fault and when the view is
 * destroyed.
 */
package com.jallalor.mds.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalor.mds.adapter.DataStreamAdapter
import com.jallalor.mds.base.BaseFragment2
import com.jallalor.mds.dialog.DialogUtils
import com.jallalor.mds.hjgc100.R
import com.jallalor.mds.popup.ResultPopupWindow
import com.jallalor.mds.sdk.config.storage.ClickUtils
import com.jallalor.mds.sdk.emission.callback.EmissionCheckCallback
import com.jallalor.mds.sdk.emission.config.ActivateInfoStore
import com.jallalor.mds.sdk.emission.data.DataManager
import com.jallalor.mds.sdk.model.DataStreamInfo
import com.jallalor.mds.sdk.result.DataStreamResult
import com.jallalor.mds.sdk.widget.LoadingDialog

import kotlinx.android.synthetic.main.fragment_anche_emission_test.*

import org.greenrobot.eventbus.EventBus

class AnCheDirectEnvirEmissionTestFragment : BaseFragment2(), EmissionCheckCallback {
    private var dialog: Dialog? = null
    private var rootView: View? = null
    /**
     * The same list instance goes to both the adapter and the stream manager, so entries the
     * manager writes appear once refreshDataStream calls notifyDataSetChanged.
     */
    private val dataStreamList = ArrayList<DataStreamInfo>()
    private var streamManager: ActivateInfoStore? = null
    private var adapter: DataStreamAdapter? = null
    /**
     * Set in onFaultReceived; popupClickListener reads it with !!, so that listener depends on a
     * popup having been created first.
     */
    private var popupWindow: ResultPopupWindow? = null

    /**
     * Registered only after a passing check. It reacts only to the DATA_STREAM_REQUEST action and
     * reads its payload from the "data" byte-array extra.
     */
    private val dataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "DATA_STREAM_REQUEST") {
                val model = intent.getByteArrayExtra("data")
                if ("IMS_JBTOBD" == "IMS_HJG_C100" || "IMS_JBTOBD_PHONE" == "IMS_HJG_C100" || "IMS_GB2020_D91" == "IMS_HJG_C100" || "IMS_XIAOZHAO_PHONE" == "IMS_HJG_C100" || "IMS_BEIJING_D91" == "IMS_HJG_C100") {
                    if (streamManager != null) {
                        streamManager!!.handleDataStreamRequest(model)
                    }
                }
            }
        }
    }

    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Replaces this screen with ResultFragment. The bundle always carries is_success=true,
     * whichever path calls this method.
     */
    private fun finishWithSuccess() {
        val bundle = Bundle()
        bundle.putBoolean("is_success", true)
        startFragment(createFragment(ResultFragment::class.java, bundle), false)
    }

    /**
     * Builds a Chinese sentence giving both counts. For example, success=3 and failed=1 give
     * "上传成功的个数为：3个,上传失败的个数为:1个".
     */
    override fun showUploadCount(success: Int, failed: Int) {
        val builder = StringBuilder()
        builder.append("上传成功的个数为：").append(success)
        builder.append("个,上传失败的个数为:")
        builder.append(failed)
        builder.append("个")
        tvUpdate.text = builder.toString()
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out. Pressing it opens
     * ResultFragment and then dismisses the dialog.
     */
    private fun showMessageDialog(title: String, message: String) {
        val builder = DialogUtils.DialogBuilder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            context!!.getString(R.string.confirm)
        ) { dialogInterface: DialogInterface?, which: Int ->
            finishWithSuccess()
            dialogInterface!!.dismiss()
        }
        dialog = builder.build()
        dialog!!.setOwnerActivity(activity!!)
        dialog!!.setCancelable(false)
        dialog!!.show()
    }

    /**
     * The click is dropped unless ClickUtils.checkClick, called with 5000 ms, returns 1. Only
     * tvFinishCheck is handled: it asks the stream manager to finish the check.
     */
    override fun onClick(view: View) {
        if (ClickUtils.checkClick(activity, 5000L) != 1) {
            return
        }
        if (view.id == R.id.tvFinishCheck) {
            if (streamManager != null) {
                streamManager!!.finishCheck()
            }
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The stream manager is built here, before onViewCreated creates the adapter over the same
        // list.
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle)
        initStreamManager()
        return rootView
    }

    override fun onDialogDismissed(result: DataStreamResult?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (dataReceiver != null) {
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(
                    activity!!
                )
            localBroadcastManager.unregisterReceiver(dataReceiver)
        }
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss()
        }
        // Drops the callback reference that DataManager holds, so this fragment is no longer
        // registered there.
        DataManager.getInstance().callback = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden && dataReceiver != null) {
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(
                    activity!!
                )
            localBroadcastManager.unregisterReceiver(dataReceiver)
        }
    }

    /**
     * Sets up the RecyclerView as a vertical list with divider lines, backed by an adapter over
     * dataStreamList.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        adapter = DataStreamAdapter(context, dataStreamList)
        tvFinishCheck.setOnClickListener(this)
        rvDataStream.setLayoutManager(
            LinearLayoutManager(context)
        )
        rvDataStream.addItemDecoration(
            DividerItemDecoration(
                context!!, DividerItemDecoration.VERTICAL
            )
        )
        rvDataStream.setAdapter(adapter)
        if ("IMS_JBTOBD_D911" == "IMS_HJG_C100" || "IMS_JBTOBDD911_PHONE" == "IMS_HJG_C100") {
            tvUpdate.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_anche_emission_test
    }

    override fun refreshDataStream() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onDataListChanged(dataStreamList: List<Any?>?) {

    }

    /**
     * Stops listening for broadcasts and clears the DataManager callback first, so a fault ends
     * the data-stream phase whichever branch follows.
     */
    override fun onFaultReceived(errorMessage: String?, type: Int) {
        if (dataReceiver != null) {
            LocalBroadcastManager.getInstance(activity!!)
                .unregisterReceiver(dataReceiver)
        }
        DataManager.getInstance().callback = null
        // Types 5 and 4 both show the result popup centred on rootView and wait for the user. Any
        // other type posts a Message with what=109 on the default EventBus and goes straight to
        // ResultFragment.
        if (5 == type) {
            popupWindow = ResultPopupWindow(context, errorMessage, popupClickListener)
            popupWindow!!.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        } else if (4 == type) {
            popupWindow = ResultPopupWindow(context, errorMessage, popupClickListener)
            popupWindow!!.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        } else {
            val message = Message()
            message.what = 109
            EventBus.getDefault().post(message)
            finishWithSuccess()
        }
    }

    /**
     * Only the btFaultLampOn button acts. It closes the popup, then does the same as the non-popup
     * fault branch: it posts what=109 and opens ResultFragment.
     */
    private val popupClickListener = View.OnClickListener {
        if (it.id == R.id.btFaultLampOn) {
            popupWindow!!.dismiss()
            val message = Message()
            message.what = 109
            EventBus.getDefault().post(message)
            finishWithSuccess()
        }
    }


    /**
     * A pass starts receiving stream requests and redraws the list. A failure clears
     * DataManager.errorInfo and shows the not-qualified string in a dialog titled "提示".
     */
    override fun onEmissionCheckResult(isPassed: Boolean) {
        if (isPassed) {
            registerDataReceiver()
            adapter!!.notifyDataSetChanged()
        } else {
            DataManager.getInstance().errorInfo = ""
            val message = getString(R.string.an_che_str_emission_check_not_qualified)
            showMessageDialog("提示", message)
        }
    }

    /**
     * Hands the manager the shared list, the fixed "IMS_HJG_C100" string, confirmListener and this
     * fragment as its callback. It then gives the manager the data source DataManager currently
     * holds.
     */
    private fun initStreamManager() {
        streamManager = ActivateInfoStore(
            context,
            dataStreamList,
            "IMS_HJG_C100",
            confirmListener,
            this
        )
        streamManager?.setDataSource(DataManager.getInstance().dataSource)
    }

    /**
     * Uses the activity's LocalBroadcastManager, the same instance that all the unregister calls
     * use.
     */
    private fun registerDataReceiver() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(
            activity!!
        )
        val intentFilter = IntentFilter()
        intentFilter.addAction("DATA_STREAM_REQUEST")
        localBroadcastManager.registerReceiver(dataReceiver, intentFilter)
    }

}
