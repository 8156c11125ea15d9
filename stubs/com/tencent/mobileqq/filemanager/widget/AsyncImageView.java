// Host stand-in: the host's image view that loads a picture file off the main thread, showing a
// default image until the picture is there.
package com.tencent.mobileqq.filemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImage(int resId) {
        setImageResource(resId);
    }

    public void setAsyncImage(final String path, boolean cache) {
        if (path == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... v) {
                return BitmapFactory.decodeFile(path);
            }

            protected void onPostExecute(Bitmap b) {
                if (b != null) {
                    setImageBitmap(b);
                }
            }
        }.execute();
    }
}
