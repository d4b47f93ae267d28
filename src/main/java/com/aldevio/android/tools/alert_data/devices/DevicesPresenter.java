/*
 * Presenter for the device selection step: it turns the available devices into checkable items and
 * reports which ones are checked. setDevices and setSelectedDevices must run before
 * regenerateCheckableItemList, which builds the item list and pre-checks every device found among
 * the selected ones. The toggle methods then change checked flags on that list, and
 * getSelectedDeviceIds reads them back. getCheckableItemList returns the stored list itself, so
 * changes made through it show up in getSelectedDeviceIds.
 */
package com.aldevio.android.tools.alert_data.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;

import java.util.ArrayList;
import java.util.List;

public class DevicesPresenter implements DevicesContract.Presenter {
    private static final String TAG = DevicesPresenter.class.getSimpleName();
    public List<CheckableItemDTO> mItems;
    private String mName = "";
    private ArrayList<Device> mDevices;
    private final Context mContext;
    private final DevicesContract.View mView;
    private final SharedPreferences mPreferences;
    private ArrayList<CheckableItemDTO> mCheckableItemsList;
    /**
     * Devices from the edit model, whose ids are strings rather than ints.
     */
    private ArrayList<com.aldevio.android.tools.alert_data.model.edit_alert.Device> mSelectedDevices;

    @Override
    public void setDevices(ArrayList<Device> devices) {
        mDevices = devices;
    }

    @Override
    public void regenerateCheckableItemList() {
        // A new list on each call, so earlier toggles are lost and checked states are rebuilt from
        // mSelectedDevices.
        mCheckableItemsList = new ArrayList<>();

        if (mDevices != null) {
            int size = mDevices.size();

            for (int i = 0; i < size; i++) {
                String checkBoxesText = mDevices.get(i).getValue();

                CheckableItemDTO checkableItemDTO = new CheckableItemDTO();
                checkableItemDTO.setChecked(isDeviceChecked(mDevices.get(i).getId()));
                checkableItemDTO.setItemText(checkBoxesText);
                checkableItemDTO.setId(mDevices.get(i).getId());
                mCheckableItemsList.add(checkableItemDTO);
            }
        } else {
            // With no devices the list stays empty rather than null.
            Log.d(TAG, "getCheckableItemList: mAlertsDataItem == null");
        }
    }

    @Override
    public List<CheckableItemDTO> getCheckableItemList() {
        return mCheckableItemsList;
    }

    @Override
    public boolean isDeviceChecked(int deviceId) {
        if (mSelectedDevices != null) {
            for (com.aldevio.android.tools.alert_data.model.edit_alert.Device device : mSelectedDevices) {
                // Matches by text: device id 42 becomes "42" and matches a selected id "42", but
                // not "042".
                if (device.getId().equals(String.valueOf(deviceId))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void toggleCheckableItemList(boolean isChecked) {
        // Needs regenerateCheckableItemList to have run first, or the list is null.
        for (CheckableItemDTO item : mCheckableItemsList) {
            item.setChecked(isChecked);
        }
    }


    @Override
    public void toggleCheckableItem(int position, boolean isChecked) {
        // -1 is treated as no position, and nothing is changed.
        if (position != -1) {
            if (mCheckableItemsList != null && mCheckableItemsList.size() >= position) {
                mCheckableItemsList.get(position).setChecked(isChecked);
            } else {
                Log.e(TAG, "toggleCheckableItem: mCheckableItemsList == null || " +
                        "mCheckableItemsList.size < position");
            }
        } else {
            Log.e(TAG, "toggleCheckableItem: position == null");
        }
    }

    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        // Ids are returned in list order, and the result is empty when the list has not been built
        // yet.
        ArrayList<Integer> list = new ArrayList<>();
        if (mCheckableItemsList != null) {
            for (int i = 0; i < mCheckableItemsList.size(); i++) {
                if (mCheckableItemsList.get(i).isChecked()) {
                    list.add(mCheckableItemsList.get(i).getId());
                }
            }
        }

        return list;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setSelectedDevices(ArrayList<com.aldevio.android.tools.alert_data.model.edit_alert.Device> devices) {
        mSelectedDevices = devices;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * As in the other presenters, the constructor registers itself with the view once the fields
     * are set.
     */
    public DevicesPresenter(Context context, DevicesContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }
}
