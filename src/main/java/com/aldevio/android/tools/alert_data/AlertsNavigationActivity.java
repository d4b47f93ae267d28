/*
 * Runs a six-tab screen for creating or editing an alert. Each tab (devices, type, geofencing,
 * schedules, notifications, command) is a fragment with its own presenter, and the fragments are
 * hosted in a pager. onCreate builds the pager and tabs, creates the navigation presenter, passes
 * it the alert id from the intent when one is given, and then starts loading. When loading
 * finishes, onLoadingFinished pushes the downloaded lists into every tab that exists; in edit mode
 * it also copies the stored alert's values into each tab's presenter. onSaveAlertClicked reads
 * every tab back and sends one editAlert or saveAlert call. The adapter's getItem fills in the
 * fragment fields, and the load and save paths read them.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.tools.alert_data.command.CommandFragment;
import com.aldevio.android.tools.alert_data.command.CommandPresenter;
import com.aldevio.android.tools.alert_data.devices.DevicesContract;
import com.aldevio.android.tools.alert_data.devices.DevicesFragment;
import com.aldevio.android.tools.alert_data.devices.DevicesPresenter;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingContract;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingFragment;
import com.aldevio.android.tools.alert_data.geofencing.GeofencingPresenter;
import com.aldevio.android.tools.alert_data.notifications.NotificationsContract;
import com.aldevio.android.tools.alert_data.notifications.NotificationsFragment;
import com.aldevio.android.tools.alert_data.notifications.NotificationsPresenter;
import com.aldevio.android.tools.alert_data.schedules.SchedulesContract;
import com.aldevio.android.tools.alert_data.schedules.SchedulesFragment;
import com.aldevio.android.tools.alert_data.schedules.SchedulesPresenter;
import com.aldevio.android.tools.alert_data.types.TypesContract;
import com.aldevio.android.tools.alert_data.types.TypesFragment;
import com.aldevio.android.tools.alert_data.types.TypesPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the view for the navigation presenter and as the listener for the pager, the tabs and
 * the back and save clicks. Throughout the class, an alert id of -1 means a new alert is being
 * added and any other id means an existing alert is being edited.
 */
public class AlertsNavigationActivity extends BaseActivity implements AlertsNavigationContract.View,
        ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private static final String TAG = AlertsNavigationActivity.class.getSimpleName();
    /**
     * Sets both the adapter's page count and the pager's offscreen limit. The tabs_names array
     * must hold at least this many titles, or getPageTitle fails.
     */
    public static int NUM_ITEMS = 6;
    /**
     * Intent key for the id of the alert to edit. When the key is absent, the id stays at the
     * presenter's value and the screen adds a new alert.
     */
    public final static String EXTRA_ALERT_ID = "com.sistemav1client.androidalert_id";
    /**
     * These views are bound by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.imageView_back) ImageView ivBack;
    @BindView(R.id.liniearLayout_bottom_button_container) LinearLayout llBottomButtonContainer;
    @BindView(R.id.scrollableViewPager_container) ScrollableViewPager svpPager;

    /**
     * Created in onCreate after the pager is set up. The adapter's getItem calls
     * mPresenter.getDevices() and getTypes(), so this field must be set before the pager first
     * asks for its pages.
     */
    private AlertsNavigationContract.Presenter mPresenter;


    /**
     * Holds the position of the last page reported through onPageSelected; it starts at the first
     * tab.
     */
    Integer mTabSelected = 0;

    FragmentPagerAdapter mFragmentPagerAdapter;
    SharedPreferences mSharedPreferences;

    /**
     * Each tab fragment is created at most once per activity, by TabsPagerAdapter.getItem. Each
     * field stays null until the pager asks for that position, which is why the load and save
     * paths check these fields before use.
     */
    private DevicesFragment mDevicesFragment = null;
    private TypesFragment mTypeFragment = null;
    private GeofencingFragment mGeofencingFragment = null;
    private NotificationsFragment mNotificationsFragment = null;
    private SchedulesFragment mSchedulesFragment = null;
    private CommandFragment mCommandFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // no restored tabs: getItem makes them with their presenters, the data is loaded again
        // The layout must be inflated before ButterKnife.bind can find the views marked with
        // @BindView.
        setContentView(R.layout.activity_alerts_navigation);
        ButterKnife.bind(this);

        ivBack.setOnClickListener(this);
        llBottomButtonContainer.setOnClickListener(this);

        // The adapter must be on the pager before setupWithViewPager in setUpTabLayout, because
        // the tabs take their titles from the adapter's getPageTitle.
        setUpViewPager();
        setUpTabLayout();

        // The presenter receives this activity twice, which matches its two-argument constructor.
        mPresenter = new AlertsNavigationPresenter(this, this);

        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // The id is read only when the extra is present. getIntExtra falls back to -1, the
            // same value the code treats as add mode, so a missing value still reads as a new
            // alert.
            if (startingIntent.hasExtra(EXTRA_ALERT_ID)) {
                int editAlertId = startingIntent.getIntExtra(EXTRA_ALERT_ID, -1);
                // The id must be set before mPresenter.onCreate() further down, which is the call
                // that begins loading and must already know whether it is editing.
                mPresenter.setAlertId(editAlertId);
                Log.d(TAG, "onCreate: EXTRA_ALERT_ID received: " + mPresenter.getAlertId());
            }
        }

        // Records the starting tab in mTabSelected, as the pager would when a page is selected.
        onPageSelected(mTabSelected);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts the presenter's work; its results come back through onLoadingStarted and
        // onLoadingFinished.
        mPresenter.onCreate();
    }

    private void setUpTabLayout() {
        TabLayout tl = (TabLayout) findViewById(R.id.tabLayout);
        // Turns scrolling off on the pager before the tabs are attached to it.
        svpPager.setCanScroll(false);
        // Creates one tab per adapter page, titled by getPageTitle, and links tab taps to pager
        // pages.
        tl.setupWithViewPager(svpPager);
        // Scrollable mode lets the six titles extend past the screen width instead of being
        // squeezed to fit.
        tl.setTabMode(TabLayout.MODE_SCROLLABLE);

        tl.addOnTabSelectedListener(this);
// set selected tab indicator color
        tl.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primary));
    }

    private void setUpViewPager() {

        FragmentManager fm = getSupportFragmentManager();
        mFragmentPagerAdapter = new TabsPagerAdapter(fm);
        svpPager.setAdapter(mFragmentPagerAdapter);
        svpPager.addOnPageChangeListener(this);
        // With the limit equal to the page count, every page can be kept alive around the current
        // one, so all six fragments can be created and held. The load and save paths read all of
        // the fragment fields.
        svpPager.setOffscreenPageLimit(NUM_ITEMS);
    }


    public void setPresenter(AlertsNavigationContract.Presenter presenter) {
        // Preconditions.checkNotNull throws a NullPointerException if the presenter is null, so
        // mPresenter is never replaced with null here.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int stringRes) {
        // A resource id of -1 is treated as "no message": the error is logged instead of shown.
        // Otherwise the resource text appears in a long Snackbar on the window's root view.
        if (getWindow().getDecorView().getRootView() != null && stringRes != -1) {
            Snackbar.make(getWindow().getDecorView().getRootView(), stringRes, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getWindow().getDecorView().getRootView() == null ||                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String message) {
        // Null and "-" are both treated as no message. The same "-" placeholder is checked for the
        // alert's type and zone in onLoadingFinished.
        if (getWindow().getDecorView().getRootView() != null && message != null && !message.equals("-")) {
           Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).show();
        }
        else {
            Log.e(TAG, "onError: getWindow().getDecorView().getRootView() == null ||                 errorMessage == null");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        Log.d(TAG, "onPageSelected: position=" + position);
        // Keeps the current page index; onCreate also calls this directly to record the starting
        // tab.
        mTabSelected = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. The bottom container serves as the save button, and
        // the back image behaves like the system back key.
        switch (v.getId()){
            case R.id.imageView_back:
                onBackPressed();
                break;
            case R.id.liniearLayout_bottom_button_container:
                onSaveAlertClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {

        // The loading indicator is hidden before the tabs are filled, so any error Snackbar shown
        // during the filling appears without the indicator.
        hideLoading();
        // The tabs are filled only when the add-screen data reports downloaded and the edit data
        // does not. Each tab block follows the same steps: pass the downloaded lists to the
        // fragment, copy the stored alert's values into the tab presenter when in edit mode, then
        // call updateUi.
        if (!mPresenter.isEditAlertDataDownloaded() && mPresenter.isAddAlertDataDownloaded()) {

            if (mDevicesFragment != null) {
                mDevicesFragment.setDevices(mPresenter.getDevices());
                // Edit mode only: the stored alert's name and device list are given to the devices
                // presenter. If the presenter, the edit data or its item is missing, a generic
                // error is shown, and updateUi still runs with only the downloaded list.
                if (mPresenter.getAlertId() != -1) {
                    DevicesContract.Presenter devicesPresenter = mDevicesFragment.getPresenter();
                    if (devicesPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {
                        devicesPresenter.setName(mPresenter.getEditAlertData().getItem().getName());
                        // The device list is cast to a raw ArrayList. This needs getDevices() to
                        // return an ArrayList at runtime, or a ClassCastException is thrown.
                        devicesPresenter.setSelectedDevices(
                                (ArrayList) mPresenter.getEditAlertData().getItem().getDevices());
                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }
                mDevicesFragment.updateUi();
            }
            if (mTypeFragment != null) {
                mTypeFragment.setTypes(mPresenter.getTypes());
                if (mPresenter.getAlertId() != -1) {
                    TypesContract.Presenter typesPresenter = mTypeFragment.getPresenter();
                    // A type of "-" means the stored alert has no type, so no type selection is
                    // copied in that case.
                    if (typesPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null &&
                            mPresenter.getEditAlertData().getTypes() != null && !mPresenter.getEditAlertData().getItem().getType().equals("-") ) {
                        // setSelectedType must run before findOutSelectedTypePosition. After that,
                        // getSelectedTypePosition indexes the edit data's type list, and the
                        // lookups below depend on that index.
                        typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                        typesPresenter.findOutSelectedTypePosition();

                        // Each type in the first group is filled from its first attribute,
                        // according to that attribute's kind. Custom events are handled
                        // separately. Any other type gets only the type selection made above.
                        switch (mPresenter.getEditAlertData().getItem().getType()) {
                            case "overspeed":
                            case "stop_duration":
                            case "driver":
                            case "geofence_in":
                            case "geofence_out":
                            case "geofence_inout":
                                // Only the first attribute (index 0) of the selected type is
                                // checked; the chain stops at the first null.
                                if (mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()) != null &&
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()).getAttributes() != null &&
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition())
                                        .getAttributes().get(0) != null &&
                                        mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition())
                                                .getAttributes().get(0).getType() != null) {
                                    switch (mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition())
                                            .getAttributes().get(0).getType()) {
                                        // For an integer attribute, the attribute's default value
                                        // is copied, not a value read from the stored alert item.
                                        case "integer":
                                            typesPresenter.setSelectedAttributeValue(mPresenter.getEditAlertData().getTypes()
                                                    .get(typesPresenter.getSelectedTypePosition()).getAttributes().get(0)
                                                    .get_default().getValue());
                                            break;
                                        // Multiselect attributes take their checked entries from
                                        // the alert item. Geofence types take the item's geofences
                                        // and refresh the tab at once; driver types take the
                                        // item's drivers.
                                        case "multiselect":
                                            switch (mPresenter.getEditAlertData().getItem().getType()) {
                                                case "geofence_in":
                                                case "geofence_out":
                                                case "geofence_inout":
                                                    // The type is selected and its position found again
                                                    // here. This keeps getSelectedTypePosition in step
                                                    // before the checked lists are set.
                                                    typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                                                    mTypeFragment.getPresenter().findOutSelectedTypePosition();
                                                    mTypeFragment.getPresenter().setCheckedGeofences(
                                                            (ArrayList) mPresenter.getEditAlertData().getItem().getGeofences());
                                                    mTypeFragment.updateUi();
                                                    break;
                                                case "driver":
                                                    typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                                                    mTypeFragment.getPresenter().findOutSelectedTypePosition();
                                                    mTypeFragment.getPresenter().setCheckedDriversChanged(
                                                            (ArrayList) mPresenter.getEditAlertData().getItem().getDrivers()
                                                    );
                                                    break;
                                            }
                                            break;
                                    }
                                } else {
                                    Log.e(TAG, "onLoadingFinished: mPresenter.getEditAlertData()\n" +
                                            "                                                .getTypes()\n" +
                                            "                                                .get(typesPresenter.getSelectedTypePosition())\n" +
                                            "                                                .getAttributes() == null");
                                    onError(R.string.errorHappened);
                                }
                                break;
                            case "custom":
                                // Custom types also need the alert item's custom event list. When
                                // any of these checks fails, the tab keeps only its plain type
                                // list, and a generic error is shown.
                                if (mPresenter.getEditAlertData().getTypes().get(typesPresenter.getSelectedTypePosition()) != null &&
                                        mPresenter.getEditAlertData().getItem() != null &&
                                        mPresenter.getEditAlertData().getItem().getType() != null &&
                                        mPresenter.getEditAlertData().getItem().getEventsCustom() != null) {
                                    typesPresenter.setSelectedType(mPresenter.getEditAlertData().getItem().getType());
                                    mTypeFragment.getPresenter().findOutSelectedTypePosition();
                                    mTypeFragment.getPresenter().setCheckedCustomEvents(
                                            (ArrayList) mPresenter.getEditAlertData().getItem().getEventsCustom());
                                } else {
                                    Log.e(TAG, "onLoadingFinished: mPresenter.getEditAlertData()\n" +
                                            "                                        .getTypes()\n" +
                                            "                                        .get(typesPresenter.getSelectedTypePosition()) == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem() == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem()\n" +
                                            "                                                .getType() == null ||\n" +
                                            "                                        mPresenter.getEditAlertData()\n" +
                                            "                                                .getItem()\n" +
                                            "                                                .getEventsCustom() == null");
                                    onError(R.string.errorHappened);

                                }
                                break;
                        }
                    } else {
                        Log.e(TAG, "onLoadingFinished: typesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null || mPresenter.getEditAlertData().getTypes() == null");
                        onError(R.string.errorHappened);
                    }
                }
                // Runs whether or not the edit values were applied, so the tab always shows at
                // least the downloaded types.
                mTypeFragment.updateUi();
            }
            if (mGeofencingFragment != null) {
                mGeofencingFragment.setData(mPresenter.getGeofences());
                if (mPresenter.getAlertId() != -1) {
                    GeofencingContract.Presenter geofencingPresenter = mGeofencingFragment.getPresenter();
                    if (geofencingPresenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {
                        // A zone of "-" or "0" means the stored alert has no geofence zone, so the
                        // geofencing tab keeps its defaults. For example, a zone of "2" goes
                        // through setZoneType(2) before the stored zones are selected.
                        if (!mPresenter.getEditAlertData().getItem().getZone().equals("-")
                                && !mPresenter.getEditAlertData().getItem().getZone().equals("0")) {
                            // The selected zones are set after the parse succeeds, inside the same
                            // try. If the zone text is not a number, neither value is set and only
                            // the error is shown.
                            try {
                                geofencingPresenter.setZoneType(Integer.valueOf(
                                        mPresenter.getEditAlertData().getItem().getZone()));
                                geofencingPresenter.setSelectedZones((ArrayList) mPresenter.getEditAlertData()
                                        .getItem().getZones());
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "onLoadingFinished: NumberFormatException", e);
                                onError(R.string.errorHappened);
                            }
                        }
                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }
                mGeofencingFragment.updateUi();
            }
            if (mSchedulesFragment != null) {
                mSchedulesFragment.setData(mPresenter.getSchedules());
                if (mPresenter.getAlertId() != -1) {
                    SchedulesContract.Presenter presenter = mSchedulesFragment.getPresenter();
                    if (presenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {
                        // A schedule value of -1 means not set. The value 1 also turns scheduling
                        // on. Any other value, such as 0, leaves scheduling off but still passes
                        // the stored schedules to the presenter.
                        if (!mPresenter.getEditAlertData().getItem().getSchedule().equals(-1)) {
                            if (mPresenter.getEditAlertData().getItem().getSchedule().equals(1)) {
                                presenter.enableScheduling();
                            }
                            presenter.setSelectedSchedules(mPresenter.getEditAlertData().getItem().getSchedules());
                        }
                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }
                mSchedulesFragment.updateUi();
            }
            if (mNotificationsFragment != null) {
                mNotificationsFragment.setData(mPresenter.getNofitications());
                if (mPresenter.getAlertId() != -1) {
                    NotificationsContract.Presenter presenter = mNotificationsFragment.getPresenter();
                    if (presenter != null && mPresenter.getEditAlertData() != null &&
                            mPresenter.getEditAlertData().getItem() != null) {
                        // Stored notifications are copied only when present; otherwise the tab
                        // keeps what setData gave it.
                        if (mPresenter.getEditAlertData().getItem().getNotifications() != null) {
                            presenter.setNotifications(mPresenter.getEditAlertData().getItem().getNotifications());
                        }
                    } else {
                        Log.e(TAG, "onLoadingFinished: devicesPresenter == null || mPresenter.getEditAlertData() == null ||\n" +
                                "                        mPresenter.getEditAlertData().getItem() == null");
                        onError(R.string.errorHappened);
                    }
                }
                mNotificationsFragment.updateUi();
            }
            // The command tab is filled only when the presenter holds command info. Unlike the
            // other tabs, this one has no updateUi call and no error path.
            if (mCommandFragment != null && mPresenter != null && mPresenter.getCommandInfo() != null) {
                mCommandFragment.getPresenter().setEditCommands(mPresenter.getCommandInfo());
                mCommandFragment.setUserVisibleHint(mCommandFragment.getUserVisibleHint()); // shown if its tab is open
            }
        }
    }

    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        // Reads the ids straight from the devices tab presenter. This needs the devices fragment
        // to exist, meaning the pager has already built position 0.
        return mDevicesFragment.getPresenter().getSelectedDeviceIds();
    }

    @Override
    public void onSaveAlertClicked() {

        // Saving needs the five tabs checked here to exist; otherwise a generic error is shown and
        // nothing is sent. The command fragment's presenter is also read in each call below.
        if (mDevicesFragment != null && mTypeFragment != null && mGeofencingFragment != null &&
                mSchedulesFragment != null && mNotificationsFragment != null) {

            // Custom types send an attribute name with a list of values. Other types are chosen by
            // their attribute's kind. A kind other than multiselect or integer sends nothing.
            switch (mTypeFragment.getPresenter().getSelectedTypeName()) {
                case "custom":
                    // An id other than -1 edits that alert; -1 creates a new one through
                    // saveAlert, which takes the same arguments without the id.
                    if (mPresenter.getAlertId() != -1) {
                        mPresenter.editAlert(
                                mPresenter.getAlertId(),
                                mDevicesFragment.getPresenter().getName(),
                                mTypeFragment.getPresenter().getSelectedTypeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                mNotificationsFragment.getSelectedNotifications(),
                                mCommandFragment.getPresenter().getActive(),
                                mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                        );

                    } else { // Add new alert
                        mPresenter.saveAlert(
                                mDevicesFragment.getPresenter().getName(),
                                mTypeFragment.getPresenter().getSelectedTypeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeName(),
                                mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                mNotificationsFragment.getSelectedNotifications(),
                                mCommandFragment.getPresenter().getActive(),
                                mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                        );
                    }
                    break;

                default:
                    // Multiselect attributes send the same list-valued arguments as custom types.
                    // Integer attributes send one selected value and no attribute name.
                    switch (mTypeFragment.getPresenter().getSelectedAttributeType()) {
                        case "multiselect":
                            if (mPresenter.getAlertId() != -1) {
                                mPresenter.editAlert(
                                        mPresenter.getAlertId(),
                                        mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                                mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                                );
                            } else { // Add new alert
                                mPresenter.saveAlert(
                                        mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValues(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getSelectedGeofences().size() > 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                                mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                                );
                            }
                            break;
                        case "integer":
                            if (mPresenter.getAlertId() != -1) {
                                mPresenter.editAlert(
                                        mPresenter.getAlertId(),
                                        mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValue(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                                mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                                );
                            } else { // Add new alert
                                mPresenter.saveAlert(
                                        mDevicesFragment.getPresenter().getName(),
                                        mTypeFragment.getPresenter().getSelectedTypeName(),
                                        mTypeFragment.getPresenter().getSelectedAttributeValue(),
                                        mDevicesFragment.getPresenter().getSelectedDeviceIds(),
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getZoneInOutSelection() : null,
                                        mGeofencingFragment.getZoneInOutSelection() != 0 ? mGeofencingFragment.getSelectedGeofences() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.isSchedulingEnabled() : null,
                                        mSchedulesFragment.isSchedulingEnabled() ? mSchedulesFragment.getSelectedSchedules() : null,
                                        mNotificationsFragment.getSelectedNotifications(),
                                        mCommandFragment.getPresenter().getActive(),
                                        mCommandFragment.getPresenter().getSelectedCommand().getType() != null ?
                                                mCommandFragment.getPresenter().getSelectedCommand().getType() : "",
                                        mCommandFragment.getPresenter().getSelectedCommand().getStringParameters()
                                );
                            }
                            break;
                    }
                    break;
            }
        } else {
            Log.e(TAG, "onSaveAlertClicked: fragment == null");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public void finishActivity() {
        // Closing the screen goes through onBackPressed, the same path as the back image.
        onBackPressed();
    }

    @Override
    public void showSnackBar(String message) {
        // An empty message is replaced by the generic error text. The Snackbar is anchored to the
        // bottom button container, not to the window root used by onError.
        if (message.equals("")) {
            message = getString(R.string.errorHappened);
        }
        Snackbar.make(llBottomButtonContainer, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Supplies the six tab fragments by position and keeps the activity's fragment fields set as
     * it creates them. Its titles come from the tabs_names string array, indexed by position.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The resources are read when the adapter is built in setUpViewPager, which runs after
         * setContentView in onCreate.
         */
        List<String> tabNames = Arrays.asList(getResources().getStringArray(R.array.tabs_names));

        /**
         * Holds each tab presenter that getItem creates. A new presenter is built each time
         * getItem creates that position's page.
         */
        private DevicesPresenter mDevicesPresenter = null;
        private TypesPresenter mTypesPresenter = null;
        private GeofencingPresenter mGeofencingPresenter = null;
        private NotificationsPresenter mNotificationsPresenter = null;
        private SchedulesPresenter mSchedulesPresenter = null;
        private CommandPresenter mCommandPresenter = null;

        private FragmentManager mFragmentManager;

        /**
         * The manager is kept so that getItem can look up fragments the manager already holds.
         */
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.mFragmentManager = fm;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Finds any fragment the manager holds for this pager and position; a new one is built
            // only when none is found. If one is found, it is returned as is, and no presenter is
            // created for it.
            String fragmentTag = makeFragmentName(R.id.scrollableViewPager_container, position);
            Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        // A fragment field that is already set is reused, so each tab has at most
                        // one fragment instance per activity. Positions 0 and 1 are seeded with
                        // whatever device and type lists mPresenter holds at that moment;
                        // onLoadingFinished supplies them again after loading.
                        if (mDevicesFragment == null) {
                            mDevicesFragment = DevicesFragment.newInstance(mPresenter.getDevices());
                        }
                        fragment = mDevicesFragment;
                        // Each presenter is given the activity and its fragment. The activity
                        // later reaches each presenter through the fragment's getPresenter.
                        mDevicesPresenter = new DevicesPresenter(AlertsNavigationActivity.this, mDevicesFragment);
                        break;
                    case 1:
                        if (mTypeFragment == null) {
                            mTypeFragment = TypesFragment.newInstance(mPresenter.getTypes());
                        }
                        fragment = mTypeFragment;
                        mTypesPresenter = new TypesPresenter(AlertsNavigationActivity.this, mTypeFragment);
                        break;
                    case 2:
                        if (mGeofencingFragment == null) {
                            mGeofencingFragment = new GeofencingFragment();
                        }
                        fragment = mGeofencingFragment;
                        mGeofencingPresenter = new GeofencingPresenter(AlertsNavigationActivity.this, mGeofencingFragment);
                        break;
                    case 3:
                        if (mSchedulesFragment == null) {
                            mSchedulesFragment = new SchedulesFragment();
                        }
                        fragment = mSchedulesFragment;
                        mSchedulesPresenter = new SchedulesPresenter(AlertsNavigationActivity.this, mSchedulesFragment);
                        break;
                    case 4:
                        if (mNotificationsFragment == null) {
                            mNotificationsFragment = new NotificationsFragment();
                        }
                        fragment = mNotificationsFragment;
                        mNotificationsPresenter = new NotificationsPresenter(AlertsNavigationActivity.this, mNotificationsFragment);
                        break;
                    case 5:
                        if (mCommandFragment == null) {
                            mCommandFragment = new CommandFragment();
                        }
                        fragment = mCommandFragment;
                        mCommandPresenter = new CommandPresenter(AlertsNavigationActivity.this, mCommandFragment);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the titles array directly, so the array needs at least
            // NUM_ITEMS entries.
            return tabNames.get(position);
        }
    }
}
