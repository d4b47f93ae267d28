/*
 * Result of the notification screen: one slot each for the email, sound, push, SMS and webhook
 * channel objects, filled through setters. Every slot starts null, and each getter returns exactly
 * the object last set, not a copy, so a reader must check each slot for null. The presenter
 * contract returns null for the whole object when no channel is checked.
 */
package com.aldevio.android.tools.alert_data.notifications.model;

public class SelectedNotifications {

    private EmailNotification emailNotification;
    private SoundNotification soundNotification;
    private PushNotification pushNotification;
    private SmsNotification smsNotification;
    private WebhookNotification webhookNotification;

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    /**
     * Setters accept null, which empties the slot again.
     */
    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    public SoundNotification getSoundNotification() {
        return soundNotification;
    }

    public void setSoundNotification(SoundNotification soundNotification) {
        this.soundNotification = soundNotification;
    }

    public PushNotification getPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }

    public SmsNotification getSmsNotification() {
        return smsNotification;
    }

    public void setSmsNotification(SmsNotification smsNotification) {
        this.smsNotification = smsNotification;
    }

    public WebhookNotification getWebhookNotification() {
        return webhookNotification;
    }

    public void setWebhookNotification(WebhookNotification webhookNotification) {
        this.webhookNotification = webhookNotification;
    }
}
