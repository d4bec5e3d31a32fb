/*
 * Base for fragments shown inside one container of a host activity. Each attach creates a new
 * DiagnoseContext and the layout comes from getLayoutId. startFragment replaces this fragment
 * inside the same container, optionally on the back stack, while closeFragment removes it.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.sdk.diagnose.DiagnoseContext;

/**
 * 整车检测页面的基类 (在 DFHSMainActivity 的容器中): 布局由 getLayoutId 给出, 点击由页面处理;
 * 带本次检测的上下文 (diagnoseContext) 与提示框的确认 (confirmListener)
 */
public abstract class BaseFragment2 extends Fragment implements View.OnClickListener {
    protected DiagnoseContext diagnoseContext;
    /**
     * Default answer for alert buttons; it only closes the dialog, and subclasses may replace it.
     */
    protected DialogInterface.OnClickListener confirmListener = (dialog, which) -> dialog.dismiss();

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created fresh on every attach, so state in it does not outlive a detach and reattach.
        diagnoseContext = new DiagnoseContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onClick(View v) {
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Activity getParentActivity() {
        return getActivity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T createFragment(Class<T> type, Bundle args) {
        // Builds the fragment by class name with args as its arguments; the cast matches because
        // type names that class.
        return (T) Fragment.instantiate(requireContext(), type.getName(), args);
    }

    /**
     * 在本页面所在的容器中换上 fragment
     */
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        // getId() is the id of the container this fragment was added to, so the new fragment takes
        // this one's place there.
        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction().replace(getId(), fragment);
        if (addToBackStack) {
            // With the back stack entry, Back restores this fragment; without it the replacement
            // is final.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void closeFragment() {
        // Removes the fragment without adding a back stack entry.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
