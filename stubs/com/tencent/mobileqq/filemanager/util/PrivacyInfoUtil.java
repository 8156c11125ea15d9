// Host stand-in: the host's privacy-info helper, which masks an account number for logs.
package com.tencent.mobileqq.filemanager.util;

public class PrivacyInfoUtil {
    /** All but the last four digits become '*'. */
    public String maskUin(long uin) {
        String s = String.valueOf(uin);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(Math.max(0, s.length() - 4))).toString();
    }
}
