/*
 * Feeds a list of contacts to a GridListView as a single column of one-cell items, giving one row
 * per contact. The list passed to the constructor is kept as is, not copied, so later changes to
 * it show on the next refresh. getView inflates a row only when no recycled view is offered, keeps
 * its views in a ViewHolder stored as the view's tag, and on every call rebinds the avatar and
 * nickname from the contact's user profile.
 */
package com.tencent.qlink.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.filemanager.widget.AsyncImageView;
import com.tencent.mobileqq.widget.GridListView;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkContact;

import java.util.ArrayList;
import java.util.List;

public class QlinkDiscoverListAdapter extends GridListView.GridListAdapter
{
    private LayoutInflater inflater = null;
    private List contacts = new ArrayList();
    QlinkAppInterface appInterface = null;

    public final int itemTypeSingle = 1;
    public final int itemTypeDouble = 2;

    public QlinkDiscoverListAdapter(Activity context, List list, QlinkAppInterface appInterface)
    {
        this.inflater = LayoutInflater.from(context);
        this.contacts = list;
        this.appInterface = appInterface;
    }

    /**
     * With one column and every item spanning one row and one column, the grid lays out as a plain
     * vertical list.
     */
    public int getColumnNumber()
    {
        return 1;
    }

    public int getItemColumnSpan(int paramInt)
    {
        return 1;
    }

    public int getItemRowSpan(int paramInt)
    {
        return 1;
    }

    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
        return this.contacts.get(paramInt);
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    @Override
    public int getItemViewType(int paramInt)
    {
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        QlinkDiscoverListAdapter$ViewHolder vh = null;

        // A fresh row is inflated and its views are found once; the holder goes into the tag so a
        // recycled row skips findViewById.
        if (paramView == null) {
            vh = new QlinkDiscoverListAdapter$ViewHolder(this);

            getItemViewType(paramInt);

            paramView = this.inflater.inflate(2130903645, null);

            paramView.setClickable(true);

            vh.avatarView = ((AsyncImageView)paramView.findViewById(R.id.hh));
            vh.nameView = ((TextView)paramView.findViewById(R.id.name));

            paramView.setTag(vh);
        }
        else{
            vh = (QlinkDiscoverListAdapter$ViewHolder)paramView.getTag();
        }

        // Binding runs for new and recycled rows alike, so the holder's contact and both views
        // always match this position.
        QlinkContact contact = (QlinkContact) this.contacts.get(paramInt);
        vh.contact = contact;

        vh.avatarView.setDefaultImage(2130838380);

        vh.avatarView.setAsyncImage(contact.getUsrProfile().getAvatarPath(), true);

        vh.nameView.setText(contact.getUsrProfile().getNickname());

        return paramView;
    }
}
