/*
 * Holds the avatar view, name view and bound contact for one row of QlinkDiscoverListAdapter, so a
 * recycled row can be rebound without looking its views up again.
 */
package com.tencent.qlink.adapter;

import android.widget.TextView;

import com.tencent.mobileqq.filemanager.widget.AsyncImageView;
import com.tencent.qlink.data.QlinkContact;

public class QlinkDiscoverListAdapter$ViewHolder {
    public AsyncImageView avatarView;
    public TextView nameView;
    public QlinkContact contact;
    final QlinkDiscoverListAdapter adapter;

    public QlinkDiscoverListAdapter$ViewHolder(QlinkDiscoverListAdapter adapter) {
        this.adapter = adapter;
    }
}
