/*
 * Fragment that shows the notification channels in a RecyclerView and passes every user action to
 * its presenter, which holds all state. setPresenter must run before onCreate, since onCreate and
 * onResume call mPresenter directly. Whenever the data changes, setData or updateUi hands it to
 * the presenter and then replaces the adapter with a new NotificationAdapter over the presenter's
 * current list. The fragment itself serves as that adapter's AdapterView listener.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;

import java.util.ArrayList;

public class NotificationsFragment extends BaseFragment implements NotificationsContract.View,
        NotificationsContract.AdapterView {

    private static final String TAG = NotificationsFragment.class.getSimpleName();

    private NotificationsContract.Presenter mPresenter;
    private RecyclerView rvNotifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        rvNotifications = view.findViewById(R.id.recyclerView_notifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first list is drawn here. setData and updateUi need this method to have run, because
        // showNotifications uses rvNotifications.
        showNotifications();
        return view;
    }

    private void showNotifications() {
        // A fresh adapter on each call, so the rows are rebuilt from whatever getNotifications
        // returns at that moment.
        rvNotifications.setAdapter(new NotificationAdapter(getContext(), mPresenter.getNotifications(), this));
    }

    @Override
    public void setPresenter(NotificationsContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so a missing presenter fails here rather than
        // at its first use.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setData(ArrayList<Notification> list) {
        mPresenter.setData(list);
        showNotifications();
    }

    @Override
    public NotificationsContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void updateUi() {
        // The presenter updates first, so the rebuilt adapter reads the refreshed list.
        mPresenter.updateNotifications();
        showNotifications();
    }

    @Override
    public SelectedNotifications getSelectedNotifications() {
        return mPresenter.getSelectedNotifications();
    }

    @Override
    public void onSoundToggled() {
        mPresenter.toggleSound();
    }

    @Override
    public void onPushToggled() {
        mPresenter.togglePush();
    }

    @Override
    public void onEmailToggled() {
        mPresenter.toggleEmail();
    }

    @Override
    public void onSmsToggled() {
        mPresenter.toggleSms();
    }

    @Override
    public void onWebhookToggled() {
        mPresenter.toggleWebhook();
    }

    @Override
    public void onEmailEntered(String email) {
        mPresenter.setEmail(email);
    }

    @Override
    public void onPhoneNumberEntered(String phoneNumber) {
        mPresenter.setPhoneNumber(phoneNumber);
    }

    @Override
    public void onWebhookUrlEntered(String url) {
        mPresenter.setWebhookUrl(url);
    }
}
