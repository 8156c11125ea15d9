// Host stand-in: byte-buffer helpers of the host's packet code (big-endian).
package com.tencent.mobileqq.utils.httputils;

public class PkgTools {
    public static void DWord2Byte(byte[] buf, int offset, long value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    public static void copyData(byte[] dst, int dstOffset, byte[] src, int length) {
        System.arraycopy(src, 0, dst, dstOffset, length);
    }

    public static void copyData(byte[] dst, int dstOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }
}
