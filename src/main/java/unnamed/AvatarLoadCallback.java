/*
 * Shows a loaded avatar in an AsyncImageView. When the file at the given path passes
 * QlinkUtil.isFileValid, the view gets the default avatar drawable as a fallback and then loads
 * the path asynchronously; otherwise the view is left untouched.
 */
package unnamed;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.filemanager.widget.AsyncImageView;
import com.tencent.qlink.activity.QlinkLbsBaseActivity;
import com.tencent.qlink.util.QlinkUtil;

import java.io.File;

public class AvatarLoadCallback implements QlinkUtil.QlinkAvatarCallBack {
    final QlinkLbsBaseActivity activity;
    final AsyncImageView avatarView;

    public AvatarLoadCallback(QlinkLbsBaseActivity activity, AsyncImageView avatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
    }

    @Override
    public void onAvatarLoaded(String uin, String avatarPath) {
        if (QlinkUtil.isFileValid(new File(avatarPath))) {
            avatarView.setDefaultImage(R.drawable.default_avatar);
            avatarView.setAsyncImage(avatarPath, true);
        }
    }
}
