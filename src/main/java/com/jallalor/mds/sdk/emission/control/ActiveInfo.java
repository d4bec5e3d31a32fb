package com.jallalor.mds.sdk.emission.control;

/**
 * 激活的一个 ECU; 本机型中没有给出它的流程 (ActivateInfoStore.onActivateResult 只有声明)
 */
public class ActiveInfo {
}
