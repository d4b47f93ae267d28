/*
 * Defines the devices tab of the alert editor. The Presenter keeps the devices, builds
 * CheckableItemDTO rows from them, and tracks which rows are checked, one at a time or all at
 * once. The View shows loading and errors and redraws on updateUi. The selected ids are read back
 * through getSelectedDeviceIds.
 */
package com.aldevio.android.tools.alert_data.devices;

import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;

import java.util.ArrayList;
import java.util.List;

public interface DevicesContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        boolean isFilterApplied();

        void setDevices(ArrayList<Device> devices);

        Presenter getPresenter();

        void updateUi();
    }

    interface Presenter {

        void setDevices(ArrayList<Device> devices);

        void regenerateCheckableItemList();

        List<CheckableItemDTO> getCheckableItemList();

        boolean isDeviceChecked(int deviceId);

        void toggleCheckableItemList(boolean isChecked);

        void toggleCheckableItem(int position, boolean isChecked);

        ArrayList<Integer> getSelectedDeviceIds();

        void setName(String name);

        /**
         * Takes the edit-alert Device type, while setDevices takes the add-alert one.
         */
        void setSelectedDevices(ArrayList<com.aldevio.android.tools.alert_data.model.edit_alert.Device> devices);

        String getName();

        void onCreate();

        void onResume();
    }
}
