/*
 * Holds a list row's view together with its checkbox and text view. The checkbox and text view
 * start null and must be set through the setters before the getters return them.
 */
package com.aldevio.android.tools.alert_data.devices.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class ListViewItemViewHolder {

    private final View mView;
    private CheckBox mItemCheckbox;
    private TextView mItemTextView;

    public ListViewItemViewHolder(View view) {
        mView = view;
    }

    public CheckBox getItemCheckbox() {
        return mItemCheckbox;
    }

    public void setItemCheckbox(CheckBox itemCheckbox) {
        mItemCheckbox = itemCheckbox;
    }

    public TextView getItemTextView() {
        return mItemTextView;
    }

    public void setItemTextView(TextView itemTextView) {
        mItemTextView = itemTextView;
    }
}
