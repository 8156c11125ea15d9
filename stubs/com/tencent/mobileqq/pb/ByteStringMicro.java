// Host stand-in (pb runtime): an immutable byte string.
package com.tencent.mobileqq.pb;

public final class ByteStringMicro {
    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);
    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStringMicro copyFrom(byte[] b) {
        return new ByteStringMicro(b.clone());
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
