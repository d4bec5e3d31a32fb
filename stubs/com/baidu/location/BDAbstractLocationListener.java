package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: told each fix, or null when there is none.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
