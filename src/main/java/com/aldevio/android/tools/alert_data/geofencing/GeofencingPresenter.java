/*
 * Holds the state behind a geofence selection screen: the geofences to offer, the zones already
 * selected, and two zone-in/zone-out flags. setData and setSelectedZones supply the inputs.
 * generateCheckableItemList then turns each geofence into a CheckableItemDTO, pre-checked when its
 * id matches a selected zone. That list must exist before toggleCheckableItemList,
 * toggleCheckableItem or getSelectedGeofences is used. The zone flags are kept so that the toggle
 * methods never leave both set. getZoneInOutSelection reports them as a single code.
 */
package com.aldevio.android.tools.alert_data.geofencing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.edit_alert.Zone;

import java.util.ArrayList;
import java.util.List;

public class GeofencingPresenter implements GeofencingContract.Presenter {

    private static final String TAG = GeofencingPresenter.class.getSimpleName();

    private final Context mContext;
    private final GeofencingContract.View mView;
    private final SharedPreferences mPreferences;
    /**
     * Geofences supplied through setData. Each one becomes one checkable item.
     */
    private ArrayList<Geofence> mList;
    /**
     * Built by generateCheckableItemList. It stays null until that method runs.
     */
    private ArrayList<CheckableItemDTO> mCheckableItemsList;
    /**
     * At most one of these two flags is true after toggleZoneIn, toggleZoneOut or setZoneType.
     */
    private boolean mZoneInChecked = false;
    private boolean mZoneOutChecked = false;

    private ArrayList<Zone> mSelectedZones;

    /**
     * constructor.
     */
    public GeofencingPresenter(Context context, GeofencingContract.View view) {
        mList = new ArrayList<>();
        mContext = context;
        // A null view throws here. Otherwise the view is given this presenter right away so it can
        // call back into it.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void toggleCheckableItemList(boolean toggleStatus) {
        // Sets every item to the same state, for a select-all or clear-all action.
        for (CheckableItemDTO item : mCheckableItemsList) {
            item.setChecked(toggleStatus);
        }
    }

    @Override
    public void toggleCheckableItem(int position, boolean status) {
        if (position != -1) {
            if (mCheckableItemsList != null && mCheckableItemsList.size() >= position) {
                CheckableItemDTO item = mCheckableItemsList.get(position);
                item.setChecked(status);
            } else {
                Log.e(TAG, "toggleCheckableItem: mCheckableItemsList == null || mCheckableItemsList.size < position");
            }
        } else {
            Log.e(TAG, "toggleCheckableItem: position == null");
        }
    }

    @Override
    public ArrayList<Integer> getSelectedGeofences() {
        ArrayList<Integer> selectedGeofences = new ArrayList<>();
        // The ids are returned in list order, and only for items that are checked.
        for (int i = 0; i < mCheckableItemsList.size(); i++) {
            if (mCheckableItemsList.get(i).isChecked()) {
                selectedGeofences.add(mCheckableItemsList.get(i).getId());
            }
        }

        return selectedGeofences;
    }

    @Override
    public void setZoneType(int zoneType) {
        if (zoneType != -1) {
            // Code 1 selects zone-in and code 2 selects zone-out. Any other value, including 0,
            // leaves both flags unchanged.
            switch (zoneType) {
                case 1:
                    mZoneInChecked = true;
                    mZoneOutChecked = false;
                    break;
                case 2:
                    mZoneInChecked = false;
                    mZoneOutChecked = true;
                default:
                    break;
            }
        }
    }

    @Override
    public void setSelectedZones(ArrayList<Zone> list) {
        if (list != null) {
            mSelectedZones = list;
        } else {
            Log.e(TAG, "setSelectedZones: list == null");
            mView.onError(R.string.errorHappened);
        }
    }

    @Override
    public void generateCheckableItemList() {
        // The list is rebuilt from scratch, so earlier checkbox changes are dropped. Selection is
        // taken again from the selected zones.
        mCheckableItemsList = new ArrayList<>();

        if (mList != null) {

            String geofenceName;
            CheckableItemDTO item;

            for (int i = 0; i < mList.size(); i++) {
                geofenceName = mList.get(i).getValue();
                item = new CheckableItemDTO();
                item.setItemText(geofenceName);
                item.setId(mList.get(i).getId());
                // Pre-checks the item when its geofence id appears among the zones passed to
                // setSelectedZones. Those zones must be set before this call for that to work.
                item.setChecked(isGeofenceSelected(item.getId()));
                mCheckableItemsList.add(item);
            }
        } else {
            Log.d(TAG, "generateCheckableItemList: mAlertsDataItem == null");
        }
    }

    /**
     * function checks if the geofence id matches the id of one of the selected zones
     *
     * @param id of geofence
     * @return true if present id in list else false
     */
    private boolean isGeofenceSelected(int id) {
        if (mSelectedZones != null && id != -1) {
            for (Zone zone : mSelectedZones) {
                // Zone ids are compared as strings. For example, geofence id 12 matches a zone
                // whose id is "12". An id of -1 is never matched.
                if (String.valueOf(id).equals(zone.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set data for filling the mList array data checkbox.
     */
    @Override
    public void setData(ArrayList<Geofence> list) {
        this.mList = list;
    }

    @Override
    public ArrayList<Geofence> getGeofences() {
        return mList;
    }

    @Override
    public List<CheckableItemDTO> getCheckableItemList() {
        return mCheckableItemsList;
    }

    @Override
    public void toggleZoneIn() {
        // Turning zone-in on clears zone-out, but turning it off leaves zone-out as it is.
        // Starting from both false, toggleZoneIn sets in=true, and toggleZoneOut then sets
        // out=true and in=false.
        mZoneInChecked = !mZoneInChecked;
        if (mZoneInChecked) {
            mZoneOutChecked = false;
        }
    }

    @Override
    public void toggleZoneOut() {
        mZoneOutChecked = !mZoneOutChecked;
        if (mZoneOutChecked) {
            mZoneInChecked = false;
        }
    }

    @Override
    public boolean isZoneInChecked() {
        return mZoneInChecked;
    }

    @Override
    public boolean isZoneOutChecked() {
        return mZoneOutChecked;
    }

    @Override
    public int getZoneInOutSelection() {
        // Zone-in is checked first, so it would win if both flags were set. Both false gives 0,
        // which matches no case in setZoneType.
        if (mZoneInChecked) {
            return 1;
        } else if (mZoneOutChecked) {
            return 2;
        } else {
            return 0;
        }
    }
}
