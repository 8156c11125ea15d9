/*
 * Routes a click on the title bar's back view to the activity's onBackClick, ignoring which view
 * was clicked.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.base.QlinkTitleBarActivity;

public class TitleBarBackClickListener implements View.OnClickListener {
    final QlinkTitleBarActivity activity;

    public TitleBarBackClickListener(QlinkTitleBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick();
    }
}
