package com.tencent.qlink.core.messagemgr;

/**
 * What a file's url is built from: the message (session) id whose file it serves.
 */
public class QlinkFileTransCenter$UrlInfo {
    /**
     * This is the last path segment of the url, which onFileRequest parses back.
     */
    public long msgId;
}
