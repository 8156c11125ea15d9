// Host stand-in (pb runtime): a repeated nested-message field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PBRepeatMessageField<T extends MessageMicro<T>> extends PBField {
    private final Class<T> type;
    private final List<T> values = new ArrayList<T>();

    public PBRepeatMessageField(int number, Class<T> type) {
        super(number);
        this.type = type;
    }

    public List<T> get() {
        return values;
    }

    public T get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public void add(T v) {
        values.add(v);
        has = true;
    }

    void writeTo(CodedOutputStream out) throws IOException {
        for (T v : values) {
            out.writeByteArray(number, v.toByteArray());
        }
    }

    void readFrom(CodedInputStream in) throws IOException {
        add(MessageMicro.newInstance(type).mergeFrom(in.readByteArray()));
    }
}
