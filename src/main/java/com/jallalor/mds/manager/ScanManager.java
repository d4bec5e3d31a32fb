/*
 * Container for scan callback interfaces; it declares types only and holds no state.
 */
package com.jallalor.mds.manager;

import com.jallalor.mds.sdk.protocol.DataStreamRequest;

public class ScanManager {
    public interface Callbacks {
        /**
         * 扫描页面的宿主
         */
        interface FragmentHost {
            void timingDlgDismiss(DataStreamRequest dataStreamRequest);
        }
    }
}
