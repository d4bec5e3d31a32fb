/*
 * Hosts a single container in which scan screens are pushed and popped as a stack. It keeps its
 * own list of the pushed fragments next to the FragmentManager back stack. Each push goes through
 * replaceFragment, which commits a back-stack transaction and records per-fragment options.
 * popFragment and popToRoot undo those pushes, and popFragment hands a stored result code back to
 * the page underneath. onCreate must run before any push, because it is where the fragment manager
 * is captured.
 */
package com.jallalor.mds.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.fragment.HomeFragment;
import com.jallalor.mds.manager.ScanManager;
import com.jallalor.mds.scanphone.fragment.BusyTaskFragment;
import com.jallalor.mds.scanphone.fragment.ClearCodeActivity;
import com.jallalor.mds.scanphone.fragment.ConnectFragment;
import com.jallalor.mds.scanphone.fragment.LaunchFragment;
import com.jallalor.mds.scanphone.fragment.LockedTaskFragment;
import com.jallalor.mds.scanphone.fragment.MainMenuFragment;
import com.jallalor.mds.scanphone.fragment.ScanTestActivity;
import com.jallalor.mds.scanphone.fragment.StartPageFragment;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.ProtocolHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ScanBaseActivity extends BaseActivity implements ScanManager.Callbacks.FragmentHost {
    /**
     * Incremented on every push so that each back-stack entry gets a distinct name, such as
     * "HomeFragment3" for the third push.
     */
    protected final AtomicInteger fragmentCounter = new AtomicInteger();
    /**
     * Left null until onCreate has called super, so every push or pop before that fails.
     */
    protected FragmentManager fragmentManager;
    public ActivityResultListener resultListener;
    /**
     * Time of the last back press that only showed the toast. It starts at 0, so the first press
     * always shows the toast instead of exiting.
     */
    private long lastBackPressTime;
    /**
     * Holds the options created when each fragment was pushed or attached. Entries are dropped
     * together with their fragment's stack entry, and popFragment reads resultCode and resultData
     * from here.
     */
    private final Map<BaseScanFragment, FragmentOptions> fragmentOptionsMap = new HashMap<>();
    /**
     * Mirror of the pushed fragments in push order, with the visible page as the last element. Pop
     * logic indexes from its end.
     */
    private final List<BaseScanFragment> fragmentStack = new ArrayList<BaseScanFragment>();

    /**先重写onActivityResult接口，然后在onActivityResult再通知给指定的接口**/
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        //super.onActivityResult不要漏掉了
        super.onActivityResult(requestCode, resultCode, data);
        // Only one listener is notified. A later setResultListener call replaces the earlier one.
        if(resultListener != null){
            resultListener.onActivityResultReceived(requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        // Chooses between double-press-to-quit handling and plainly popping one page on every back
        // press.
        boolean exit = TextUtils.equals("IMS_SCAN_PHONE", "IMS_HJG_C100");

        if (exit) {
            //两次退出程序
            if(fragmentStack.size() > 0){
                // The top of the stack decides how back behaves: root-like pages ask for a second
                // press, some pages swallow the key, and any other page is popped.
                BaseScanFragment cur = fragmentStack.get(fragmentStack.size() - 1);
                if (cur instanceof HomeFragment || cur instanceof MainMenuFragment || cur instanceof LaunchFragment
                        || cur instanceof ConnectFragment || cur instanceof StartPageFragment) {
                    long now = System.currentTimeMillis();
                    // A second press within 2000 ms exits the process. For example, presses at
                    // 10000 and 11500 differ by 1500, so the second press exits, while presses
                    // 2500 ms apart show the toast again and reset the timer.
                    if (now - lastBackPressTime > 2000) {
                        ToastUtils.showToast(this, "再按一次退出程序");
                        lastBackPressTime = now;
                    } else {
                        System.exit(0);
                    }
                }else if(cur instanceof ClearCodeActivity || cur instanceof ScanTestActivity || cur instanceof BusyTaskFragment || cur instanceof LockedTaskFragment) { //这些页面不响应返回键
                    // These pages ignore the back key entirely, so the user cannot leave them this
                    // way.
                    return;
                } else {
                    popFragment();
                }
            }else {
                long now = System.currentTimeMillis();
                // With nothing on the stack, the double-press window is shorter: 1500 ms instead
                // of 2000.
                if (now - lastBackPressTime > 1500) {
                    ToastUtils.showToast(this, "再按一次退出程序");
                    lastBackPressTime = now;
                } else {
                    System.exit(0);
                }
            }
        } else {
            popFragment();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag is set on the window before super.onCreate runs. The fragment
        // manager is read only afterwards.
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 动态初始化Fragment子类
     *
     * @param cls    继承于BaseScanFragment的子类
     * @param b      传给Fragment的参数
     * @param <T>    类型检测
     * @return 实例化后的对象
     */
    public final <T extends BaseScanFragment> T instantiateFragmentWithArgs(Class<T> cls, Bundle b) {
        String fname = cls.getName();
        // Fragment.instantiate builds the fragment by class name through its no-argument
        // constructor and attaches b as its arguments. The cast to T is unchecked.
        BaseScanFragment f = (BaseScanFragment) Fragment.instantiate(this, fname, b);
        return (T) f;
    }

    /**
     * 添加Fragment
     *
     * @param cls        class of fragment
     * @param hidePrevious hide or detach previous visible fragment when add this fragment
     */
    public final <T extends BaseScanFragment> void pushFragmentOfClass(Class<T> cls, boolean hidePrevious) {
        try {
            // newInstance needs an accessible no-argument constructor. If that fails, the
            // exception is only printed and nothing is pushed.
            BaseScanFragment f = cls.newInstance();
            addFragment(null, f, hidePrevious, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Updates only the local bookkeeping and never touches the FragmentManager, so the fragment
     * stays in the container unless it is removed there too.
     */
    public void removeFragment(BaseScanFragment f) {
        fragmentStack.remove(f);
        fragmentOptionsMap.remove(f);
    }

    /**
     * 添加Fragment，添加时隐藏上一个页面
     *
     * @param cls        class of fragment
     */
    public final <T extends BaseScanFragment> void pushNewFragment(Class<T> cls) {
        try {
            BaseScanFragment f = cls.newInstance();
            addFragment(null, f, true, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加由上层指定的Fragment
     *
     * @param f 要加入的Fragment
     */
    public final <T extends BaseScanFragment> void pushFragment(T f) {
        // Every push goes through addFragment with no previous fragment and requestCode -1, so a
        // later pop delivers no result.
        addFragment(null, f, true, -1);
    }

    /**
     * 指定实际要加入的Fragment并替换
     *
     * @param containerId 容器
     * @param previous    替换UI对象
     * @param added       要加入的Fragment
     */
    protected final <T extends BaseScanFragment> void replaceFragment(@IdRes int containerId, T previous, T added, boolean hideOnPush, int requestCode) {
        //设置Fragment配置对象
        FragmentOptions options = new FragmentOptions();
        options.hideOnPush = hideOnPush;
        options.requestCode = requestCode;
        // The fragment receives the same options object that is stored in fragmentOptionsMap,
        // which is how it can later set a result for popFragment to deliver.
        added.setCallback(options);


        if (fragmentStack != null) {
            for (BaseScanFragment f :
                    fragmentStack) {
                // Each tracked fragment is hidden in its own committed transaction before the new
                // page is shown.
                fragmentManager.beginTransaction().hide(f).commitAllowingStateLoss();
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (previous != null) {
            // The previous fragment's own hideOnPush setting from its push decides its fate. When
            // true, it is only hidden and stays on the stack. Otherwise it is removed and
            // forgotten.
            if (fragmentOptionsMap.get(previous) != null && fragmentOptionsMap.get(previous).hideOnPush) {
                previous.onPause();
                previous.onStop();
                transaction.hide(previous);
            } else {
                previous.onPause();
                previous.onStop();
                transaction.remove(previous);
                // This transaction has already been committed, so a fresh one must be started
                // before the new fragment is added.
                transaction.commitAllowingStateLoss();

                fragmentStack.remove(previous);
                fragmentOptionsMap.remove(previous);
                //启动新的transaction
                transaction = fragmentManager.beginTransaction();
            }
        }

        String name = added.getClass().getSimpleName() + fragmentCounter.incrementAndGet();
        // replace swaps out whatever sits in the container. addToBackStack makes
        // popBackStackImmediate in the pop methods undo exactly this step.
        transaction.replace(containerId, added);
        transaction.addToBackStack(name);
        transaction.commitAllowingStateLoss();

        // The local stack and map are updated only after the commit call, keeping them in step
        // with the back-stack entry just added.
        fragmentStack.add(added);
        fragmentOptionsMap.put(added, options);
    }

    /**
     * @param f           UI对象実例
     * @param hideOnPush  navigate to this fragment and hide me
     * @param requestCode identify the fragment for onPopResult
     */
    public void attachFragment(BaseScanFragment f, boolean hideOnPush, int requestCode) {
        // Records f as the top page without running any fragment transaction, so the caller must
        // already have put f in the container.
        FragmentOptions options = new FragmentOptions();
        options.hideOnPush = hideOnPush;
        options.requestCode = requestCode;
        f.setCallback(options);

        // Removing first and then appending moves an existing entry to the top instead of listing
        // it twice.
        fragmentStack.remove(f);//remove duplicate
        fragmentStack.add(f);

        fragmentOptionsMap.put(f, options);

    }

    /**
     * 实例化
     *
     * @param cls cls不能为null
     * @param <T> 必须是BaseScanFragment的子类
     * @return 与UI容器绑定的UI对象
     */
    public final <T extends BaseScanFragment> T instantiateFragment(Class<T> cls) {
        String fname = cls.getName();
        BaseScanFragment f = (BaseScanFragment) Fragment.instantiate(this, fname);
        return (T) f;
    }

    /**
     * 清理协议层缓存数据
     */
    protected void clearSessionData() {
        // Resets both protocol-layer caches, so requests made after this start from empty state.
        ByteUtils.reset();
        ProtocolHelper.getInstance().clear();

    }

    public final <T extends BaseScanFragment> void showFragment(T f, boolean hideOnPush) {
        addFragment(null, f, hideOnPush, -1);
    }

    /**
     * pop back to root fragment
     *
     * @return true if the stack was not empty
     */
    /*=========================根页面的设置====================*/
    protected final boolean popToRoot() {
        if (fragmentStack.size() > 0) {
            // Each pass removes exactly one entry from fragmentStack, so the loop ends when only
            // the first pushed fragment is left. For a stack of 4, it runs 3 times.
            while (fragmentStack.size() > 1) {
                try {
                    fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseScanFragment current = fragmentStack.get(fragmentStack.size() - 1);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(current);
                transaction.commitAllowingStateLoss();
                fragmentManager.getFragments().remove(current);
                fragmentStack.remove(current);
                fragmentOptionsMap.remove(current);
            }

            // onResume is called directly on the root, because showing a hidden fragment does not
            // resume it by itself.
            BaseScanFragment root = fragmentStack.get(0);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(root);
            transaction.commitAllowingStateLoss();
            root.onResume();
            return true;
        }
        return false;
    }

    /**
     * 回到上一个页面
     *
     * @return true if 成功返回上一个页面
     */
    protected final boolean popFragment() {
        // Needs at least two entries. With only one page left, nothing is popped, and the host
        // closes itself only when it is a ScanProgressActivity.
        if (fragmentStack.size() > 1) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page under the current one is read before the stack changes, since it is the one
            // to show again.
            BaseScanFragment previous = fragmentStack.get(fragmentStack.size() - 2);
            /*=========显示上一个页面===========*/

            if (fragmentStack != null) {
                for (BaseScanFragment f :
                        fragmentStack) {
                    fragmentManager.beginTransaction().hide(f).commitAllowingStateLoss();
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(getContainerId(), previous);
            transaction.show(previous);
            transaction.commitAllowingStateLoss();



            /*=========隐藏并移除当前页面=========*/
            BaseScanFragment current = fragmentStack.get(fragmentStack.size() - 1);

            transaction.hide(current);
            transaction.remove(current);



            // The options are read before the map entry is removed, because they carry the request
            // code and result meant for the page below.
            FragmentOptions options = fragmentOptionsMap.get(current);
            fragmentStack.remove(current);
            fragmentOptionsMap.remove(current);
            // A requestCode of -1 means no result was requested, so a result is passed back only
            // for pages pushed with another code.
            if (options != null && options.requestCode != -1) {
                previous.onActivityResultData(options.requestCode, options.resultCode, options.resultData);
            }
            return true;
        }else if(this instanceof ScanProgressActivity){
            this.finish();
        }

        return false;
    }

    /**
     * 将Fragment加入容器并记录
     *
     * @param previous 当前可见的Fragment，可为null
     * @param added    fragment that will be added
     * @param hideOnPush
     */
    protected final <T extends BaseScanFragment> void addFragment(T previous, T added,
                                                                  boolean hideOnPush, int requestCode) {
        // Every add targets the single container the subclass reports.
        replaceFragment(getContainerId(), previous, added, hideOnPush, requestCode);
    }

    /**
     * @param resultListener 收到onActivityResult回调后要通知的接口
     */
    public void setResultListener(ActivityResultListener resultListener) {
        // Any listener stored here is notified from onActivityResult after super has run.
        this.resultListener = resultListener;
    }


    /**
     * 以下为空实现
     */
    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void timingDlgDismiss(DataStreamRequest dataStreamRequest) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * 获取Fragment容器ID
     *
     * @return containerId
     */
    @IdRes
    protected abstract int getContainerId();

    /**
     * 收到OnActivityResult回调接口（翻译为收到返回结果，因为也可能是调用后中途关闭页面）
     */
    public interface ActivityResultListener {
        void onActivityResultReceived(int requestCode, int resultCode, Intent data);
    }

    /**
     * Defaults mean hidden-on-push off, requestCode -1 for no result, resultCode 0, and no result
     * data. resultCode and resultData are filled in later through the object given to the
     * fragment.
     */
    static class FragmentOptions {
        private boolean hideOnPush;
        private int requestCode;
        int resultCode;
        Bundle resultData;

        private FragmentOptions() {
            hideOnPush = false;
            requestCode = -1;
            resultCode = 0;
            resultData = null;
        }
    }
}
