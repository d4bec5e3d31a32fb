/*
 * Conversions around engine data: byte length, file-name sanitising, parsing a "type:value"
 * parameter, delegating frame parsing to a protocol, and hex output. formatValue decodes hex into
 * UTF-8 text and, if a string table holds that text, shows the table entry in the current app
 * language.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.protocol.DataFrame;
import com.jallalor.mds.sdk.protocol.Protocol;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

public class FileNameEncoder {
    /**
     * 引擎输出的长度
     */
    public static int getLength(byte[] data) {
        // A null array counts as length 0.
        return data == null ? 0 : data.length;
    }

    /**
     * 文件名中不能用的字符换为 '_'
     */
    public static String encode(String name) {
        // Each of \ / : * ? " < > | becomes '_', e.g. "A/B:C" gives "A_B_C".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * 引擎结果表中的参数 "类型:值"
     */
    public static ParamInfo parseParamInfo(String text) {
        // The text is split at the first colon, so "3:a:b" gives type 3 and value "a:b". Text
        // without a colon makes substring throw, and a non-numeric type throws
        // NumberFormatException.
        int colon = text.indexOf(':');
        return new ParamInfo(Integer.parseInt(text.substring(0, colon)), text.substring(colon + 1), "");
    }

    public static boolean parseFrames(Vector<Byte> buffer, Protocol protocol, Vector<DataFrame> frames) {
        // Both the return value and the filling of frames are decided by the protocol.
        return protocol.parse(buffer, frames);
    }

    /**
     * 数值的十六进制, 不补前导 0 (10 为 "A")
     */
    public static String toHex(int value) {
        // Uppercase without padding, and negatives appear as 32-bit two's complement, e.g. 255
        // gives "FF" and -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives exactly two digits, negatives included, e.g. (byte) 0xAB gives "AB".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * 值的字节为文字; 文字表中有它时显示表中的文字
     */
    public static String formatValue(String hex, Map<String, StrTable> strTable) {
        Vector<Byte> bytes = com.jallalor.mds.sdk.protocol.ByteUtils.toBytes(hex);
        byte[] text = new byte[bytes.size()];
        for (int i = 0; i < text.length; i++) {
            text[i] = bytes.get(i);
        }
        // The decoded UTF-8 text itself is the lookup key into the table.
        String value = new String(text, StandardCharsets.UTF_8);
        StrTable table = strTable.get(value);
        if (table == null) {
            return value;
        }
        // English text is chosen only when the app language equals the English id; every other
        // language gets the Chinese text.
        return AppConfig.appLanguage == AppLanguage.ENGLISH.getLanguageId() ? table.getStrEnglish() : table.getStrChinese();
    }
}
