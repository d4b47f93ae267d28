/*
 * Loads the data the alert editor's tabs need, keeps it, and turns the editor's choices into one
 * ordered field map for the add or edit request. onCreate uses mAlertId to choose between
 * add-alert data and edit-alert data. load stores the body in mData and sets the two flags the
 * View checks. Each save or edit overload builds the attribute fields and hands them to send,
 * which adds the rest. Each request is wrapped in onLoadingStarted and onLoadingFinished on the
 * View.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.tools.alert_data.model.add_alert.AlertData;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertData;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsNavigationPresenter implements AlertsNavigationContract.Presenter {

    private static final String TAG = AlertsNavigationPresenter.class.getSimpleName();

    private final Context mContext;
    private final AlertsNavigationContract.View mView;

    /**
     * -1 means a new alert. setAlertId must run before onCreate for an existing alert to be
     * loaded.
     */
    private int mAlertId = -1;
    /**
     * Starts as an empty AlertData, so the list getters return empty lists before any load
     * succeeds. getEditAlertData returns non-null only after a body of type EditAlertData replaces
     * it.
     */
    private AlertData mData = new AlertData();
    /**
     * Set only by a successful response that has a body, and never reset, so a later failed load
     * leaves it true.
     */
    private boolean mDataDownloaded = false;
    /**
     * Copied from mDataDownloaded only after onLoadingFinished has run, so during that first
     * successful callback the View sees data downloaded but not yet shown.
     */
    private boolean mDataShown = false;

    public AlertsNavigationPresenter(Context context, AlertsNavigationContract.View view) {
        mContext = context;
        // Fails at construction on a null view, since every callback uses mView.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
    }

    @Override
    public void setAlertId(int alertId) {
        mAlertId = alertId;
    }

    @Override
    public int getAlertId() {
        return mAlertId;
    }

    @Override
    public void onCreate() {
        mView.onLoadingStarted();
        if (mAlertId == -1) {
            load(API.getAlertsApi(mContext).getAddAlertData(getApiKey(), LanguageHelper.getLanguage(mContext)));
        } else {
            load(API.getAlertsApi(mContext).getEditAlertData(getApiKey(), LanguageHelper.getLanguage(mContext), mAlertId));
        }
    }

    /**
     * Generic over the body type, so the add-data and edit-data calls share one callback that
     * stores either body in mData.
     */
    private <T extends AlertData> void load(Call<T> call) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mData = response.body();
                    mDataDownloaded = true;
                } else {
                    Log.e(TAG, "load: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // A 403 maps to the permission message. Any other failure, including a success
                    // code with a null body, maps to the generic error.
                    mView.onError(response.code() == 403 ? R.string.dontHavePermission : R.string.errorHappened);
                }
                // This runs before mDataShown is updated. When it fires after the first success,
                // isAddAlertDataDownloaded is already true and isEditAlertDataDownloaded is still
                // false. Swapping these two lines would remove that window.
                mView.onLoadingFinished();
                mDataShown = mDataDownloaded;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, "load: onFailure", t);
                // A network failure leaves mData and both flags as they were.
                mView.onError(R.string.check_network_connection);
                mView.onLoadingFinished();
            }
        });
    }

    @Override
    public boolean isEditAlertDataDownloaded() {
        return mDataShown;
    }

    @Override
    public boolean isAddAlertDataDownloaded() {
        return mDataDownloaded;
    }

    @Override
    public ArrayList<Device> getDevices() {
        return mData.getDevices();
    }

    @Override
    public ArrayList<Type> getTypes() {
        return mData.getTypes();
    }

    @Override
    public ArrayList<Geofence> getGeofences() {
        return mData.getGeofences();
    }

    @Override
    public ArrayList<Schedule> getSchedules() {
        return mData.getSchedules();
    }

    @Override
    public ArrayList<Notification> getNofitications() {
        return mData.getNotifications();
    }

    @Override
    public Command getCommandInfo() {
        EditAlertData data = getEditAlertData();
        // Null for a new alert, for edit data without an item, or for an item without a command.
        return data != null && data.getItem() != null ? data.getItem().getCommand() : null;
    }

    @Override
    public EditAlertData getEditAlertData() {
        return mData instanceof EditAlertData ? (EditAlertData) mData : null;
    }

    @Override
    public void saveAlert(String name, String typeName, String attributeName, ArrayList<Integer> attributeValues,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                          SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                          String commandType, LinkedHashMap<String, String> commandParameters) {
        // Delegates with alertId -1, which send turns into the add request.
        editAlert(-1, name, typeName, attributeName, attributeValues, deviceIds, zone, geofences, schedule,
                schedules, notifications, commandActive, commandType, commandParameters);
    }

    @Override
    public void saveAlert(String name, String typeName, Object attributeValue,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                          SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                          String commandType, LinkedHashMap<String, String> commandParameters) {
        editAlert(-1, name, typeName, attributeValue, deviceIds, zone, geofences, schedule,
                schedules, notifications, commandActive, commandType, commandParameters);
    }

    /** Multiselect attribute: sent as attributeName[i] = id. */
    @Override
    public void editAlert(int alertId, String name, String typeName, String attributeName, ArrayList<Integer> attributeValues,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                          SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                          String commandType, LinkedHashMap<String, String> commandParameters) {
        // The insertion-ordered map puts the attribute fields first, ahead of those send adds. For
        // example, attributeName days with values [2, 5] gives days[0]=2 and days[1]=5.
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < attributeValues.size(); i++) {
            fields.put(attributeName + "[" + i + "]", String.valueOf(attributeValues.get(i)));
        }
        send(alertId, name, typeName, fields, deviceIds, zone, geofences, schedule, schedules, notifications,
                commandActive, commandType, commandParameters);
    }

    /** Integer attribute: sent under the name of the type's attribute. */
    @Override
    public void editAlert(int alertId, String name, String typeName, Object attributeValue,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                          SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                          String commandType, LinkedHashMap<String, String> commandParameters) {
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        // Each type whose key equals typeName puts its first attribute's name with the value. For
        // example, value 60 with an attribute named speed gives speed=60. No matching type adds no
        // attribute field. A null value becomes the string "null" through String.valueOf(Object).
        for (Type type : mData.getTypes()) {
            if (type.getType().equals(typeName)) {
                fields.put(type.getAttributes().get(0).getName(), String.valueOf(attributeValue));
            }
        }
        send(alertId, name, typeName, fields, deviceIds, zone, geofences, schedule, schedules, notifications,
                commandActive, commandType, commandParameters);
    }

    /** alertId -1 (saveAlert) goes to api/add_alert, any other to api/edit_alert. */
    private void send(int alertId, String name, String typeName, LinkedHashMap<String, String> fields,
                      ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                      SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                      String commandType, LinkedHashMap<String, String> commandParameters) {
        // Added after the attribute fields, so an attribute with the same key as name or type is
        // overwritten here.
        fields.put("name", name);
        fields.put("type", typeName);
        // A null zone or null schedule is left out of the request instead of being sent empty.
        if (zone != null) {
            fields.put("zone", String.valueOf(zone));
        }
        if (schedule != null) {
            fields.put("schedule", schedule ? "1" : "0");
        }
        if (schedules != null) {
            // Each day's times become indexed keys. For example, day mon with 08:00 and 09:00
            // gives schedules[mon][0]=08:00 and schedules[mon][1]=09:00.
            for (Map.Entry<String, ArrayList<String>> day : schedules.getSchedules().entrySet()) {
                for (int i = 0; i < day.getValue().size(); i++) {
                    fields.put("schedules[" + day.getKey() + "][" + i + "]", day.getValue().get(i));
                }
            }
        }
        if (notifications != null) {
            // Sound and push send only their active flag. Email, sms and webhook also send their
            // input when it is not null.
            putNotification(fields, "sound", notifications.getSoundNotification().isActive(), null);
            putNotification(fields, "push", notifications.getPushNotification().isActive(), null);
            putNotification(fields, "email", notifications.getEmailNotification().isActive(),
                    notifications.getEmailNotification().getInput());
            putNotification(fields, "sms", notifications.getSmsNotification().isActive(),
                    notifications.getSmsNotification().getInput());
            putNotification(fields, "webhook", notifications.getWebhookNotification().isActive(),
                    notifications.getWebhookNotification().getInput());
        }
        // command[active] is always sent as 1 or 0. The type and parameters are read only when it
        // is active, so both may be null for an inactive command.
        fields.put("command[active]", commandActive ? "1" : "0");
        if (commandActive) {
            fields.put("command[type]", commandType);
            for (Map.Entry<String, String> parameter : commandParameters.entrySet()) {
                fields.put("command[parameters][" + parameter.getKey() + "]", parameter.getValue());
            }
        }

        String key = getApiKey();
        String lang = LanguageHelper.getLanguage(mContext);
        // Device and geofence ids go as their own arguments, outside the field map.
        Call<ResponseBody> call = alertId == -1
                ? API.getAlertsApi(mContext).addAlert(key, lang, deviceIds, geofences, fields)
                : API.getAlertsApi(mContext).editAlert(key, lang, alertId, deviceIds, geofences, fields);

        // Signalled after the call is built and before it is enqueued. Both callbacks end it with
        // onLoadingFinished.
        mView.onLoadingStarted();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mView.onLoadingFinished();
                if (response.isSuccessful()) {
                    // The editor closes only when the server accepts the request.
                    mView.finishActivity();
                } else {
                    Log.e(TAG, "send: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // Codes other than 403 pass an empty string instead of a message.
                    mView.showSnackBar(response.code() == 403 ? mContext.getString(R.string.dontHavePermission) : "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "send: onFailure", t);
                mView.onLoadingFinished();
                mView.showSnackBar(mContext.getString(R.string.check_network_connection));
            }
        });
    }

    /**
     * Writes notifications[channel][active] as 1 or 0, and notifications[channel][input] only when
     * input is not null. For example, channel sms, active, with input x gives
     * notifications[sms][active]=1 and notifications[sms][input]=x.
     */
    private static void putNotification(Map<String, String> fields, String channel, boolean active, String input) {
        fields.put("notifications[" + channel + "][active]", active ? "1" : "0");
        if (input != null) {
            fields.put("notifications[" + channel + "][input]", input);
        }
    }

    /**
     * Read again for each request. The cast assumes a String was saved under "api_key".
     */
    private String getApiKey() {
        return (String) DataSaver.getInstance(mContext).load("api_key");
    }
}
