/*
 * Splits a byte vector into DataFrames: a 2-byte big-endian id, a 1-byte length (0 to 255), then
 * that many value bytes.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

/**
 * 数据流结果的帧格式: 编号 2 字节 (高位在前), 长度 1 字节, 再为该长度的值
 */
public class Protocol {
    /**
     * @return 缓冲区恰好由完整的帧组成时为真
     */
    public boolean parse(Vector<Byte> buffer, Vector<DataFrame> frames) {
        int pos = 0;
        // A frame needs at least its 3 header bytes. Fewer remaining bytes end the loop.
        while (pos + 3 <= buffer.size()) {
            // The bytes are masked before shifting so that sign extension cannot corrupt the id:
            // 0x01, 0x2C gives 300.
            int id = (buffer.get(pos) & 0xFF) << 8 | buffer.get(pos + 1) & 0xFF;
            int length = buffer.get(pos + 2) & 0xFF;
            if (pos + 3 + length > buffer.size()) {
                // A truncated value returns false, but frames parsed before it stay in the list.
                return false;
            }
            byte[] payload = new byte[length];
            for (int i = 0; i < length; i++) {
                payload[i] = buffer.get(pos + 3 + i);
            }
            frames.add(new DataFrame(id, payload));
            pos += 3 + length;
        }
        // This is true only when no leftover header bytes remain. An empty buffer gives true with
        // no frames.
        return pos == buffer.size();
    }
}
