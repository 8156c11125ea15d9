// Host stand-in: the host's dialog screen the plug-in starts for a notice.
package cooperation.qlink;

import android.app.Activity;

public class QlinkDialogActivity extends Activity {
}
