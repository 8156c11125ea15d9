// Host stand-in (pb runtime): one numbered field of a message; the wire format is protobuf's,
// written and read by protobuf-java's CodedOutputStream and CodedInputStream.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class PBField {
    final int number;
    boolean has;

    protected PBField(int number) {
        this.number = number;
    }

    public boolean has() {
        return has;
    }

    public void clear() {
        has = false;
    }

    abstract void writeTo(CodedOutputStream out) throws IOException;

    abstract void readFrom(CodedInputStream in) throws IOException;
}
