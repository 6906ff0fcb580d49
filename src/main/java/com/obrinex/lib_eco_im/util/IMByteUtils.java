/*
 * Turns strings and primitive integers into byte arrays for the wire, most significant byte first;
 * strings are encoded with the protocol's charset.
 */
package com.obrinex.lib_eco_im.util;

import com.obrinex.lib_eco_im.constant.Protocol;

/**
 * To 字节转换, in the byte order the decoder reads (IoBuffer's default: big-endian)
 */
public final class IMByteUtils {

    private IMByteUtils() {}

    public static byte[] getBytes(String text) {
        return text.getBytes(Protocol.IM_CHARSET);
    }

    public static byte[] getBytes(short v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    public static byte[] getBytes(int v) {
        // Example: 0x01020304 gives {1, 2, 3, 4}, because each cast keeps only the low eight bits
        // of the shifted value.
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] getBytes(long v) {
        byte[] ret = new byte[8];
        // Fills the array from the last index back, taking the low byte and then shifting right by
        // eight each time.
        for (int i = 7; i >= 0; i--) {
            ret[i] = (byte) v;
            v >>= 8;
        }
        return ret;
    }
}
