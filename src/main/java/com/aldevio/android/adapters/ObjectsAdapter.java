/*
 * Two-level device list in which each GetDevicesItem is a group whose items are Device rows. Group
 * and child checkboxes flip device_data.active on the shared Device objects, report the change
 * through IDeviceListener, and redraw. Tapping a child selects that device. setArray copies the
 * group list and can sort it by title, so later changes to the caller's list are not seen until
 * setArray runs again.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;

import java.util.ArrayList;
import java.util.Collections;

public class ObjectsAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final IDeviceListener mListener;
    private ArrayList<GetDevicesItem> mList;
    /**
     * Read only inside setArray, so a change takes effect at the next setArray call, not
     * immediately.
     */
    private boolean mShouldSortByABC = false;

    public ObjectsAdapter(Context context, ArrayList<GetDevicesItem> list, IDeviceListener listener) {
        mContext = context;
        mListener = listener;
        setArray(list);
    }

    /**
     * Sorting compares group titles case-insensitively; with the flag off, the caller's order is
     * kept.
     */
    public void setArray(ArrayList<GetDevicesItem> list) {
        mList = new ArrayList<>(list);
        if (mShouldSortByABC)
            Collections.sort(mList, (s1, s2) -> s1.title.compareToIgnoreCase(s2.title));
    }

    public boolean getShouldSortByABC() {
        return mShouldSortByABC;
    }

    public void setShouldSortByABC(boolean shouldSortByABC) {
        mShouldSortByABC = shouldSortByABC;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).items.size();
    }

    @Override
    public GetDevicesItem getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Device getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).items.get(childPosition);
    }

    /**
     * Ids are positions, so they do not stay stable across sorting or new data, which hasStableIds
     * reports by returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_objects_group, parent, false);
        GetDevicesItem group = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.tvGroupTitle)).setText(group.title);
        // The arrow sits at 0 degrees when the group is expanded and is turned 180 degrees when it
        // is collapsed.
        view.findViewById(R.id.ivGroupArrow).setRotation(isExpanded ? 0 : 180);

        // The group box is checked only when every device is active, and an empty group counts as
        // checked.
        boolean allActive = true;
        for (Device device : group.items) {
            if (device.device_data.active != 1)
                allActive = false;
        }
        CheckBox cbVisible = view.findViewById(R.id.cbGroupVisible);
        cbVisible.setChecked(allActive);
        // Reads the box after the click has already toggled it, sets every device to match, and
        // reports all ids in one call.
        cbVisible.setOnClickListener(v -> {
            boolean checked = cbVisible.isChecked();
            ArrayList<Integer> deviceIds = new ArrayList<>();
            for (Device device : group.items) {
                device.device_data.active = checked ? 1 : 0;
                deviceIds.add(device.id);
            }
            mListener.onDeviceChangeActive(deviceIds, checked);
            // Redraws so that the child checkboxes and the group box reflect the new active flags.
            notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_objects_child, parent, false);
        // The info line is time, two spaces, speed, a space and the distance unit, for example
        // 12:30  45 kph.
        Device device = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tvDeviceName)).setText(device.name);
        ((TextView) view.findViewById(R.id.tvDeviceInfo)).setText(device.time + "  " + device.speed + " " + device.distance_unit_hour);

        CheckBox cbVisible = view.findViewById(R.id.cbDeviceVisible);
        cbVisible.setChecked(device.device_data.active == 1);
        // A child toggle updates only this device and reports its single id; the group box is
        // recalculated on the redraw.
        cbVisible.setOnClickListener(v -> {
            boolean checked = cbVisible.isChecked();
            device.device_data.active = checked ? 1 : 0;
            mListener.onDeviceChangeActive(device.id, checked);
            notifyDataSetChanged();
        });
        // Tapping the row outside the checkbox selects the device, always passing true as the
        // second argument.
        view.setOnClickListener(v -> mListener.onDeviceSelected(device.id, true));
        return view;
    }
}
