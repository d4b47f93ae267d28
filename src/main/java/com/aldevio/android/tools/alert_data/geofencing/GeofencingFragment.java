/*
 * Shows a searchable checkbox list of geofences plus two mutually highlighted "zone in" and "zone
 * out" buttons, as the view half of a presenter pair. The presenter owns all state (the checkable
 * item list, zone flags and selection results), and this fragment only renders it and forwards
 * taps, search text and list clicks to it. Geofences arrive as a JSON string in the arguments, are
 * decoded in onCreate and handed to the presenter before any views exist. setPresenter must run
 * before onCreate, because onCreate, onCreateView and onResume all call the presenter directly.
 */
package com.aldevio.android.tools.alert_data.geofencing;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.internal.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseFragment;
import com.aldevio.android.tools.alert_data.devices.list.CheckboxListAdapter;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GeofencingFragment extends BaseFragment implements GeofencingContract.View, View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG = GeofencingFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the JSON geofence list and onCreate reads it back.
     */
    private static final String ARGUMENT_GEOFENCES = "geofences";

    /**
     * Rebuilt on every initViews call, always wrapping the presenter's current checkable item
     * list.
     */
    public CheckboxListAdapter mAdapter;

    private GeofencingContract.Presenter mPresenter;

    private EditText etSearch;
    private Button bZoneIn, bZoneOut, bSelectAll, bDeselectAll;
    private CardView cvZoneIn, cvZoneOut;
    private ListView lvItems;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * Pass ArrayList list with Geofence beans as an argument.
     *
     * @return A new instance of fragment GeofencingFragment.
     */
    public static GeofencingFragment newInstance(ArrayList<Geofence> geofences) {
        // The list is stored as one JSON string argument; onCreate reverses this with a TypeToken
        // for ArrayList of Geofence.
        Gson gson = new Gson();
        String jsonGeofences = gson.toJson(geofences);
        GeofencingFragment fragment = new GeofencingFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_GEOFENCES, jsonGeofences);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(GeofencingContract.Presenter presenter) {
        // Rejects a null presenter at once, since onCreate and onResume dereference it without
        // checks.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 means "no resource". Before onCreateView, getView() is null, so an error raised from
        // onCreate is only logged and never shown.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A null message or the literal "-" counts as nothing to show.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorMessage == null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is initialised before it receives data from the arguments below.
        mPresenter.onCreate();

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_GEOFENCES)) {
            String jsonString = getArguments().getString(ARGUMENT_GEOFENCES);
            Gson gson = new Gson();
            // The parameterized type makes Gson build Geofence elements instead of generic maps.
            Type type = TypeToken.getParameterized(ArrayList.class, Geofence.class).getType();
            ArrayList<Geofence> geofences = gson.fromJson(jsonString, type);
            mPresenter.setData(geofences);
        } else {
            Log.e(TAG, "onCreate: getArguments() == null || ARGUMENT_GEOFENCES need to be passed as argument");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_geofencing, container, false);

        etSearch = rootView.findViewById(R.id.search_et);
        bZoneIn = rootView.findViewById(R.id.zoomIn_btn);
        bZoneOut = rootView.findViewById(R.id.zoomOut_btn);
        bSelectAll = rootView.findViewById(R.id.selectAll_btn);
        bDeselectAll = rootView.findViewById(R.id.deselectAll_btn);
        cvZoneIn = rootView.findViewById(R.id.zoomIn_card);
        cvZoneOut = rootView.findViewById(R.id.zoomOut_card);
        lvItems = rootView.findViewById(R.id.devices_lv);

        // Needs every field found above; calling it earlier would dereference null views.
        initViews();

        return rootView;
    }

    /**
     * Initializes all views.
     */
    private void initViews() {
        bSelectAll.setOnClickListener(this);
        bDeselectAll.setOnClickListener(this);
        bZoneIn.setOnClickListener(this);
        // Only the checked colours are applied here; an unchecked button keeps the layout's
        // colours.
        if (mPresenter.isZoneInChecked()) {
            bZoneIn.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvZoneIn.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
        }
        bZoneOut.setOnClickListener(this);
        if (mPresenter.isZoneOutChecked()) {
            bZoneOut.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvZoneOut.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
        }

        // The list is generated first so the new adapter is built over the presenter's current
        // items.
        mPresenter.generateCheckableItemList();
        mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList());
        mAdapter.notifyDataSetChanged();
        lvItems.setAdapter(mAdapter);
        lvItems.setTextFilterEnabled(true);
        lvItems.setOnItemClickListener(this);
        etSearch.addTextChangedListener(this);
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomIn_btn:
                onZoneInToggled();
                break;
            case R.id.zoomOut_btn:
                onZoneOutToggled();
                break;
            case R.id.selectAll_btn:
                // Select all and deselect all change the presenter's list in place, so the adapter
                // only needs a redraw.
                mPresenter.toggleCheckableItemList(true);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.deselectAll_btn:
                mPresenter.toggleCheckableItemList(false);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each edit re-filters the adapter with the whole current search text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // filter listview as user types
        mAdapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so position indexes the filtered rows, not the
        // presenter's list.
        CheckableItemDTO selectedCheckableItem = (CheckableItemDTO) parent.getAdapter().getItem(position);

        // verify if filter is applied and if so adjust the element position in the mList
        if (isFilterApplied()) {
            // Maps the row back to the full list by id: with ids [5, 8, 9] and only id 9 visible
            // at row 0, the loop finds index 2. If no id matches, the position stays -1.
            int originalPosition = -1;
            for (int i = 0; i < mPresenter.getCheckableItemList().size(); i++) {
                if (mPresenter.getCheckableItemList().get(i).getId() == selectedCheckableItem.getId()) {
                    originalPosition = i;
                    break;
                }
            }
            position = originalPosition;
        }

        // Without a filter the row position already equals the list index; -1 ends in an error
        // instead of a toggle.
        if (position != -1) {
            // Update real mList object
            mPresenter.toggleCheckableItem(position, !mPresenter.getCheckableItemList().get(position).isChecked());
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "onItemClick: position == null");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public boolean isFilterApplied() {
        // Any non-empty search text, even a single space, counts as an active filter.
        return !etSearch.getText().toString().equals("");
    }

    @Override
    public void setData(ArrayList<Geofence> geofences) {
        // A null list is only logged. A non-null list replaces the presenter's data and rebuilds
        // the views.
        if (geofences != null) {
            mPresenter.setData(geofences);
            initViews();
        } else {
            Log.e(TAG, "setData: list == null");
        }
    }

    @Override
    public void onZoneInToggled() {
        // The presenter decides the new state. When zone in ends up checked, zone out is painted
        // unchecked, so both never look selected.
        mPresenter.toggleZoneIn();

        if (mPresenter.isZoneInChecked()) {
            bZoneIn.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvZoneIn.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
            bZoneOut.setTextColor(getResources().getColor(R.color.btnTextColor));
            cvZoneOut.setBackgroundColor(getResources().getColor(R.color.cardBackgroundColor));
        } else {
            bZoneIn.setTextColor(getResources().getColor(R.color.btnTextColor));
            cvZoneIn.setBackgroundColor(getResources().getColor(R.color.cardBackgroundColor));
        }
    }

    @Override
    public void onZoneOutToggled() {
        // Mirror of onZoneInToggled: when zone out is checked, zone in is painted unchecked.
        mPresenter.toggleZoneOut();

        if (mPresenter.isZoneOutChecked()) {
            bZoneOut.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvZoneOut.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
            bZoneIn.setTextColor(getResources().getColor(R.color.btnTextColor));
            cvZoneIn.setBackgroundColor(getResources().getColor(R.color.cardBackgroundColor));
        } else {
            bZoneOut.setTextColor(getResources().getColor(R.color.btnTextColor));
            cvZoneOut.setBackgroundColor(getResources().getColor(R.color.cardBackgroundColor));
        }
    }

    @Override
    public int getZoneInOutSelection() {
        // Delegates to the presenter, which defines what the returned number means.
        return mPresenter.getZoneInOutSelection();
    }

    @Override
    public ArrayList<Integer> getSelectedGeofences() {
        // Delegates to the presenter, which builds the list of selected geofence integers from its
        // checkable items.
        return mPresenter.getSelectedGeofences();
    }

    @Override
    public GeofencingContract.Presenter getPresenter() {
        return mPresenter;
    }


    @Override
    public void updateUi() {
        // A refresh is a full initViews pass: the list is regenerated, a new adapter is built and
        // the button colours are reapplied.
        initViews();
    }
}
