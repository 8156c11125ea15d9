package com.tencent.qlink.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.R;
import com.tencent.qlink.activity.base.QlinkTitleBarActivity;
import com.tencent.qlink.util.QlinkUtil;

/**
 * Shown on first use: what face-to-face transfer is. Start marks it used and routes the request
 * ("string_bundle") on as the proxy does.
 */
public class QlinkGuidePageActivity extends QlinkTitleBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qlink_guide_page);
        setTitle(R.string.qlink_discover_title);
        findViewById(R.id.qlink_guide_start).setOnClickListener(v -> {
            // First use is marked as done before moving on, so this guide is not shown again.
            QlinkUtil.setFirstUseQlink(this, false);
            Intent next = new Intent(this, QlinkProxyActivity.class);
            // The request bundle is passed along unchanged for the proxy to route.
            next.putExtra("string_bundle", getIntent().getBundleExtra("string_bundle"));
            startActivity(next);
            // Finished so that going back from the next screen skips the guide.
            finish();
        });
    }
}
