/*
 * Static helpers shared across the plug-in, with no state but a shared Random. Path helpers place
 * received-file temp files and hash-named thumbnails under the app cache. createThumbnail decodes
 * an image twice, first for its size and then scaled, before writing a JPEG. First-use flags sit
 * in a private preferences file keyed by uin, toasts are posted to the main looper, and the three
 * report methods pass a typed record to the host through QlinkProxyForQQ.
 */
package com.tencent.qlink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qphone.base.util.BaseApplication;

import cooperation.qlink.QLAndQQStructDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

import unnamed.ToastRunnable;

/**
 * Helpers of the plug-in: files, thumbnails, first use, toasts and the reports to the host.
 */
public class QlinkUtil {
    /** Report types of Ql2QQReportNbInfo. */
    public static final int REPORT_CONTACT_SCAN = 1;
    public static final int REPORT_CONTACT_ARBITRATE = 2;
    public static final int REPORT_FILE_RECV = 3;

    private static final String PREFS = "qlink_util";
    /**
     * Longest side in pixels that a thumbnail aims for, used by the sample-size step.
     */
    private static final int THUMB_SIZE = 120;
    private static final Random random = new Random();

    public interface QlinkAvatarCallBack {
        void onAvatarLoaded(String uin, String avatarPath);
    }

    /** A random positive int, used as a fresh session id or version. */
    public static int randomInt() {
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives 1 to
        // MAX_VALUE - 1: never zero or negative, and no overflow.
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** Upper-case hex of the bytes. */
    public static String byte2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a byte's unsigned value in two digits, so -1 gives FF and 10 gives 0A;
            // an empty array gives an empty string.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static boolean isFileValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Where a file being received is written until it is done. */
    public static String getFileTempSavePath(String fileName) {
        File dir = new File(BaseApplication.getContext().getCacheDir(), "qlink_recv");
        // mkdirs just returns false when the folder already exists, so repeated calls are
        // harmless.
        dir.mkdirs();
        return new File(dir, fileName + ".tmp").getPath();
    }

    public static String getThumbnailPath(Context context, String path) {
        File dir = new File(context.getCacheDir(), "qlink_thumb");
        dir.mkdirs();
        // Named by the source path's hash in hex, so the same path always maps to the same file; a
        // hash of -1 prints as ffffffff.
        return new File(dir, Integer.toHexString(path.hashCode()) + ".jpg").getPath();
    }

    /** A small JPEG of the image at path, or null when the file is no image. */
    public static String createThumbnail(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads width and height without allocating pixels; an undecodable
        // file leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Longest side divided by THUMB_SIZE: 1000x600 gives 1000/120 = 8, decoded near 125x75;
        // below 240 pixels it is 1, and Math.max stops images under 120 from asking for 0.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        String thumbPath = getThumbnailPath(context, path);
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumbPath;
        } catch (IOException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFirstUseQlink(String uin) {
        // Defaults to true, so a uin never stored counts as first use; setFirstUseQlink writes the
        // same key, for the current account only.
        return prefs(BaseApplication.getContext()).getBoolean("first_use_" + uin, true);
    }

    public static void setFirstUseQlink(Context context, boolean first) {
        prefs(context).edit().putBoolean("first_use_" + QlinkAppInterface.APP.getCurrentUin(), first).commit();
    }

    public static void showToastSuc(QlinkAppInterface app, int textRes) {
        // Posting to the main looper lets any thread call this; it differs from showToastErr only
        // in the 0 passed here.
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(textRes, 0));
    }

    public static void showToastErr(QlinkAppInterface app, int textRes) {
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(textRes, 1));
    }

    /** The host's file status (0 waiting, 1 transferring, 2 done, 3 failed, 4 cancelled) of a message status. */
    public static int getFileStatusByQlinkMsgStatus(int status) {
        // Statuses not listed fall to 0; MSG_STATUS_PEER_REFUSE maps to 4, the same as a local
        // cancel.
        switch (status) {
            case QlinkConstants.MessageStatus.MSG_STATUS_SUCESS:
                return 2;
            case QlinkConstants.MessageStatus.MSG_STATUS_SENDING:
            case QlinkConstants.MessageStatus.MSG_STATUS_RECVING:
                return 1;
            case QlinkConstants.MessageStatus.MSG_STATUS_CANCEL:
            case QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL:
            case QlinkConstants.MessageStatus.MSG_STATUS_PEER_REFUSE:
                return 4;
            case QlinkConstants.MessageStatus.MSG_STATUS_FAILED:
            case QlinkConstants.MessageStatus.MSG_STATUS_INVAILD:
                return 3;
            default:
                return 0;
        }
    }

    private static void report(int type, Serializable info) {
        // The host gets a two-element array, the boxed report type first and the record second.
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQReportNbInfo, new Object[] { type, info });
    }

    public static void reportNbFileContactScan(QLAndQQStructDef.ReportNbFileContactScanInfo info) {
        report(REPORT_CONTACT_SCAN, info);
    }

    public static void reportNbFileContactArbitrate(QLAndQQStructDef.ReportNbFileContactArbitrateInfo info) {
        report(REPORT_CONTACT_ARBITRATE, info);
    }

    public static void reportNbFileFileRecv(QLAndQQStructDef.ReportNbFileFileRecvInfo info) {
        report(REPORT_FILE_RECV, info);
    }
}
