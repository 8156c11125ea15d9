// Host stand-in: where the host keeps a buddy's avatar file.
package com.tencent.mobileqq.app;

import com.tencent.qphone.base.util.BaseApplication;

import java.io.File;

public class QQAppInterface {
    public static String getBuddyFaceFilePath(String uin) {
        return new File(BaseApplication.getContext().getFilesDir(), "head/" + uin + ".png").getPath();
    }
}
