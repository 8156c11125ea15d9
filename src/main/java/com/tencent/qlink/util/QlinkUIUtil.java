package com.tencent.qlink.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.tencent.qlink.app.QlinkAppInterface;

import cooperation.qlink.QlinkFileBrowserActivity;

/**
 * What the screens hand over to the host: its local file browser, and short sounds.
 */
public class QlinkUIUtil {

    /**
     * Opens the host's file browser for sending to uin, with the contact's transfer state and
     * where the user came from. The plug-in is kept alive until the host says it has left it.
     */
    public static void enterQlinkLocalFileBrowser(QlinkAppInterface app, Activity activity, String uin, int state, int from) {
        // Taken before the browser starts, so the plug-in is held from the moment the host takes
        // over. Nothing in this method releases it.
        app.getEngine().getLiveKeeper().acquireKeepLockOfLocalFileBrowser();
        Intent intent = new Intent(activity, QlinkFileBrowserActivity.class);
        // These extra keys are what the browser activity reads; a key renamed here alone loses its
        // value.
        intent.putExtra("string_uin", uin);
        intent.putExtra("int_state", state);
        intent.putExtra("int_from", from);
        activity.startActivity(intent);
    }

    /** Plays a sound once; a sound that cannot be played is skipped. */
    public static void mediaPlayerStart(QlinkAppInterface app, Context context, Uri uri) {
        try {
            MediaPlayer player = MediaPlayer.create(context, uri);
            // MediaPlayer.create returns null when the sound cannot be prepared; that sound is
            // then skipped quietly.
            if (player != null) {
                // No reference to the player is kept, so this listener is what releases it.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (RuntimeException e) {
            QlinkAppUtil.Log.w("QlinkUIUtil", QlinkAppUtil.Log.USR, "mediaPlayerStart failed:" + e);
        }
    }
}
