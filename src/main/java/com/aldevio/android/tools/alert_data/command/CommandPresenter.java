/*
 * Presenter for the alert command step: it holds the devices, the chosen command response and any
 * command being edited, and loads the commands available for the currently selected devices.
 * Selected device ids come from the hosting AlertsNavigationActivity, so the context passed in
 * must be that activity. getCommandsByDevicesIds tells the view when loading starts and finishes,
 * then either fills the commands spinner or shows a snackbar. getSelectedCommand always hands back
 * a command object whose type is not null, creating or repairing one when needed.
 */
package com.aldevio.android.tools.alert_data.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.tools.alert_data.AlertsNavigationActivity;
import com.aldevio.android.tools.alert_data.model.add_alert.CommandResponse;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommandPresenter implements CommandContract.Presenter {
    /**
     * Only stored and returned through setActive and getActive.
     */
    private boolean isActive = false;
    private static final String TAG = CommandPresenter.class.getSimpleName();
    private CommandResponse mCommand;
    private ArrayList<Device> mDevices;
    private Command mExsistingCommand;
    private final Context mContext;
    private final CommandContract.View mView;
    private final SharedPreferences mPreferences;

    public CommandPresenter(Context context, CommandContract.View view) {
        mContext = context;
        // The presenter registers itself with the view here, so the view can call back into it as
        // soon as construction ends.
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

    @Override
    public void setDevices(ArrayList<Device> devices) {
        mDevices = devices;
    }

    @Override
    public void setCommandResponse(CommandResponse command) {
        mCommand = command;
    }

    @Override
    public void setEditCommands(Command command) {
        mExsistingCommand = command;
    }

    @Override
    public Command getExsistingCommand() {
        return mExsistingCommand;
    }

    @Override
    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public boolean getActive() {
        return isActive;
    }

    @Override
    public CommandResponse getSelectedCommand() {
        // A null mCommand makes getType throw a NullPointerException, which the catch below turns
        // into a fresh empty command.
        try {
            if (mCommand.getType() != null) {
                return mCommand;
            } else {
                // A null type is replaced with "" on the stored object itself, so later calls see
                // the repaired value too.
                mCommand.setType("");
                return mCommand;
            }
        } catch (Exception ex) {
            Log.d("getTypeError ", ex.getMessage());
            if (mCommand != null) {
                mCommand.setType("");
                return mCommand;
            } else {
                // Nothing was set yet, so a new command is built with an empty type and an empty
                // insertion-ordered parameter map, and stored so later calls return this same
                // object.
                mCommand = new CommandResponse();
                mCommand.setType("");
                mCommand.setStringParameters(new LinkedHashMap<String, String>());
                return mCommand;
            }
        }
    }

    @Override
    public void getCommandsByDevicesIds() {
        mView.onLoadingStarted();
        ArrayList<Integer> selectedDevicesId = getSelectedDeviceIds();
        // Treats a null id list from the activity as an empty selection.
        if (selectedDevicesId == null) {
            selectedDevicesId = new ArrayList<>();
        }
        if (!selectedDevicesId.isEmpty()) {
            // The saved API key, the current language and the ids go into an asynchronous request,
            // and the view is updated only from the callbacks.
            String api = (String) DataSaver.getInstance(mContext).load("api_key");
            API.getAlertsApi(mContext).getDevicesCommands(api, LanguageHelper.getLanguage(mContext), selectedDevicesId).enqueue(new Callback<ArrayList<DeviceCommand>>() {
                @Override
                public void onResponse(Call<ArrayList<DeviceCommand>> call, Response<ArrayList<DeviceCommand>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<DeviceCommand> body = response.body();
                        if (body != null) {
                            mView.initCommandsSpinner(body);
                            mView.onLoadingFinished();
                        }
                        mView.onLoadingFinished();
                    } else {
                        // A 403 shows the permission message; any other error code shows a
                        // snackbar with empty text.
                        mView.showSnackBar(response.code() == 403 ? mContext.getString(R.string.dontHavePermission) : "");
                    }
                    mView.onLoadingFinished();
                }

                @Override
                public void onFailure(Call<ArrayList<DeviceCommand>> call, Throwable t) {
                    // Reached on network errors or when the response cannot be read.
                    mView.showSnackBar("");
                    mView.onLoadingFinished();
                }
            });
        } else {
            // With no devices selected no request is sent, and the command spinner is hidden
            // instead.
            mView.hideSpinner();
            mView.onLoadingFinished();
            mView.showSnackBar("");
        }
    }

    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        // Casts the context, so a context that is not an AlertsNavigationActivity throws
        // ClassCastException here.
        return ((AlertsNavigationActivity) mContext).getSelectedDeviceIds();
    }
}
