/*
 * Tracks the alert-type picker: the loaded types, the selection both as an index and as a type
 * name, an integer attribute's value, and a checkable option list for each type position. To
 * restore an edited alert, setSelectedType must come before the setChecked calls, because those
 * record the current type name with the ids; findOutSelectedTypePosition then maps that name back
 * to an index. Custom events are fetched for the selected devices and written into the type's
 * first attribute before the view builds their layout.
 */
package com.aldevio.android.tools.alert_data.types;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.tools.alert_data.AlertsNavigationActivity;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Option;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TypesPresenter implements TypesContract.Presenter {

    private static final String TAG = TypesPresenter.class.getSimpleName();

    private final Context mContext;
    private final TypesContract.View mView;

    private List<Type> mTypes = new ArrayList<>();
    /**
     * Stays -1 until a type is selected. The methods that read the selected type's attribute or
     * checkable list need this to be a valid index.
     */
    private int mSelectedTypePosition = -1;
    private String mSelectedType = "-";
    private Object mSelectedAttributeValue = -1;
    /**
     * Keyed by type position. An entry exists only after generateCheckableItemList has run for
     * that position.
     */
    private final SparseArray<List<CheckableItemDTO>> mCheckableItems = new SparseArray<>();
    /** An edited alert's checked ids, for the type it had. */
    private ArrayList<Integer> mCheckedIds = new ArrayList<>();
    /**
     * Records which type the checked ids belong to, so the same ids do not pre-check options of
     * other types.
     */
    private String mCheckedType = "-";

    public TypesPresenter(Context context, TypesContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate() {
    }

    /** Selects the first type when none is selected yet (the spinner shows it). */
    @Override
    public void setTypes(ArrayList<Type> types) {
        mTypes = types;
        // While the position is still -1, this also overwrites a name set earlier by
        // setSelectedType with the first type's name.
        if (mSelectedTypePosition == -1 && !mTypes.isEmpty()) {
            setSelectedTypePosition(0);
        }
    }

    @Override
    public List<Type> getTypes() {
        return mTypes;
    }

    @Override
    public void setSelectedTypePosition(int position) {
        mSelectedTypePosition = position;
        // Keeps the name and index in step; position must be a valid index into mTypes.
        mSelectedType = mTypes.get(position).getType();
    }

    @Override
    public int getSelectedTypePosition() {
        return mSelectedTypePosition;
    }

    @Override
    public Object getSelectedAttributeValue() {
        return mSelectedAttributeValue;
    }

    @Override
    public void setSelectedAttributeValue(String value) {
        mSelectedAttributeValue = value;
    }

    @Override
    public void generateCheckableItemList(int position) {
        Type type = mTypes.get(position);
        List<CheckableItemDTO> items = new ArrayList<>();
        for (Option option : type.getAttributes().get(0).getOptions()) {
            CheckableItemDTO item = new CheckableItemDTO();
            item.setId(option.getId());
            item.setItemText(option.getTitle());
            // Example: with checked ids [3, 7] recorded for type A, building A's list checks
            // options 3 and 7, while building type B's list checks none.
            item.setChecked(type.getType().equals(mCheckedType) && mCheckedIds.contains(option.getId()));
            items.add(item);
        }
        // Replaces any earlier list at this position, dropping any checks made on it since.
        mCheckableItems.put(position, items);
    }

    @Override
    public List<CheckableItemDTO> getCheckableItemList(int position) {
        return mCheckableItems.get(position);
    }

    @Override
    public void getCustomEventsByDevices(Type type, int position) {
        mView.onLoadingStarted();
        // mContext must be an AlertsNavigationActivity, which supplies the device ids sent with
        // the request.
        ArrayList<Integer> deviceIds = ((AlertsNavigationActivity) mContext).getSelectedDeviceIds();
        // load returns "" for a missing key, so the cast to String still works when no key was
        // saved.
        String apiKey = (String) DataSaver.getInstance(mContext).load("api_key");
        API.getAlertsApi(mContext).getCustomEventsByDevices(apiKey, LanguageHelper.getLanguage(mContext), deviceIds)
                .enqueue(new Callback<ArrayList<Option>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Option>> call, Response<ArrayList<Option>> response) {
                        mView.onLoadingFinished();
                        if (response.isSuccessful() && response.body() != null) {
                            // The fetched options replace the first attribute's options on the
                            // passed Type object itself, so any later list built for that type
                            // uses them.
                            type.getAttributes().get(0).setOptions(response.body());
                            mView.createCustomItemsLayout(type, position);
                        } else {
                            Log.e(TAG, "getCustomEventsByDevices: statusCode=" + response.code());
                            // HTTP 403 maps to the permission message. Any other failure status,
                            // or a success with no body, maps to the general error.
                            mView.onError(response.code() == 403 ? R.string.dontHavePermission : R.string.errorHappened);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Option>> call, Throwable t) {
                        Log.e(TAG, "getCustomEventsByDevices: onFailure", t);
                        mView.onLoadingFinished();
                        // onFailure covers requests that got no HTTP response, such as network
                        // errors.
                        mView.onError(R.string.check_network_connection);
                    }
                });
    }

    @Override
    public String getSelectedTypeName() {
        return mSelectedType;
    }

    @Override
    public void toggleCheckableItemList(boolean isChecked) {
        // Needs generateCheckableItemList to have run for the selected position.
        for (CheckableItemDTO item : mCheckableItems.get(mSelectedTypePosition)) {
            item.setChecked(isChecked);
        }
    }

    @Override
    public void toggleCheckableItem(int position, boolean isChecked) {
        // position is an index in the selected type's list, not an option id.
        mCheckableItems.get(mSelectedTypePosition).get(position).setChecked(isChecked);
    }

    @Override
    public void setSelectedType(String type) {
        // Changes only the name; findOutSelectedTypePosition brings the index back in step.
        mSelectedType = type;
    }

    @Override
    public void findOutSelectedTypePosition() {
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i).getType().equals(mSelectedType)) {
                // There is no break, so with duplicate names the last match wins. With no match,
                // the old index stays.
                mSelectedTypePosition = i;
            }
        }
    }

    @Override
    public void setCheckedGeofences(ArrayList<Integer> ids) {
        setCheckedIds(ids);
    }

    @Override
    public void setCheckedDriversChanged(ArrayList<Integer> ids) {
        setCheckedIds(ids);
    }

    @Override
    public void setCheckedCustomEvents(ArrayList<Integer> ids) {
        setCheckedIds(ids);
    }

    private void setCheckedIds(ArrayList<Integer> ids) {
        mCheckedIds = ids;
        // Captures the currently selected type name, so the order of this call relative to
        // setSelectedType matters.
        mCheckedType = mSelectedType;
    }

    @Override
    public String getSelectedAttributeName() {
        return mTypes.get(mSelectedTypePosition).getAttributes().get(0).getName();
    }

    @Override
    public ArrayList<Integer> getSelectedAttributeValues() {
        ArrayList<Integer> ids = new ArrayList<>();
        List<CheckableItemDTO> items = mCheckableItems.get(mSelectedTypePosition);
        // When no list has been built for the selection, the result is an empty list rather than
        // null.
        if (items != null) {
            for (CheckableItemDTO item : items) {
                if (item.isChecked()) {
                    ids.add(item.getId());
                }
            }
        }
        return ids;
    }

    @Override
    public String getSelectedAttributeType() {
        return mTypes.get(mSelectedTypePosition).getAttributes().get(0).getType();
    }
}
