/*
 * Row holder for the notifications list. It looks up the row's title, input field, description and
 * checkbox once, so binding code reads these public fields instead of searching the view again.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevio.android.R;

public class NotificationHolder extends RecyclerView.ViewHolder {

    public TextView itemText;
    public EditText itemEditText;
    public TextView explainText;
    public View cardSelf;
    public CheckBox itemCheckbox;

    public NotificationHolder(View itemView) {
        super(itemView);
        // cardSelf is the row view itself, not a child found by id.
        cardSelf = itemView;
        itemText = itemView.findViewById(R.id.textView_notification_title);
        itemEditText = itemView.findViewById(R.id.editText_notification_input);
        explainText = itemView.findViewById(R.id.textView_notification_description);
        itemCheckbox = itemView.findViewById(R.id.checkBox_notification);
    }
}
