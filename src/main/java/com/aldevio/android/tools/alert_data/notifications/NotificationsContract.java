/*
 * Contract for the notification-channel screen: View is the fragment side, AdapterView receives
 * row events, and Presenter keeps the channel state. Row toggles and text entries arrive at
 * AdapterView, and NotificationsFragment forwards each one to the matching Presenter toggle or
 * setter. The View asks the Presenter for the list to show and for the final
 * SelectedNotifications.
 */
package com.aldevio.android.tools.alert_data.notifications;

import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditNotifications;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;

import java.util.ArrayList;

public interface NotificationsContract {

    interface View {

        void setPresenter(Presenter presenter);

        void setData(ArrayList<Notification> list);

        Presenter getPresenter();

        /**
         * In NotificationsFragment this asks the Presenter to update its notifications, then
         * rebuilds the list.
         */
        void updateUi();

        SelectedNotifications getSelectedNotifications();
    }

    interface AdapterView {

        void onSoundToggled();

        void onPushToggled();

        void onEmailToggled();

        void onSmsToggled();

        void onWebhookToggled();

        void onEmailEntered(String email);

        void onPhoneNumberEntered(String phoneNumber);

        void onWebhookUrlEntered(String url);
    }

    interface Presenter {

        void onCreate();

        void onResume();

        void setData(ArrayList<Notification> list);

        ArrayList<Notification> getNotifications();

        /** null when no channel is checked. */
        SelectedNotifications getSelectedNotifications();

        void toggleSound();

        void togglePush();

        void toggleEmail();

        void toggleSms();

        void toggleWebhook();

        boolean isSoundChecked();

        boolean isPushChecked();

        boolean isEmailChecked();

        boolean isSmsChecked();

        boolean isWebhookChecked();

        void setEmail(String email);

        String getEmail();

        void setPhoneNumber(String phoneNumber);

        String getPhoneNumber();

        void setWebhookUrl(String webhookUrl);

        String getWebhookUrl();

        /**
         * Takes the channel settings saved with an edited alert.
         */
        void setNotifications(EditNotifications notifications);

        void updateNotifications();
    }
}
