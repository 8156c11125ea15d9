// Host stand-in: the host's file helpers: the MD5 of a file, and the callback of a tips bar.
package com.tencent.mobileqq.filemanager.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileManagerUtil {
    public interface TipsClickedInterface {
        void onTipsClicked(android.view.View view);
    }

    /** The MD5 of the file at path, or null when it cannot be read. */
    public static byte[] getMd5(String path, Object listener) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return md.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
