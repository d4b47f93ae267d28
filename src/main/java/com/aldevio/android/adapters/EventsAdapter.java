/*
 * ListView adapter that shows each event's device name, name and time, and passes a tapped Event
 * to IEventClickListener. Its items come from AwesomeAdapter.setArray.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

public class EventsAdapter extends AwesomeAdapter<Event> {

    private final AllEventsFragment.IEventClickListener mListener;

    public EventsAdapter(Context context, AllEventsFragment.IEventClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a new view only when no recycled view is offered; otherwise the old row is
        // refilled.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_event, parent, false);
        Event event = getItem(position);
        ((TextView) view.findViewById(R.id.tvEventDeviceName)).setText(event.device_name);
        ((TextView) view.findViewById(R.id.tvEventName)).setText(event.name);
        ((TextView) view.findViewById(R.id.tvEventTime)).setText(event.time);
        // Set on every call, since a recycled view still carries the listener for its former
        // event.
        view.setOnClickListener(v -> mListener.onEventClick(event));
        return view;
    }
}
