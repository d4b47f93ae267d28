/*
 * Defines the geofencing tab of the alert editor. The Presenter holds the geofences, a checkable
 * list built from them, and a zone-in and zone-out choice. The View shows loading and errors and
 * reports the selected geofence ids and the zone selection.
 */
package com.aldevio.android.tools.alert_data.geofencing;

import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.edit_alert.Zone;

import java.util.ArrayList;
import java.util.List;

public interface GeofencingContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        boolean isFilterApplied();

        void setData(ArrayList<Geofence> geofences);

        void onZoneInToggled();

        void onZoneOutToggled();

        /** 0 = none, 1 = zone in, 2 = zone out. */
        int getZoneInOutSelection();

        ArrayList<Integer> getSelectedGeofences();

        Presenter getPresenter();

        void updateUi();
    }

    interface Presenter {

        void onCreate();

        void onResume();

        void toggleCheckableItemList(boolean toggleStatus);

        void toggleCheckableItem(int position, boolean status);

        ArrayList<Integer> getSelectedGeofences();

        void setZoneType(int zoneType);

        /**
         * Takes edit-alert Zone items, not the add-alert Geofence items that setData takes.
         */
        void setSelectedZones(ArrayList<Zone> list);

        void generateCheckableItemList();

        void setData(ArrayList<Geofence> list);

        ArrayList<Geofence> getGeofences();

        List<CheckableItemDTO> getCheckableItemList();

        /**
         * Zone in and zone out are toggled separately, then read back as one value through
         * getZoneInOutSelection.
         */
        void toggleZoneIn();

        void toggleZoneOut();

        boolean isZoneInChecked();

        boolean isZoneOutChecked();

        int getZoneInOutSelection();
    }
}
