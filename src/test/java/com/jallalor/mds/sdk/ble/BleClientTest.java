/*
 * Each test sets the phone's Bluetooth state with `VciStandIn.phone`, registers a BLE VCI by its
 * address and starts BleClient's scan for that address. `vci.connect` then completes the GATT
 * connection with a given status, where 0 succeeds. BleClient is a singleton, so the scan,
 * connection and write queue persist between calls. Received bytes are read either in full through
 * `vci.written` or one chunk at a time from the shadow GATT's latest write.
 */
package com.jallalor.mds.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.VciStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The BLE client against the VCI stand-in: writes go out in 20-byte chunks, one write after the
 * other, a refused chunk again; a failed connection (status 133) is retried once; a VCI without
 * the data service fails; a scan times out once.
 */
@RunWith(RobolectricTestRunner.class)
public class BleClientTest extends AppTestSupport {

    /** A BLE VCI that the client's scan has found and connected. */
    private static VciStandIn connected() throws Exception {
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        BleClient.getInstance().startScan("901234567890", false);
        vci.connect(0);
        // Writes are only tried once the client reports the connection as up.
        waitFor(() -> BleClient.getInstance().isConnected());
        return vci;
    }

    @Test
    public void writesInChunksOfTwentyBytes() throws Exception {
        VciStandIn vci = connected();
        // 45 bytes split into chunks of 20 + 20 + 5. The last byte is 9, so the final chunk can be
        // told apart from the fill.
        byte[] data = new byte[45];
        Arrays.fill(data, (byte) 7);
        data[44] = 9;
        byte[] next = new byte[45];
        Arrays.fill(next, (byte) 8);
        assertTrue(BleClient.getInstance().writeData(data));
        assertTrue(BleClient.getInstance().writeData(next));
        // All 90 bytes arrive with the first buffer whole before the second. The two writes are
        // not interleaved.
        waitFor(() -> written(vci).length == 90);
        assertArrayEquals(data, Arrays.copyOf(written(vci), 45));
        assertArrayEquals(next, Arrays.copyOfRange(written(vci), 45, 90));
    }

    @Test
    public void aChunkThatTheBusyLinkRefusesIsWrittenAgain() throws Exception {
        VciStandIn vci = connected();
        // The first GATT that the device opened for the client.
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(vci.device).getBluetoothGatts().get(0));
        // While this result is set, every chunk write is refused as busy.
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        byte[] data = new byte[45];
        data[44] = 9;
        BleClient.getInstance().writeData(data);
        // Lets the client attempt the write and be refused before the link frees up.
        Thread.sleep(300);
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // After success is allowed again, the last chunk (45 − 40 = 5 bytes) is still written,
        // ending in the 9.
        waitFor(() -> gatt.getLatestWrittenBytes() != null && gatt.getLatestWrittenBytes().length == 5);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 9}, gatt.getLatestWrittenBytes());
    }

    @Test
    public void retriesOnceOn133() throws Exception {
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        BleClient.getInstance().startScan("901234567890", false);
        // Waits until the scan has found the device and opened its first GATT.
        waitFor(() -> vci.gattCount() == 1);
        // Status 133 makes the client open a second GATT.
        vci.connect(133);
        assertEquals(2, vci.gattCount());
        // A second 133 opens no third GATT, and the client stays disconnected.
        vci.connect(133);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vci.gattCount());
        assertFalse(BleClient.getInstance().isConnected());
    }

    @Test
    public void aVciWithoutTheDataServiceFailsTheConnection() throws Exception {
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        // The device offers only a service with a random UUID, so the client's data service is not
        // found.
        shadowOf(vci.device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(
                new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)));
        BleClient.getInstance().startScan("901234567890", false);
        vci.connect(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("蓝牙连接失败， 请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(BleClient.getInstance().isConnected());
    }

    @Test
    public void aScanThatFindsNothingTimesOutOnce() {
        VciStandIn.phone(true, true);
        Events events = new Events();
        EventBus.getDefault().register(events);
        BleClient.getInstance().startScan("901234567890", false);
        // 31 seconds runs past the scan's timeout. Exactly one event, with `what` 8, must have
        // been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList(8), events.seen);
    }

    /** The client's EventBus events, in order. */
    public static class Events {
        /**
         * Every `what` the client posts to the default EventBus, in order of delivery.
         */
        final List<Integer> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(Message message) {
            seen.add(message.what);
        }
    }

    /**
     * Rethrows any exception from `vci.written` as an unchecked AssertionError, so callers,
     * including the waitFor condition, need not handle a checked exception.
     */
    private static byte[] written(VciStandIn vci) {
        try {
            return vci.written();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
