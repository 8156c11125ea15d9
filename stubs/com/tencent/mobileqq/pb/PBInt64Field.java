// Host stand-in (pb runtime): an int64 field, or with unsigned true a uint64 field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBInt64Field extends PBField {
    private final boolean unsigned;
    private long value;

    public PBInt64Field(int number, boolean unsigned) {
        super(number);
        this.unsigned = unsigned;
    }

    public long get() {
        return value;
    }

    public void set(long v) {
        value = v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        if (unsigned) out.writeUInt64(number, value); else out.writeInt64(number, value);
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(unsigned ? in.readUInt64() : in.readInt64());
    }
}
