package com.jallalor.mds.sdk.xml.model;

import java.io.Serializable;

/**
 * 可刷写的 ECU
 */
public class BrushAndWriteEcuInfo implements Serializable {
}
