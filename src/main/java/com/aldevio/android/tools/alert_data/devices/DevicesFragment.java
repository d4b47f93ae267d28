/*
 * Screen for naming something and picking devices from a checkbox list with a search filter.
 * Devices arrive as a JSON string in the fragment arguments. onCreate decodes them and hands them
 * to the presenter, which holds the name, the devices and the checkable item list. setDevices and
 * updateUi rebuild the adapter over that presenter-owned list. Row clicks and the select-all and
 * deselect-all buttons change the list through the presenter and then refresh the adapter.
 * setPresenter must run before onCreate.
 */
package com.aldevio.android.tools.alert_data.devices;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.aldevio.android.tools.alert_data.model.add_alert.Device;

import java.util.ArrayList;

public class DevicesFragment extends BaseFragment implements DevicesContract.View, View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener {
    private static final String TAG = DevicesFragment.class.getSimpleName();
    private static final String ARGUMENT_DEVICES = "devices";
    private DevicesContract.Presenter mPresenter;
    private EditText etSearch, etName;
    private Button bSelectAllDevices, bDeselectAllDevices;
    private ListView lvItems;
    public CheckboxListAdapter mAdapter;

    /**
     * Stores the devices as a Gson JSON string under ARGUMENT_DEVICES; onCreate decodes it back
     * into an ArrayList<Device>.
     */
    public static DevicesFragment newInstance(ArrayList<Device> devices) {
        String serialized = new Gson().toJson(devices);

        DevicesFragment fragment = new DevicesFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_DEVICES, serialized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(DevicesContract.Presenter presenter) {
        // A null presenter throws NullPointerException here rather than failing later in a
        // lifecycle callback.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 means no resource, and a Snackbar needs an attached view, so before onCreateView or
        // without a resource the error is only logged.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 " +
                    "errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // "-" is handled like null: logged, not shown.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 " +
                    "errorMessage == null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's own onCreate runs before it receives any devices.
        mPresenter.onCreate();

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_DEVICES)) {
            // getParameterized keeps the element type, so Gson builds Device objects instead of
            // generic maps for the raw ArrayList.
            ArrayList<Device> devices = new Gson().fromJson(getArguments().getString(ARGUMENT_DEVICES),
                    TypeToken.getParameterized(ArrayList.class, Device.class).getType());
            mPresenter.setDevices(devices);
        } else {
            Log.e(TAG, "onCreate: getArguments() == null || " +
                    "ARGUMENT_DEVICES need to be passed as argument");
            // onCreate runs before onCreateView, so getView() is still null here and this error is
            // only logged.
            onError(R.string.errorHappened);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);

        etName = (EditText) view.findViewById(R.id.name_et);
        // Each edit pushes the whole current text to the presenter, so its name always matches the
        // field.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.setName(s.toString());
            }
        });
        etSearch = (EditText) view.findViewById(R.id.search_et);

        bSelectAllDevices = (Button) view.findViewById(R.id.selectAll_btn);
        bSelectAllDevices.setOnClickListener(this);
        bDeselectAllDevices = (Button) view.findViewById(R.id.deselectAll_btn);
        bDeselectAllDevices.setOnClickListener(this);

        lvItems = (ListView) view.findViewById(R.id.devices_lv);
        lvItems.setTextFilterEnabled(true);

        etSearch.addTextChangedListener(this);
        lvItems.setOnItemClickListener(this);
        return view;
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
            case R.id.selectAll_btn:
                // The presenter changes the same list instance the adapter was built on, so
                // notifyDataSetChanged is enough to redraw the checkboxes.
                mPresenter.toggleCheckableItemList(true);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.deselectAll_btn:
                mPresenter.toggleCheckableItemList(false);
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // mAdapter is only assigned in setDevices and updateUi, so the list must be populated
        // before typing here has any effect.
        mAdapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter, so while a filter is active position indexes
        // the filtered rows, not the presenter's list.
        CheckableItemDTO checkableItem = (CheckableItemDTO) parent.getAdapter().getItem(position);
        // Example: the filter shows two rows and row 1 has the id of full-list item 5, so position
        // becomes 5. If no id matches, it stays -1 and the error branch runs.
        if (isFilterApplied()) {
            // Map the position in the filtered list back to the full list
            position = -1;

            for (int i = 0; i < mPresenter.getCheckableItemList().size(); i++) {
                if (mPresenter.getCheckableItemList().get(i).getId() == checkableItem.getId()) {
                    position = i;
                    break;
                }
            }
        }

        if (position != -1) {
            // Flips the checked state of the matching item in the full list.
            mPresenter.toggleCheckableItem(position, !mPresenter.getCheckableItemList().get(position).isChecked());
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "onItemClick: position == null");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public boolean isFilterApplied() {
        // Any non-empty search text counts, including only spaces.
        return !etSearch.getText().toString().equals("");
    }

    @Override
    public void setDevices(ArrayList<Device> devices) {
        // On null, the presenter and the current adapter stay unchanged.
        if (devices != null) {
            mPresenter.setDevices(devices);
            mPresenter.regenerateCheckableItemList();
            // A fresh adapter starts unfiltered even if search text remains. onItemClick still
            // maps clicks by id, so the toggled item is the right one.
            mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList());
            lvItems.setAdapter(mAdapter);
        } else {
            Log.e(TAG, "setDevices: devices == null");
        }
    }

    @Override
    public DevicesContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void updateUi() {
        // setText fires the name watcher, which writes the same name back to the presenter.
        etName.setText(mPresenter.getName());
        // The item list is rebuilt before a new adapter is attached, so the view reflects the
        // presenter's current devices.
        mPresenter.regenerateCheckableItemList();
        mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList());
        lvItems.setAdapter(mAdapter);
    }
}
