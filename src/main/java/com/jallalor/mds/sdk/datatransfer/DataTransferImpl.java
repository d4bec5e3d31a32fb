/*
 * Each start launches one reader thread that pushes every chunk it reads to the listener, while
 * sends write straight to the output stream. start, send and stop share the object lock, so a send
 * never overlaps a restart.
 */
package com.jallalor.mds.sdk.datatransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 读线程把收到的数据交给监听者, 写在调用线程进行
 */
public class DataTransferImpl implements DataTransfer {
    private OutputStream out;
    private Thread reader;

    @Override
    public synchronized void start(final InputStream in, OutputStream out, final IReceiveDataListener listener) {
        // A second start stops the old link first, so only the newest stream is written to.
        stop();
        this.out = out;
        reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                // The loop ends when read returns 0 or -1 at end of stream; an IOException also
                // ends the thread after it is logged.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    if (listener != null) {
                        // The buffer is reused for the next read, so each chunk is copied to its
                        // exact length.
                        listener.onReceiveData(Arrays.copyOf(buffer, n), n);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "vci-reader");
        reader.start();
    }

    @Override
    public synchronized void sendDataToDevice(byte[] data, int length) {
        // Before start or after stop, sends are silently ignored.
        if (out == null) {
            return;
        }
        try {
            out.write(data, 0, length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void stop() {
        if (reader != null) {
            // Only interrupts the thread and forgets it; the streams are not closed here.
            reader.interrupt();
        }
        reader = null;
        out = null;
    }
}
