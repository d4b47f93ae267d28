/*
 * Defines the two sides of the alert editor. The View reports loading, errors and completion, and
 * supplies the selected device ids. The Presenter loads the data for a new or existing alert,
 * gives its lists to the tabs and submits the result. The alert id has to be set before onCreate,
 * because onCreate uses it to choose which data to load. Save and edit each come in two forms: one
 * for an attribute given as a list of option ids, and one for a single value.
 */
package com.aldevio.android.tools.alert_data;

import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertData;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface AlertsNavigationContract {

    interface View {

        /**
         * Takes a string resource id. The presenter passes one for permission, generic and network
         * errors.
         */
        void onError(int stringRes);

        void onError(String message);

        /**
         * The presenter calls this together with onLoadingFinished around each of its requests.
         */
        void onLoadingStarted();

        void onLoadingFinished();

        ArrayList<Integer> getSelectedDeviceIds();

        void onSaveAlertClicked();

        /**
         * Called by the presenter once a save or edit request succeeds.
         */
        void finishActivity();

        /**
         * After a failed save, the presenter passes an empty string for any code other than 403.
         */
        void showSnackBar(String message);
    }

    interface Presenter {

        /**
         * Must be called before onCreate. Left unset, the id stays -1 and the data for a new alert
         * is loaded.
         */
        void setAlertId(int alertId);

        /** -1 = a new alert. */
        int getAlertId();

        /**
         * Signals onLoadingStarted and starts the load. The result arrives later through
         * onLoadingFinished, with onError first if the load fails.
         */
        void onCreate();

        /** True once the loaded data has been given to the tabs: a later onLoadingFinished leaves them alone. */
        boolean isEditAlertDataDownloaded();

        /** True when the data the tabs need (add_alert_data, or edit_alert_data for an edited alert) is loaded. */
        boolean isAddAlertDataDownloaded();

        ArrayList<Device> getDevices();

        ArrayList<Type> getTypes();

        ArrayList<Geofence> getGeofences();

        ArrayList<Schedule> getSchedules();

        ArrayList<Notification> getNofitications();

        /** The edited alert's command, null for a new alert. */
        Command getCommandInfo();

        /** The edited alert's data, null for a new alert. */
        EditAlertData getEditAlertData();

        /**
         * Creates a new alert whose attribute takes several ids, each sent under attributeName
         * with its index.
         */
        void saveAlert(String name, String typeName, String attributeName, ArrayList<Integer> attributeValues,
                       ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                       SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                       String commandType, LinkedHashMap<String, String> commandParameters);

        /**
         * Creates a new alert whose attribute takes one value, sent under the first attribute name
         * of the type matching typeName.
         */
        void saveAlert(String name, String typeName, Object attributeValue,
                       ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                       SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                       String commandType, LinkedHashMap<String, String> commandParameters);

        /**
         * Same as the list form of saveAlert, but updates the alert with this id.
         */
        void editAlert(int alertId, String name, String typeName, String attributeName, ArrayList<Integer> attributeValues,
                       ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                       SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                       String commandType, LinkedHashMap<String, String> commandParameters);

        /**
         * Same as the single-value form of saveAlert, but updates the alert with this id.
         */
        void editAlert(int alertId, String name, String typeName, Object attributeValue,
                       ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> geofences, Boolean schedule,
                       SelectedSchedules schedules, SelectedNotifications notifications, boolean commandActive,
                       String commandType, LinkedHashMap<String, String> commandParameters);
    }
}
