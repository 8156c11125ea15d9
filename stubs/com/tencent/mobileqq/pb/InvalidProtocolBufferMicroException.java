// Host stand-in (pb runtime): bytes that do not parse as the message.
package com.tencent.mobileqq.pb;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(Throwable cause) {
        super(cause);
    }
}
