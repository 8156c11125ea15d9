// Host stand-in (pb runtime): a bool field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBBoolField extends PBField {
    private boolean value;

    public PBBoolField(int number) {
        super(number);
    }

    public boolean get() {
        return value;
    }

    public void set(boolean v) {
        value = v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        out.writeBool(number, value);
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(in.readBool());
    }
}
