/*
 * Searchable device list. The full list is kept aside, and filter rebuilds the shown list from
 * names that match a query case-insensitively. Tapping a row passes the device id to
 * BulkDevicesFragment.itemSelected.
 */
package com.aldevio.android.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.BulkDevicesFragment;
import com.aldevio.android.models.Device;

import java.util.ArrayList;
import java.util.Locale;

public class BulkDevicesAdapter extends RecyclerView.Adapter<BulkDevicesAdapter.ViewHolder> {

    private final ArrayList<Device> mAllDevices;
    private final ArrayList<Device> mDevices;
    private final FragmentActivity mActivity;
    private final BulkDevicesFragment mFragment;

    public BulkDevicesAdapter(ArrayList<Device> devices, FragmentActivity activity, BulkDevicesFragment fragment) {
        // Held by reference as the filter source; the shown list starts as a full copy of it.
        mAllDevices = devices;
        mDevices = new ArrayList<>(devices);
        mActivity = activity;
        mFragment = fragment;
    }

    public void filter(String text) {
        // An empty query matches every name, since every string contains an empty string. Typing
        // tr keeps both Truck 1 and Tractor.
        String query = text.toLowerCase(Locale.getDefault());
        mDevices.clear();
        for (Device device : mAllDevices) {
            // Matching looks for the query anywhere in the name, not just as a prefix.
            if (device.name.toLowerCase(Locale.getDefault()).contains(query))
                mDevices.add(device);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_bulk_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = mDevices.get(position);
        holder.tvName.setText(device.name);
        // Captures this row's device, so the id sent always matches what the row shows.
        holder.itemView.setOnClickListener(v -> mFragment.itemSelected(device.id));
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvBulkDeviceName);
        }
    }
}
