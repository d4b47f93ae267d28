/*
 * Keeps the on/off state of five alert channels (sound, push, email, sms, webhook) along with the
 * email, phone number and webhook URL texts, and packs them into a SelectedNotifications result.
 * For a new alert the state is seeded by setData from a list of Notification items. For an
 * existing alert it comes from setNotifications followed by updateNotifications, which also writes
 * the edit values back into those same items. Toggle and setter calls from the view change the
 * flags and texts in between. updateNotifications walks mList, so setData must run first for any
 * item to be updated.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Notifications;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditNotifications;
import com.aldevio.android.tools.alert_data.notifications.model.EmailNotification;
import com.aldevio.android.tools.alert_data.notifications.model.PushNotification;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.notifications.model.SmsNotification;
import com.aldevio.android.tools.alert_data.notifications.model.SoundNotification;
import com.aldevio.android.tools.alert_data.notifications.model.WebhookNotification;

import java.util.ArrayList;

public class NotificationsPresenter implements NotificationsContract.Presenter {

    private static final String TAG = NotificationsPresenter.class.getSimpleName();

    private final Context mContext;

    private final NotificationsContract.View mView;

    private final SharedPreferences mPreferences;

    /**
     * Held by reference, not copied, so updateNotifications changes the active flag and input of
     * the caller's own items.
     */
    private ArrayList<Notification> mList = new ArrayList<>();

    private int mSelectedTypePosition = 0;

    private Notifications mNotifications;

    private boolean mSoundChecked = false;
    private boolean mPushChecked = false;
    private boolean mEmailChecked = false;
    private boolean mSmsChecked = false;
    private boolean mWebhookChecked = false;

    /**
     * "-" is the value the adapter reads as no text field, and it stays in the result until a
     * setter or updateNotifications replaces it.
     */
    private String mEmail = "-";
    private String mPhoneNumber = "-";
    private String mWebhookUrl = "-";

    private EditNotifications mEditNotifications;

    public NotificationsPresenter(Context applicationContext,
                                  NotificationsContract.View view) {

        mContext = applicationContext;

        // A null view fails here, before setPresenter is called on it.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");

        mView.setPresenter(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setData(ArrayList<Notification> list) {
        mList = list;

        // Every flag is cleared first, so a channel absent from the list ends up off instead of
        // keeping an earlier value. Names are compared exactly, and if a name appears twice the
        // later item wins. The three texts are left untouched.
        mSoundChecked = false;
        mPushChecked = false;
        mEmailChecked = false;
        mWebhookChecked = false;
        mSmsChecked = false;

        for (Notification item : mList) {
            if (item.getName().equals("sound")) {
                mSoundChecked = item.getActive();
            }

            if (item.getName().equals("push")) {
                mPushChecked = item.getActive();
            }

            if (item.getName().equals("email")) {
                mEmailChecked = item.getActive();
            }

            if (item.getName().equals("webhook")) {
                mWebhookChecked = item.getActive();
            }

            if (item.getName().equals("sms")) {
                mSmsChecked = item.getActive();
            }
        }
    }

    @Override
    public ArrayList<Notification> getNotifications() {
        return mList;
    }

    @Override
    public SelectedNotifications getSelectedNotifications() {
        SelectedNotifications selectedNotifications = null;

        // Returns null when no channel is on, so callers must read null as nothing selected.
        // Otherwise all five channel objects are filled, inactive ones included. For example, with
        // only email on, the sms object is still present with active false and input "-" if
        // setPhoneNumber was never called.
        if (mEmailChecked || mSoundChecked || mPushChecked || mSmsChecked || mWebhookChecked) {
            selectedNotifications = new SelectedNotifications();

            final EmailNotification emailNotification = new EmailNotification();
            emailNotification.setActive(mEmailChecked);
            emailNotification.setInput(mEmail);
            selectedNotifications.setEmailNotification(emailNotification);

            final SoundNotification soundNotification = new SoundNotification();
            soundNotification.setActive(mSoundChecked);
            selectedNotifications.setSoundNotification(soundNotification);

            final PushNotification pushNotification = new PushNotification();
            pushNotification.setActive(mPushChecked);
            selectedNotifications.setPushNotification(pushNotification);

            final SmsNotification smsNotification = new SmsNotification();
            smsNotification.setActive(mSmsChecked);
            smsNotification.setInput(mPhoneNumber);
            selectedNotifications.setSmsNotification(smsNotification);

            final WebhookNotification webhookNotification = new WebhookNotification();
            webhookNotification.setActive(mWebhookChecked);
            webhookNotification.setInput(mWebhookUrl);
            selectedNotifications.setWebhookNotification(webhookNotification);
        }

        return selectedNotifications;
    }

    @Override
    public void toggleSound() {
        // Only the presenter flag flips here, and the matching Notification item in mList keeps
        // its old active value.
        mSoundChecked = !mSoundChecked;
    }

    @Override
    public void togglePush() {
        mPushChecked = !mPushChecked;
    }

    @Override
    public void toggleEmail() {
        mEmailChecked = !mEmailChecked;
    }

    @Override
    public void toggleSms() {
        mSmsChecked = !mSmsChecked;
    }

    @Override
    public void toggleWebhook() {
        mWebhookChecked = !mWebhookChecked;
    }

    @Override
    public boolean isSoundChecked() {
        return mSoundChecked;
    }

    @Override
    public boolean isPushChecked() {
        return mPushChecked;
    }

    @Override
    public boolean isEmailChecked() {
        return mEmailChecked;
    }

    @Override
    public boolean isSmsChecked() {
        return mSmsChecked;
    }

    @Override
    public boolean isWebhookChecked() {
        return mWebhookChecked;
    }

    @Override
    public void setEmail(String email) {
        // Stored as given, null included, and getSelectedNotifications passes it straight into the
        // email channel.
        mEmail = email;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public void setWebhookUrl(String webhookUrl) {
        mWebhookUrl = webhookUrl;
    }

    @Override
    public String getWebhookUrl() {
        return mWebhookUrl;
    }

    @Override
    public void setNotifications(EditNotifications notifications) {
        // Only stores the edit data, and nothing changes until updateNotifications runs.
        mEditNotifications = notifications;
    }

    @Override
    public void updateNotifications() {
        // Without edit data the call does nothing, leaving the flags from setData and toggles as
        // they are.
        if (mEditNotifications != null) {
            // All flags are cleared first, so a channel whose name has no item in mList ends up
            // off.
            mSoundChecked = false;
            mPushChecked = false;
            mEmailChecked = false;
            mSmsChecked = false;
            mWebhookChecked = false;

            for (Notification item : mList) {
                if (item.getName().equals("sound")) {
                    mSoundChecked = item.getActive();
                    if (mEditNotifications.getSound() != null) {
                        // The active field is a string compared with "1": "1" turns the channel
                        // on, while null, "0" or any other text turns it off. Flag and item are
                        // set together, so both agree after this call.
                        if (mEditNotifications.getSound().isActive() != null
                                && mEditNotifications.getSound().isActive().equals("1")) {
                            mSoundChecked = true;
                            item.setActive(true);
                        } else {
                            mSoundChecked = false;
                            item.setActive(false);
                        }
                    } else {
                        // A channel missing from the edit data is switched off rather than kept at
                        // the item's earlier value.
                        mSoundChecked = false;
                        item.setActive(false);
                    }
                }

                if (item.getName().equals("push")) {
                    mPushChecked = item.getActive();
                    if (mEditNotifications.getPush() != null) {
                        if (mEditNotifications.getPush().isActive() != null
                                && mEditNotifications.getPush().isActive().equals("1")) {
                            mPushChecked = true;
                            item.setActive(true);
                        } else {
                            mPushChecked = false;
                            item.setActive(false);
                        }
                    } else {
                        mPushChecked = false;
                        item.setActive(false);
                    }
                }

                // Email, sms and webhook also carry a text, while sound and push only have the
                // flag.
                if (item.getName().equals("email")) {
                    mEmailChecked = item.getActive();
                    if (mEditNotifications.getEmail() != null) {
                        if (mEditNotifications.getEmail().isActive() != null
                                && mEditNotifications.getEmail().isActive().equals("1")) {
                            mEmailChecked = true;
                            item.setActive(true);
                        } else {
                            mEmailChecked = false;
                            item.setActive(false);
                        }
                        // A null input keeps the current email text, which may still be "-" or a
                        // value from setEmail. The sms and webhook branches below follow the same
                        // rule.
                        if (mEditNotifications.getEmail().getInput() != null) {
                            mEmail = mEditNotifications.getEmail().getInput();
                            item.setInput(mEmail);
                        }
                    } else {
                        mEmailChecked = false;
                        item.setActive(false);
                    }
                }

                if (item.getName().equals("sms")) {
                    mSmsChecked = item.getActive();
                    if (mEditNotifications.getSms() != null) {
                        if (mEditNotifications.getSms().isActive() != null
                                && mEditNotifications.getSms().isActive().equals("1")) {
                            mSmsChecked = true;
                            item.setActive(true);
                        } else {
                            mSmsChecked = false;
                            item.setActive(false);
                        }
                        if (mEditNotifications.getSms().getInput() != null) {
                            mPhoneNumber = mEditNotifications.getSms().getInput();
                            item.setInput(mPhoneNumber);
                        }
                    } else {
                        mSmsChecked = false;
                        item.setActive(false);
                    }
                }

                if (item.getName().equals("webhook")) {
                    mWebhookChecked = item.getActive();
                    if (mEditNotifications.getWebhook() != null) {
                        if (mEditNotifications.getWebhook().isActive() != null
                                && mEditNotifications.getWebhook().isActive().equals("1")) {
                            mWebhookChecked = true;
                            item.setActive(true);
                        } else {
                            mWebhookChecked = false;
                            item.setActive(false);
                        }
                        if (mEditNotifications.getWebhook().getInput() != null) {
                            mWebhookUrl = mEditNotifications.getWebhook().getInput();
                            item.setInput(mWebhookUrl);
                        }
                    } else {
                        mWebhookChecked = false;
                        item.setActive(false);
                    }
                }
            }
        }
    }
}
