// Host stand-in: the host's grid list, whose adapter says how many columns and spans items take.
package com.tencent.mobileqq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class GridListView extends ListView {
    public abstract static class GridListAdapter extends BaseAdapter {
        public abstract int getColumnNumber();

        public abstract int getItemColumnSpan(int position);

        public abstract int getItemRowSpan(int position);
    }

    public GridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
