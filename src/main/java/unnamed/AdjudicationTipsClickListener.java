/*
 * When the tips are clicked, opens the system settings screen if VersionUtils.isHoneycomb()
 * returns true and the wireless settings screen otherwise; the return stops the second launch from
 * also running.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tencent.mobileqq.filemanager.util.FileManagerUtil;
import com.tencent.qlink.activity.QlinkAdjudicationActivity;
import com.tencent.util.VersionUtils;

/**
 * 空列表，显示提示信息后，点击跳转设置页面
 */
public class AdjudicationTipsClickListener implements FileManagerUtil.TipsClickedInterface {

  final QlinkAdjudicationActivity activity;

  public AdjudicationTipsClickListener(QlinkAdjudicationActivity activity) {
    this.activity = activity;
  }

  public void onTipsClicked(View paramView)
  {

    if (VersionUtils.isHoneycomb())
    {
      activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
      return;
    }
    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
  }
}
