// Host stand-in (pb runtime): a message is the PBField members it declares; it encodes the set
// ones by field number and merges encoded bytes back, skipping numbers it does not know.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageMicro<T extends MessageMicro<T>> {
    private boolean hasFlag;

    static <M> M newInstance(Class<M> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<PBField> fields() {
        List<PBField> list = new ArrayList<PBField>();
        for (Field f : getClass().getFields()) {
            if (PBField.class.isAssignableFrom(f.getType())) {
                try {
                    list.add((PBField) f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        list.sort((a, b) -> a.number - b.number);
        return list;
    }

    public void setHasFlag(boolean has) {
        hasFlag = has;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            for (PBField f : fields()) {
                if (f.has()) {
                    f.writeTo(out);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public T mergeFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        List<PBField> fields = fields();
        try {
            CodedInputStream in = CodedInputStream.newInstance(data);
            int tag;
            while ((tag = in.readTag()) != 0) {
                PBField field = null;
                for (PBField f : fields) {
                    if (f.number == WireFormat.getTagFieldNumber(tag)) {
                        field = f;
                        break;
                    }
                }
                if (field == null) {
                    in.skipField(tag);
                } else {
                    field.readFrom(in);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new InvalidProtocolBufferMicroException(e);
        }
        return (T) this;
    }
}
