// Host stand-in (pb runtime): a field holding a nested message; unset it reads as an empty one.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBMessageField<T extends MessageMicro<T>> extends PBField {
    private final Class<T> type;
    private T value;

    public PBMessageField(int number, Class<T> type) {
        super(number);
        this.type = type;
    }

    public T get() {
        if (value == null) {
            value = MessageMicro.newInstance(type);
        }
        return value;
    }

    public void set(T v) {
        value = v;
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        out.writeByteArray(number, get().toByteArray());
    }

    void readFrom(CodedInputStream in) throws IOException {
        set(MessageMicro.newInstance(type).mergeFrom(in.readByteArray()));
    }
}
