// Host stand-in: the host's local file browser, where the user picks files to send to a contact
// (the host then sends them with cmd.sendfilemsg); here it only names the contact.
package cooperation.qlink;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class QlinkFileBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("string_uin"));
        setContentView(text);
    }
}
