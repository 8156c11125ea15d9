// Host stand-in (pb runtime): an int32 field, or with unsigned true a uint32 field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBInt32Field extends PBField {
    private final boolean unsigned;
    private int value;

    public PBInt32Field(int number, boolean unsigned) {
        super(number);
        this.unsigned = unsigned;
    }

    public int get() {
        return value;
    }

    public void set(int v) {
        value = v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        if (unsigned) out.writeUInt32(number, value); else out.writeInt32(number, value);
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(unsigned ? in.readUInt32() : in.readInt32());
    }
}
