/*
 * Base fragment whose subclass builds its view inside initView. onCreateView stores the inflater
 * and container, runs initView, and returns whatever view setContentView inflated. onResume calls
 * onFragmentResume each time the fragment comes back.
 */
package com.jallalor.mds.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 页面片段基类: 子类在 initView 中 setContentView 并 findViewById; 每次可见时 onFragmentResume
 */
public abstract class BaseFragment extends Fragment {
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;

    protected void initView(Bundle savedInstanceState) {
    }

    protected void onFragmentResume() {
    }

    public void setContentView(int layoutId) {
        // Only works inside initView, since the inflater is first stored in onCreateView; calling
        // it again replaces the returned view.
        contentView = inflater.inflate(layoutId, container, false);
    }

    public View findViewById(int id) {
        // Searches the inflated view, so setContentView must have been called first.
        return contentView.findViewById(id);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        initView(savedInstanceState);
        // If initView never called setContentView this is null, and the fragment shows no view.
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }
}
