/*
 * Main-thread Handler that holds its owner through a weak reference, so the handler itself does
 * not keep the owner reachable.
 */
package com.jallalor.mds.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 主线程的 Handler, 弱引用其所属的页面
 */
public class BaseHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    /**
     * Returns null once the owner has been collected.
     */
    public T getOwner() {
        return owner.get();
    }
}
