/*
 * Carries session id, flags, cookie, retry count and timestamp between Java and native code.
 */
package com.tencent.qlink.external;

/**
 * QLink上下文类： 目前主要写JNI使用
 */
public class QlinkPostContext {
    long sessionId;
    short flags;
    int cookie;
    int retryCount;
    long timestamp;
}
