/*
 * RecyclerView adapter over an event list it shares with its creator. clear and addAll edit that
 * list in place and refresh every row. Tapping a row passes its Event to the IEventClickListener.
 */
package com.aldevio.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

import java.util.ArrayList;

public class AllEventsAdapter extends RecyclerView.Adapter<AllEventsAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so clear also empties the list the caller passed in.
     */
    private final ArrayList<Event> mList;
    private final AllEventsFragment.IEventClickListener mListener;

    public AllEventsAdapter(ArrayList<Event> list, AllEventsFragment.IEventClickListener listener) {
        mList = list;
        mListener = listener;
    }

    public void clear() {
        mList.clear();
        // notifyDataSetChanged redraws every row, since no finer-grained change is tracked.
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so loading a new set without calling clear first leaves the
     * old events above it.
     */
    public void addAll(ArrayList<Event> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Event event = mList.get(position);
        holder.tvDeviceName.setText(event.device_name);
        holder.tvName.setText(event.name);
        holder.tvTime.setText(event.time);
        // Reassigned on each bind, because recycled holders would otherwise keep the previous
        // event's listener.
        holder.itemView.setOnClickListener(v -> mListener.onEventClick(event));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDeviceName;
        final TextView tvName;
        final TextView tvTime;

        ViewHolder(View view) {
            super(view);
            tvDeviceName = view.findViewById(R.id.tvEventDeviceName);
            tvName = view.findViewById(R.id.tvEventName);
            tvTime = view.findViewById(R.id.tvEventTime);
        }
    }
}
