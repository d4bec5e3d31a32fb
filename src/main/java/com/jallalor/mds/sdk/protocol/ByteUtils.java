/*
 * Encodes and decodes the string packets exchanged with the diagnosis engine, parses hex text into
 * a byte vector, and drops the stored user answer in ProtocolHelper's current request. pack and
 * unpack are exact inverses: pack writes each length as byte count plus one and then a zero byte,
 * and unpack reads that many bytes and drops the last one.
 */
package com.jallalor.mds.sdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 与诊断引擎交换的数据包: 个数, 再每项为长度 (含结尾的 0) 与内容, 整数为小端 4 字节
 */
public class ByteUtils {
    public static byte[] pack(String... values) {
        // The packet is capped at 64 KiB, so a larger total makes a put throw
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 64).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(values.length);
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            // The length counts the trailing zero, so "ab" becomes 03 00 00 00 61 62 00.
            buffer.putInt(bytes.length + 1).put(bytes).put((byte) 0);
        }
        // position() equals the number of bytes written, and flip() rewinds to zero, so only the
        // filled part is copied out.
        byte[] pack = new byte[buffer.position()];
        buffer.flip();
        buffer.get(pack);
        return pack;
    }

    /**
     * 格式不符时抛出 IllegalArgumentException
     */
    public static List<String> unpack(byte[] pack) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(pack).order(ByteOrder.LITTLE_ENDIAN);
            List<String> values = new ArrayList<>();
            // The count is read first; a count of zero or below gives an empty list.
            for (int count = buffer.getInt(); values.size() < count; ) {
                byte[] bytes = new byte[buffer.getInt()];
                buffer.get(bytes);
                // The last byte, the zero terminator, is dropped. A stored length of 0 makes this
                // -1, which throws and becomes IllegalArgumentException.
                values.add(new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8));
            }
            return values;
        } catch (RuntimeException e) {
            // Underflow, negative array sizes and bad offsets are all reported as one
            // IllegalArgumentException, with the cause kept.
            throw new IllegalArgumentException("bad pack", e);
        }
    }

    /**
     * 十六进制文字的字节
     */
    public static Vector<Byte> toBytes(String hex) {
        Vector<Byte> bytes = new Vector<>();
        // Two characters make one byte, and an odd final character is ignored: "0aff" gives 10 and
        // -1 (0xFF as a signed byte). A non-hex pair throws NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            bytes.add((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return bytes;
    }

    /**
     * 进入新的功能菜单前, 丢弃上一功能留下的回答
     */
    public static void reset() {
        // Only the request object that is current now is touched. ProtocolHelper.clear swaps in a
        // fresh request instead.
        ProtocolHelper.getInstance().getRequest().setDataStreamRequest(null);
    }
}
