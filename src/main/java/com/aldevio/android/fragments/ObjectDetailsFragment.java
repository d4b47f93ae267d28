/*
 * Shows the name, position, speed, time, sensors and address of the device saved as selected in
 * preferences. On view creation it fetches the full grouped device list and searches it for that
 * id. Once the device is found, it fills the views and starts a second request that turns the
 * coordinates into address text. Errors in the list request surface as toasts; errors in the
 * address request appear only as log lines.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.adapters.DeviceSensorsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.models.Device;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectDetailsFragment extends Fragment {

    private static final String TAG = ObjectDetailsFragment.class.getSimpleName();

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPosition)
    TextView tvPosition;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.rvSensors)
    RecyclerView rvSensors;

    private MyPreferenceManager prefs;
    private DeviceSensorsAdapter mSensorsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_object_details, container, false);
        ButterKnife.bind(this, root);

        prefs = MainApplication.get().getPrefManager();
        // The adapter starts empty; sensors are added only once the device is found.
        mSensorsAdapter = new DeviceSensorsAdapter(new ArrayList<>(), getContext());
        rvSensors.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSensors.setAdapter(mSensorsAdapter);

        // Runs on every view creation, so returning to the fragment reloads the data.
        loadDevice(prefs.getSelectedDeviceID());
        return root;
    }

    private void loadDevice(int deviceId) {
        // The whole grouped device list is fetched, and the selected id is searched for on the
        // client.
        API.get(getContext()).getDevices(prefs.getAPIKey(), LanguageHelper.getLanguage(getContext())).enqueue(new Callback<ArrayList<GetDevicesItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                // The answer may arrive after the fragment is detached, when getContext and
                // getString no longer work.
                if (!isAdded())
                    return;
                if (response.isSuccessful() && response.body() != null) {
                    // Scans each group in turn and stops at the first device with a matching id;
                    // the return skips the not-found log.
                    for (GetDevicesItem group : response.body()) {
                        for (Device device : group.items) {
                            if (device.id == deviceId) {
                                showDevice(device);
                                return;
                            }
                        }
                    }
                    // With no match, the views keep their layout defaults.
                    Log.d(TAG, "onResponse: device " + deviceId + " not found");
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // A 403 gets its own message; any other error code gets the generic one.
                    if (response.code() == 403) {
                        Toast.makeText(getContext(), R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                // Logged before the isAdded check, so failures are recorded even after detach.
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                if (isAdded())
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDevice(Device device) {
        tvName.setText(device.name);
        // The coordinates are joined with a comma; for example, lat 54.6 and lng 25.3 show as
        // 54.6, 25.3.
        tvPosition.setText(device.lat + ", " + device.lng);
        tvSpeed.setText(device.speed + " " + device.distance_unit_hour);
        tvTime.setText(device.time);
        // Appends the device's sensors to the adapter, which was created empty for this view.
        mSensorsAdapter.addAll(device.sensors);

        // The coordinates go as strings through String.valueOf, reusing the lat and lng just
        // shown.
        API.get(getContext()).getGeoAddress(String.valueOf(device.lat), String.valueOf(device.lng)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body as text and can throw IOException; OkHttp
                        // bodies can be read only once.
                        tvAddress.setText(response.body().string());
                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed address lookup is only logged; the address view stays unchanged.
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
            }
        });
    }
}
