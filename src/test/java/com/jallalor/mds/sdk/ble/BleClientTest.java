package com.jallalor.mds.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.VciStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The BLE client against the VCI stand-in: writes go out in 20-byte chunks, and a failed
 * connection (status 133) is retried once.
 */
@RunWith(RobolectricTestRunner.class)
public class BleClientTest extends AppTestSupport {

    @Test
    public void writesInChunksOfTwentyBytes() throws Exception {
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        BleClient.getInstance().startScan("901234567890", false);
        vci.connect(0);
        waitFor(() -> BleClient.getInstance().isConnected());
        byte[] data = new byte[45];
        Arrays.fill(data, (byte) 7);
        data[44] = 9;
        assertTrue(BleClient.getInstance().writeData(data));
        waitFor(() -> written(vci).length == 45);
        assertArrayEquals(data, written(vci));
    }

    @Test
    public void retriesOnceOn133() throws Exception {
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        BleClient.getInstance().startScan("901234567890", false);
        waitFor(() -> vci.gattCount() == 1);
        vci.connect(133);
        assertEquals(2, vci.gattCount());
        vci.connect(133);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vci.gattCount());
        assertFalse(BleClient.getInstance().isConnected());
    }

    private static byte[] written(VciStandIn vci) {
        try {
            return vci.written();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
