// Host stand-in (pb runtime): a bytes field; unset it reads as empty.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBBytesField extends PBField {
    private ByteStringMicro value = ByteStringMicro.EMPTY;

    public PBBytesField(int number) {
        super(number);
    }

    public ByteStringMicro get() {
        return value;
    }

    public void set(ByteStringMicro v) {
        value = v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        out.writeByteArray(number, value.toByteArray());
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(ByteStringMicro.copyFrom(in.readByteArray()));
    }
}
