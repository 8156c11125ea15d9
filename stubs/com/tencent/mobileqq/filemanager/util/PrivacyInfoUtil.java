// Host stand-in: the host's privacy-info helper; the plug-in only holds one.
package com.tencent.mobileqq.filemanager.util;

public class PrivacyInfoUtil {
}
