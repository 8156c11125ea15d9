/*
 * Runs the adjudication activity's UI steps by message code: 1 dismisses the waiting indicator and
 * shows the failure view; 2 and 3 dismiss it and show the String in obj as the status text; 4
 * shows the tips.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.tencent.qlink.activity.QlinkAdjudicationActivity;

public class AdjudicationHandler extends Handler
{
  final QlinkAdjudicationActivity activity;

  public AdjudicationHandler(QlinkAdjudicationActivity paramQlinkAdjudicationActivity)
  {
    this.activity = paramQlinkAdjudicationActivity;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch(paramMessage.what)
    {
    case 1:
      this.activity.dismissWaiting();
      this.activity.showFailure();
      break;
    case 2:
    {
      // Removing queued messages 1 and 3 stops a pending failure or error text from running after
      // this status is shown.
      this.activity.handler.removeMessages(1);
      this.activity.handler.removeMessages(3);
      this.activity.dismissWaiting();
      String str = (String)paramMessage.obj;
      if (str != null)
      {
        this.activity.statusText.setText(str);
      }
      break;
    }
    case 3:
    {
      this.activity.handler.removeMessages(1);
      this.activity.dismissWaiting();
      String str2 = (String)paramMessage.obj;
      if (str2 != null)
      {
        this.activity.statusText.setText(str2);
      }
      break;
    }
    case 4:
      this.activity.showTips();
      break;
    default:
      break;
    }
  }
}
