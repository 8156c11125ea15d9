// Host stand-in (pb runtime): a string field; unset it reads as "".
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBStringField extends PBField {
    private String value = "";

    public PBStringField(int number) {
        super(number);
    }

    public String get() {
        return value;
    }

    public void set(String v) {
        value = v == null ? "" : v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        out.writeString(number, value);
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(in.readString());
    }
}
