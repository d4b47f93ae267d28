/*
 * Renders each Notification as a card with a title, an optional description, a checkbox and an
 * optional text field, and passes clicks and typed text to the NotificationsContract.AdapterView
 * listener. The adapter position picks the channel: positions 0 through 4 call the sound, push,
 * email, sms and webhook callbacks, so the list order must match that mapping. Each bind replaces
 * the text watcher kept in the edit field's tag, so a recycled holder reports text only for its
 * current position.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevio.android.R;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationHolder> {

    private Context context;
    private List<Notification> itemsList;
    private final NotificationsContract.AdapterView mListener;

    public NotificationAdapter(Context context, List<Notification> itemsList, NotificationsContract.AdapterView mListener) {
        this.context = context;
        this.itemsList = itemsList;
        this.mListener = mListener;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the layout params of item_notification apply, and false leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationHolder holder, final int position) {

        // An input of "-" marks an item with no text field, and the try block below treats null
        // the same way.
        final String input = itemsList.get(position).getInput();
        // the holder may be recycled: its watcher of the former position goes first
        holder.itemEditText.removeTextChangedListener((TextWatcher) holder.itemEditText.getTag());

        holder.itemText.setText(itemsList.get(position).getTitle());

        if (input != null && !input.equals("-")) {
            // The old watcher is already gone and the new one is added only at the end of this
            // method, so this setText sends no callback to mListener.
            holder.itemEditText.setText(itemsList.get(position).getInput());
        }

        // When input is null, equals throws a NullPointerException and the catch hides the field,
        // so null gives the same result as "-".
        try {
            if (input.equals("-")) {
                holder.itemEditText.setVisibility(View.GONE);
            } else {
                holder.itemEditText.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            holder.itemEditText.setVisibility(View.GONE);
        }

        // A null or empty description hides the explanation line instead of leaving a blank space.
        if (itemsList.get(position).getDescription() != null &&
                !itemsList.get(position).getDescription().equals("")) {
            holder.explainText.setText(itemsList.get(position).getDescription());
            holder.explainText.setVisibility(View.VISIBLE);
        } else {
            holder.explainText.setVisibility(View.GONE);
        }

        // The lambda keeps the position from this bind, and positions above 4 only flip the
        // checkbox.
        holder.cardSelf.setOnClickListener(
                v -> {
                    switch (position) {
                        case 0:
                            mListener.onSoundToggled();
                            break;
                        case 1:
                            mListener.onPushToggled();
                            break;
                        case 2:
                            mListener.onEmailToggled();
                            break;
                        case 3:
                            mListener.onSmsToggled();
                            break;
                        case 4:
                            mListener.onWebhookToggled();
                            break;
                    }

                    // The checkbox is flipped here after the listener call, so the row shows the
                    // new state without a rebind.
                    holder.itemCheckbox.setChecked(!holder.itemCheckbox.isChecked());
                });

        // Runs on every bind, so a recycled holder's checkbox is reset from the item's stored
        // active flag.
        holder.itemCheckbox.setChecked(itemsList.get(position).getActive());

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Sound and push (positions 0 and 1) take no text, so their edits are ignored,
                // while positions 2 to 4 send the whole current text on every change.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        mListener.onEmailEntered(editable.toString());
                        break;
                    case 3:
                        mListener.onPhoneNumberEntered(editable.toString());
                        break;
                    case 4:
                        mListener.onWebhookUrlEntered(editable.toString());
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        // Kept in the tag so the next bind of this holder can find this watcher and remove it.
        holder.itemEditText.setTag(watcher);
        holder.itemEditText.addTextChangedListener(watcher);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }
}
