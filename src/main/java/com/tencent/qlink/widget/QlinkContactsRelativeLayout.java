/*
 * Lays out up to twelve contact tiles in fixed slots and assigns contacts to them at random,
 * preferring the six inner slots (keys 1 to 6) over the six outer ones (keys 7 to 12). Slot state
 * lives in positionOccupied, a key-to-Boolean map that pickFreePosition creates on its first call;
 * the constructor calls it so the map exists before showContact, hideContact or
 * refreshVisibleContacts read it. addContact picks a free key and shows the data there, and that
 * key is the handle callers later pass to hideContact or refreshContact. Each tile's tag holds its
 * shown data, and the refresh methods read the contact back from it.
 */
package com.tencent.qlink.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.R;
import com.tencent.qlink.data.QlinkContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QlinkContactsRelativeLayout extends RelativeLayout{

    QlinkContactView view12;
    QlinkContactView view8;
    HashMap positionViewMap = null;

    static final int COUNT_INNER = 6;
    static final int COUNT_OUTER = 6;
    /**
     * Exclusive upper bound of 13 for the slot loops, so keys run from 1 to 12.
     */
    static final int POSITION_MAX_VALUE = COUNT_INNER + COUNT_OUTER + 1;

    Context context;
    RelativeLayout container = null;

    int width = 0;
    int height = 0;

    Handler handler = new Handler();

    QlinkContactView view1;
    QlinkContactView view2;
    QlinkContactView view3;
    QlinkContactView view5;
    QlinkContactView view7;
    QlinkContactView view6;
    QlinkContactView view4;
    QlinkContactView view9;
    QlinkContactView view11;
    QlinkContactView view10;

    /**
     * Maps slot keys 1 to 12 to an occupied flag; showContact sets it to true and hideContact sets
     * it to false.
     */
    HashMap positionOccupied = null;
    /**
     * Scratch list that both pickers clear and refill on every call, so its contents only hold
     * during that call.
     */
    ArrayList candidatePositions = new ArrayList();

    static final int INVALID_KEY = -1;
    static final int POSITION_INIT_VALUE = 1;

    int baseMargin = 20;
    int baseSize = 140;

    public QlinkContactsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qlink_contacts_view, this);
        this.context = context;
        container = (RelativeLayout)findViewById(R.id.qlink_contacts_container);

        view7 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_1);
        view9 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_2);
        view8 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_3);
        view2 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_4);
        view3 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_5);
        view4 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_6);
        view5 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_7);
        view6 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_8);
        view1 = (QlinkContactView)findViewById(R.id.qlink_contact_inner_view_9);
        view11 = (QlinkContactView)findViewById(R.id.qlink_contact_view_1);
        view12 = (QlinkContactView)findViewById(R.id.qlink_contact_view_2);
        view10 = (QlinkContactView)findViewById(R.id.qlink_contact_view_3);

        // Every tile starts invisible, so the first showContact on each slot passes its visibility
        // check and fills the tile.
        view7.setVisibility(View.INVISIBLE);
        view9.setVisibility(View.INVISIBLE);
        view8.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        view5.setVisibility(View.INVISIBLE);
        view6.setVisibility(View.INVISIBLE);
        view1.setVisibility(View.INVISIBLE);
        view11.setVisibility(View.INVISIBLE);
        view12.setVisibility(View.INVISIBLE);
        view10.setVisibility(View.INVISIBLE);

        // Called for its side effect of creating positionOccupied with all twelve slots free; the
        // randomly picked key is discarded and no slot is marked.
        pickFreePosition();
    }

    /**
     * Any key outside 1 to 12, including INVALID_KEY, resolves to view7, the tile stored under key
     * 7.
     */
    public QlinkContactView getContactView(int key) {
        if(null == positionViewMap) {
            positionViewMap = new HashMap();
            positionViewMap.put(7, view7);
            positionViewMap.put(9, view9);
            positionViewMap.put(8, view8);
            positionViewMap.put(2, view2);
            positionViewMap.put(3, view3);
            positionViewMap.put(4, view4);
            positionViewMap.put(5, view5);
            positionViewMap.put(6, view6);
            positionViewMap.put(1, view1);
            positionViewMap.put(11, view11);
            positionViewMap.put(12, view12);
            positionViewMap.put(10, view10);
        }
        if(positionViewMap.containsKey(key)) {
            return (QlinkContactView)positionViewMap.get(key);
        }else {
            return view7;
        }
    }

    public QlinkContactsRelativeLayout(Context context) {
        this(context, null);
    }

    public QlinkContactsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tries the inner slots first and falls back to the outer slots only when all six inner ones
     * are occupied. It returns INVALID_KEY (-1) when all twelve are taken. Picking a slot does not
     * mark it; showContact does.
     */
    public int pickFreePosition() {
        if(null == positionOccupied) {
            positionOccupied = new HashMap();
            for(int i = POSITION_INIT_VALUE; i < POSITION_MAX_VALUE ; ++i) {
                positionOccupied.put(i, false);
            }
        }
        int position = pickInnerPosition();
        if(position == INVALID_KEY){
            position = pickOuterPosition();
        }
        return position;
    }

    int pickInnerPosition() {
        candidatePositions.clear();
        for(int i = POSITION_INIT_VALUE; i < COUNT_INNER + 1 ; ++i) {
            if((Boolean)positionOccupied.get(i) == false) {
                candidatePositions.add(i);
            }
        }
        // Math.random() lies in [0, 1), so whenever there are candidates the index is valid. With
        // free slots {2, 4, 5} and a draw of 0.7, the index is 2, giving slot 5. With no free slot
        // the index is 0, fails the size check, and the method returns INVALID_KEY.
        int index = (int)(Math.random() * candidatePositions.size());
        if(index < candidatePositions.size()) {
            return (Integer)candidatePositions.get(index);
        }else {
            return INVALID_KEY;
        }
    }

    int pickOuterPosition() {
        candidatePositions.clear();
        // Same random pick as pickInnerPosition, but over keys 7 to 12.
        for(int i = COUNT_INNER+ 1; i < POSITION_MAX_VALUE ; ++i) {
            if((Boolean)positionOccupied.get(i) == false) {
                candidatePositions.add(i);
            }
        }
        int index = (int)(Math.random() * candidatePositions.size());
        if(index < candidatePositions.size()) {
            return (Integer)candidatePositions.get(index);
        }else {
            return INVALID_KEY;
        }
    }

    /**
     * The slot is marked occupied before the visibility check, so calling this for a tile that is
     * already visible keeps its old tag and content.
     */
    public void showContact(int position, Object value) {
        positionOccupied.put(position, true);
        QlinkContactView cv = getContactView(position);
        if(cv.getVisibility() != View.VISIBLE) {
            // Data that is not a QlinkContact is still stored as the tag and shown with the
            // animation, but the portrait and nickname stay as they were.
            if(value instanceof QlinkContact) {
                QlinkContact contact = (QlinkContact)value;
                cv.setPortrait(contact.getUsrProfile().getAvatarPath());
                cv.setNick(contact.getUsrProfile().getNickname());
            }
            cv.setTag(value);
            cv.setVisibility(View.VISIBLE);
            cv.startAnimation(AnimationUtils.loadAnimation(context, R.anim.contact_view_show));
        }
    }

    /**
     * 隐藏
     */
    public void hideContact(int position) {
        positionOccupied.put(position, false);
        QlinkContactView cv = getContactView(position);
        // Hides without an animation and leaves the old tag in place until the next showContact on
        // this slot overwrites it.
        cv.setVisibility(View.INVISIBLE);

    }

    public void hideContactsNotIn(List positions) {
        for(int i = POSITION_INIT_VALUE; i < POSITION_MAX_VALUE ; ++i) {
            // contains autoboxes i to an Integer, so positions must hold Integer keys for a slot
            // to be kept visible.
            if(positions.contains(i) == false) {
                hideContact(i);
            }
        }
    }

    public int addContact(Object data){
        int position = pickFreePosition();
        showContact(position, data);
        return position;
    }

    /**
     * Reloads the portrait and nickname from the profile of every occupied slot. Each occupied
     * slot's tag must be a QlinkContact, or the cast throws ClassCastException.
     */
    public void refreshVisibleContacts() {
        for(int i = POSITION_INIT_VALUE; i < POSITION_MAX_VALUE ; ++i) {
            if((Boolean)positionOccupied.get(i)) {
                QlinkContactView cv = getContactView(i);
                QlinkContact contact = (QlinkContact)cv.getTag();
                cv.setPortrait(contact.getUsrProfile().getAvatarPath());
                cv.setNick(contact.getUsrProfile().getNickname());
            }
        }
    }

    public void refreshContact(int position) {
        // Unlike refreshVisibleContacts, this does not check occupancy; the slot's tag must
        // already hold a QlinkContact.
        QlinkContactView cv = getContactView(position);
        QlinkContact contact = (QlinkContact)cv.getTag();
        cv.setPortrait(contact.getUsrProfile().getAvatarPath());
        cv.setNick(contact.getUsrProfile().getNickname());
    }

    public void setGone(){
        container.setVisibility(View.GONE);
    }

    public void setVisible(){
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener){
        // The listener goes to the inner container instead of being registered on this view.
        container.setOnClickListener(listener);
    }

    public void setContactViewClickListener(View.OnClickListener listener) {
        for(int i = POSITION_INIT_VALUE; i < POSITION_MAX_VALUE ; ++i) {
            QlinkContactView cv = getContactView(i);
            cv.setOnClickListener(listener);
        }
    }

}
