package com.aldevio.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import cn.nekocode.badge.BadgeDrawable;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.adapters.DeviceSensorsAdapter;
import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.custom.NonScrollExpandableListView;
import com.aldevio.android.custom.TintableSwitch;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.BulkDevicesFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.fragments.HistoryFragment;
import com.aldevio.android.fragments.ObjectDetailsFragment;
import com.aldevio.android.history.search.HistorySearch;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.DashboardItem;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.Event;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.models.Icon;
import com.aldevio.android.models.MarkerData;
import com.aldevio.android.models.MyClusterItem;
import com.aldevio.android.models.PolygonWithName;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.models.TailItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.IconColorHelper;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MapActivityHelper;
import com.aldevio.android.utils.MarkerClustering;
import com.aldevio.android.utils.MyGridView;
import com.aldevio.android.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapActivity extends MarkerClustering implements OnMapReadyCallback,
        IDeviceListener, GoogleMap.InfoWindowAdapter,
        AllEventsFragment.IEventClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * States passed to handleMapControlButtonsState; each one sets the camera-follow flags and the
     * visibility of the center-in and zoom-out buttons, and the values only need to differ from
     * each other inside that switch.
     */
    private static final int USER_MOVED_CAMERA = 3;
    private static final int CENTERED_IN = 2;
    private static final int ZOOMED_OUT = 1;
    private static final int DEVICE_SELECTED = 4;
    private static final int EVENT_SELECTED = 5;
    private static final int CLOSED_SLIDING_NAVIGATION = 8;
    private static final int CAMERA_MOVED = 9;
    private static final int EVENT_MARKER_CLICKED = 6;
    private static final int DEVICE_MARKER_CLICKED = 7;
    private static final long DELAY_RIGHT_DRAWER_MS = 1000L;
    /**
     * Period of the refresh timer; runTimer also requires that more than this much time has passed
     * since lastRefreshTime before it calls refresh().
     */
    private static final long MAP_REFRESH_INTERVAL_MS = 10000L;
    public static final int NEW_OBJECT = 20;
    public final static String EXTRA_EVENT = "com.sistemav1client.androidevent";
    /**
     * Request code for activities started from the dashboard grid; onActivityResult reads an event
     * JSON extra back from them.
     */
    public static final int REQUEST_OPEN_MENU = 2;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Number of marker passes an event pin survives: addToEventsToShowList and
     * toggleEventToShowList set it, and handleTimesToShow counts it down once per
     * handlePreparedMarkers pass.
     */
    private static final int MAP_REFRESH_TIMES_TO_SHOW = 6;
    private static final int MAP_ANIMATION_DURATION_MS = 1000;
    /**
     * Zoom used when centering on one device or event; handleMapControlButtonsState compares the
     * current zoom with it to decide whether center-in is still useful.
     */
    private static final float MAP_CENTER_IN_DEFAULT_DISTANCE = 15f;
    private static final float MAP_ZOOM_OUT_DISTANCE = 2;
    /**
     * The zoom-out button is shown only while the zoom is at or above 3, so after zoomOut() goes
     * to level 2 the next camera move hides it.
     */
    private static final float MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT = 3;
    private static final int REQUEST_ENABLE_GPS = 1;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Type tags stored in a marker's MarkerData; handleMarkerClick branches on them, and
     * getInfoWindowType returns one of them.
     */
    public static final int MARKER_TYPE_DEVICE = 2;
    public static final int MARKER_TYPE_EVENT = 1;
    // map
    @BindView(R.id.sldidingNavigation) RelativeLayout sldidingNavigation;
    View content_layout;
    @BindView(R.id.closeClickZone) View closeClickZone;
    @BindView(R.id.ivDashboardLogo) ImageView ivDashboardLogo;
    @BindView(R.id.ivZoomOut) ImageView ivZoomOut;
    @BindView(R.id.ivCenterIn) ImageView ivCenterIn;
    @BindView(R.id.ivShowMapSettings) ImageView ivShowMapSettings;
    @BindView(R.id.ivHideMapSettings) ImageView ivHideMapSettings;
    /**
     * Null until onMapReady; onResume checks it before starting the timer, while most other
     * methods assume it is already set.
     */
    private GoogleMap mMap;
    /**
     * Created by initMap only when clustering is enabled; code that touches it checks
     * prefs.isClusteringEnabled() first.
     */
    private ClusterManager<MyClusterItem> mClusterManager;
    TextView updatetimer;
    private Timer timer;
    /**
     * Set at the start of every refresh() call, so runTimer measures from the last attempt, not
     * from the last successful response.
     */
    private long lastRefreshTime;
    /**
     * While set, the next refresh step that checks it clears it and returns without applying data,
     * so one skipped step uses up the flag.
     */
    private boolean mDataIsBeingUpdated = false;
    /**
     * Chooses between a full device load (false) and a load of changes since mGetDevicesLatestTime
     * (true); set to true only after device data has been applied, and cleared elsewhere to force
     * a full reload.
     */
    private boolean mIsInitialDataLoaded = false;
    /**
     * Flat list of every device across mGetDevicesItems, rebuilt on each handled response;
     * prepareMarkers indexes it and onDeviceSelected and showDeviceSensors search it.
     */
    private ArrayList<Device> mAllDevices;
    /**
     * Server device groups as last loaded; incremental responses replace devices inside these
     * groups in place.
     */
    private ArrayList<GetDevicesItem> mGetDevicesItems;
    /**
     * Every icon download target started in the current marker pass; holding them here keeps
     * strong references, since Picasso keeps only weak references to Target objects.
     */
    private ArrayList<CustomTarget> mStartedTargets;
    /**
     * Device ids whose icon download has started and not yet loaded; onBitmapLoaded removes its
     * own id and handlePreparedMarkers logs whatever is left.
     */
    private ArrayList<Integer> mStartedIconDownloadDeviceIds;
    CustomTarget customTarget;
    Target target;
    FrameLayout frameLayout;
    // left drawer
    @BindView(R.id.footerLayout) LinearLayout footerLayout;
    @BindView(R.id.llLogoutButtonEmptyListContainer) RelativeLayout llLogoutButtonEmptyListContainer;
    @BindView(R.id.controlLayout) LinearLayout controlLayout;
    @BindView(R.id.gridview) MyGridView gridview;
    private AwesomeAdapter<DashboardItem> adapter;
    @BindView(R.id.notifications) ImageView notifications;
    @BindView(R.id.openDrawerButton) ImageView openDrawerButton;
    @BindView(R.id.closeDrawerButton) ImageView closeDrawerButton;
    @BindView(R.id.objectDetailsNavigationButton) ImageView objectDetailsNavigationButton;
    @BindView(R.id.historyNavigationButton) ImageView historyNavigationButton;
    /**
     * Adapter of the left drawer's grouped device list; null until setUpMenu runs after the first
     * handled device response.
     */
    private ObjectsAdapter objectsAdapter;
    /**
     * Makes updateLeftDrawer call setUpMenu once and updateMenuData on every later call.
     */
    private boolean mIsMenuSetUp = false;
    @BindView(R.id.expandable_list) NonScrollExpandableListView expandable_list;
    @BindView(R.id.full_screen_fragment_container) FrameLayout fullScreenFragmentContainer;
    @BindView(R.id.logoutButton) TextView logoutButton;
    @BindView(R.id.logoutButtonEmptyList) TextView logoutButtonEmptyList;
    @BindView(R.id.mapNavigationButton) ImageView mapNavigationButton;
    @BindView(R.id.notificationsCloseClickzoneLayout) RelativeLayout notificationsCloseClickzoneLayout;
    @BindView(R.id.closeSlidingNavLayout) FrameLayout closeSlidingNavLayout;
    @BindView(R.id.fragment_container) FrameLayout fragmentContainer;
    @BindView(R.id.sortByABCButton) ImageView sortByABCButton;
    @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
    LinearLayout menuDrawer;
    // right drawer
    private AllEventsFragment mRecentEventsFragment;
    /**
     * Device per device id (the cluster item id), filled in handlePreparedMarkers and read by the
     * device info window; a value is null when no loaded device matched the id.
     */
    private HashMap<Integer, Device> mMarkerIdDevices = new HashMap<>();
    /**
     * Tail polyline per device id; each marker pass removes the old line and stores a new one, and
     * the tails switch toggles all of them.
     */
    private HashMap<Integer, Polyline> mDeviceIdPolylines = new HashMap<>();
    private BroadcastReceiver mBadgeReceiver;
    /**
     * Map marker per device id, filled by addMarkers, addMarker or the cluster renderer when a
     * device is drawn on its own; findMarker reads it to show or hide a device.
     */
    private HashMap<Integer, Marker> mDeviceIdMarkers = new HashMap<>();
    /**
     * Cluster item per device id, kept across passes so later responses update the position and
     * icon of the same object.
     */
    private HashMap<Integer, MyClusterItem> mDeviceIdClusterItems = new HashMap<>();
    /**
     * Remaining marker passes per event id. A missing key reads as 0, so a stored count is never
     * left at 0: handleTimesToShow deletes the entry instead.
     */
    private SparseIntArray mEventIdTimesToShow = new SparseIntArray();
    /**
     * Pin item per event id, added and deleted together with the count in mEventIdTimesToShow and
     * the event in mEventIdEvents.
     */
    private SparseArray<MyClusterItem> mEventIdClusterItems = new SparseArray<>();
    private SparseArray<Event> mEventIdEvents = new SparseArray<>();
    /**
     * Event id whose info window should be built next, or -1; getInfoWindow resets it to -1 after
     * building an event window.
     */
    private int mSelectedEventId = -1;
    @BindView(R.id.tvMapTypeNormal) TextView tvMapTypeNormal;
    @BindView(R.id.tvMapTypeHybrid) TextView tvMapTypeHybrid;
    @BindView(R.id.tvMapTypeTerrain) TextView tvMapTypeTerrain;
    @BindView(R.id.tvMapTypeSatellite) TextView tvMapTypeSatellite;
    @BindView(R.id.ivMapTypeHybrid) ImageView ivMapTypeHybrid;
    @BindView(R.id.ivMapTypeNormal) ImageView ivMapTypeNormal;
    @BindView(R.id.ivMapTypeTerrain) ImageView ivMapTypeTerrain;
    @BindView(R.id.ivMapTypeSatellite) ImageView ivMapTypeSatellite;
    @BindView(R.id.rlMapTypeNormalContainer) RelativeLayout rlMapTypeNormalContainer;
    @BindView(R.id.rlMapTypeHybridContainer) RelativeLayout rlMapTypeHybridContainer;
    @BindView(R.id.rlMapTypeTerrainContainer) RelativeLayout rlMapTypeTerrainContainer;
    @BindView(R.id.rlMapTypeSatelliteContainer) RelativeLayout rlMapTypeSatelliteContainer;
    @BindView(R.id.badge) TextView badge;
    /**
     * One entry per drawn active geofence, holding its polygon and name marker so the next
     * putGeofenceNameMarkers call and the geofences switch can reach them.
     */
    ArrayList<PolygonWithName> polygonsWithDetails = new ArrayList<>();
    /**
     * Last geofence response; decomposeGeofenceCoordinates fills each active geofence's
     * coordinatesList from it before anything is drawn.
     */
    GetGeofencesResult geofencesResult;
    View nodata_layout;
    /**
     * The single fragment currently in fragment_container, or null while the map is shown; it
     * decides between add and replace, and removing it returns to the map.
     */
    private Fragment lastFragment;
    private BottomSheetBehavior<View> bsbShowSettings;
    @BindView(R.id.tsShowSensors) TintableSwitch tsShowSensors;
    @BindView(R.id.tsShowTails) TintableSwitch tsShowTails;
    @BindView(R.id.tsShowGeofences) TintableSwitch tsShowGeofences;
    @BindView(R.id.tsShowMyLocation) TintableSwitch tsShowMyLocation;
    @BindView(R.id.tsEnableAutoZoom) TintableSwitch tsEnableAutoZoom;
    @BindView(R.id.tsEnableClustering) TintableSwitch tsEnableClustering;
    private DeviceSensorsAdapter mDeviceSensorsAdapter;
    /**
     * Set when the user pans or zooms; navigateToChangedLocation stops following the selected
     * device while it is set.
     */
    private boolean mUserMovedCamera = false;
    /**
     * When set, following keeps the current zoom instead of zooming to
     * MAP_CENTER_IN_DEFAULT_DISTANCE.
     */
    private boolean mUserChangedZoomLevel = false;
    /**
     * Server time from the last incremental response, sent back so the server returns only devices
     * changed since then; 0 until the first incremental response.
     */
    private long mGetDevicesLatestTime = 0;
    /**
     * Map marker id per device id, recreated at the start of each prepareMarkers pass and filled
     * as single markers or clusters are drawn.
     */
    private HashMap<Integer, String> mDeviceIdMarkerIds;
    /**
     * Count of items built in the current pass by both the arrow path and downloaded icons;
     * compared with the item list size only for a log line.
     */
    private int mMarkersPrepared = 0;
    /**
     * False while a marker pass still waits for its last device; once handlePreparedMarkers has
     * run, icons that arrive late add their markers one at a time.
     */
    private boolean mHandledMostMarkers;
    /**
     * Object id of the last clicked marker or the last device selected from the list; passed to
     * EventsFragment as its eventId argument.
     */
    public int mMarkerId = 0;
    private String commercialScreenBoolean = "";

    /**
     * Overrides the base class's check with the stored show-sensors setting.
     */
    @Override
    protected boolean shouldShownDeviceSensors() {
        return prefs.isShowSensorsEnabled();
    }

    /**
     * Token from the first instance-id listener below; onCreate checks it right after registering
     * that listener.
     */
    String tempFcm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start with no device selected, so follow and info-window code treat the map as
        // unselected until the user picks a device.
        prefs.setSelectedDeviceID(-1);
        // Gives the Firebase client its context before any Firebase reference is created, as in
        // showCommercialDialog.
        Firebase.setAndroidContext(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, which starts the timer and the first load;
        // nothing in onCreate may use mMap.
        mapFragment.getMapAsync(this);
        ivDashboardLogo.setImageResource(R.mipmap.ic_launcher);
        setupDeviceSensorsList();
        setupLeftDrawer();
        setupRightDrawer();
        setupBottomSheet();
        features();

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                tempFcm = instanceIdResult.getToken();
            }
        });

        if (tempFcm == null) {
            // On success the token is saved to prefs for later sends; a failed task is only
            // logged.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    if (token != null) {
                        prefs.setFCMToken(token);
                    }
                    Log.d(TAG, token);
                }
            });
        }

        // With a stored API key, the FCM token that prefs holds at this moment is sent to the
        // server, since the listeners above run later on the main thread; without a key the
        // refresh flag is set so onResume sends the token.
        String apiKey = prefs.getAPIKey();
        if (apiKey != null) {
            API.get(getBaseContext()).refreshFCMToken(apiKey, LanguageHelper.getLanguage(this), prefs.getFCMToken()).enqueue(new Callback<RefreshFCMTokenResult>() {
                @Override
                public void onResponse(Call<RefreshFCMTokenResult> call, Response<RefreshFCMTokenResult> response) {
                    Log.d(TAG, "onResponse: ");
                    if (response.isSuccessful()) {
                        RefreshFCMTokenResult result = response.body();
                        if (result != null) {
                            Log.d(TAG, "Refresh token success:" + result);
                        } else {
                            // Successful http request but null body
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "Refresh token fail: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<RefreshFCMTokenResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // set isFCMTokenRefreshed to true because login isn't done
            prefs.setIsFCMTokenRefreshed(true);
        }
    }

    /**
     * Horizontal strip for the selected device's sensors; showDeviceSensors fills
     * mDeviceSensorsAdapter later.
     */
    private void setupDeviceSensorsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mDeviceSensorsAdapter = new DeviceSensorsAdapter(new ArrayList<>(), this);
        rvDeviceSensors.setLayoutManager(layoutManager);
        rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);
    }

    /**
     * Starts the map settings sheet hidden with a 300 px peek height; ivShowMapSettings then
     * cycles it through expanded, collapsed and hidden.
     */
    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.nestedScrollView_container);
        bsbShowSettings = BottomSheetBehavior.from(bottomSheet);
        bsbShowSettings.setHideable(true);
        bsbShowSettings.setPeekHeight(300);
        bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Each map type tile calls changeMapType, which ignores a tap on the type already shown.
        rlMapTypeNormalContainer.setOnClickListener((View view) -> changeMapType(GoogleMap.MAP_TYPE_NORMAL));
        rlMapTypeHybridContainer.setOnClickListener((View view) -> changeMapType(GoogleMap.MAP_TYPE_HYBRID));
        rlMapTypeSatelliteContainer.setOnClickListener((View view) -> changeMapType(GoogleMap.MAP_TYPE_SATELLITE));
        rlMapTypeTerrainContainer.setOnClickListener((View view) -> changeMapType(GoogleMap.MAP_TYPE_TERRAIN));



        // Each switch starts from its stored preference and flips that preference on click, so the
        // preference, not the switch, is the value the rest of the class reads.
        tsShowSensors.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowSensors.setChecked(prefs.isShowSensorsEnabled());
        tsShowSensors.setOnClickListener(view -> {
            prefs.setShowSensorsEnabled(!prefs.isShowSensorsEnabled());
            // Turning sensors off hides the strip at once; turning them on does not show it here.
            if (!prefs.isShowSensorsEnabled() && rvDeviceSensors.getVisibility() == View.VISIBLE) {
                rvDeviceSensors.setVisibility(View.GONE);
            }
        });

        tsShowTails.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowTails.setChecked(prefs.isShowTailsEnabled());
        tsShowTails.setOnClickListener(view -> {
            prefs.setShowTailsEnabled(!prefs.isShowTailsEnabled());
            // The choice is applied to every stored tail, including tails of devices whose marker
            // is hidden; the next marker pass applies the per-device rule again.
            if (prefs.isShowTailsEnabled()) {
                for (Polyline polyline : mDeviceIdPolylines.values()) {
                    polyline.setVisible(true);
                }
            } else {
                for (Polyline polyline : mDeviceIdPolylines.values()) {
                    polyline.setVisible(false);
                }
            }
        });

        tsShowGeofences.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowGeofences.setChecked(prefs.isShowGeofencesEnabled());
        tsShowGeofences.setOnClickListener(view -> {
            // The branch reads the preference before writing it, so the drawn geofences and the
            // preference flip together.
            if (prefs.isShowGeofencesEnabled()) {
                for (PolygonWithName polygonWithName : polygonsWithDetails) {
                    polygonWithName.getMarker().setVisible(false);
                    polygonWithName.getPolygon().setVisible(false);
                }
                prefs.setShowGeofencesEnabled(false);
            } else {
                for (PolygonWithName polygonWithName : polygonsWithDetails) {
                    polygonWithName.getMarker().setVisible(true);
                    polygonWithName.getPolygon().setVisible(true);
                }
                prefs.setShowGeofencesEnabled(true);
            }
        });

        tsShowMyLocation.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsShowMyLocation.setChecked(prefs.isShowMyLocationEnabled());
        // Passes true so showMyLocation flips the preference before acting on it.
        tsShowMyLocation.setOnClickListener(view -> {
            showMyLocation(true);
        });


        tsEnableAutoZoom.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsEnableAutoZoom.setChecked(prefs.isAutoZoomEnabled());
        tsEnableAutoZoom.setOnClickListener(view -> {
            prefs.setAutoZoomEnabled(!prefs.isAutoZoomEnabled());
        });

        tsEnableClustering.setThumbColor(ContextCompat.getColor(this, R.color.primary));
        tsEnableClustering.setChecked(prefs.isClusteringEnabled());
        // Switching clustering clears the map and rebuilds click routing in initMap, and clearing
        // mIsInitialDataLoaded makes refresh() do a full load so every marker is created again
        // under the new mode.
        tsEnableClustering.setOnClickListener(view -> {
            prefs.setClusteringEnabled(!prefs.isClusteringEnabled());
            mIsInitialDataLoaded = false;
            initMap();
            refresh();
        });

    }

    /**
     * Sets the map type and restyles the four tiles so only the chosen one has the primary color
     * and border; a tap on the current type changes nothing, and any other value does nothing.
     */
    private void changeMapType(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                }
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.primary));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.grey2));
                }
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_TERRAIN) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                    ivMapTypeNormal.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeNormal.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeHybrid.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeHybrid.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeSatellite.setColorFilter(ContextCompat.getColor(this, R.color.grey2));
                    ivMapTypeSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_grey_border));
                    tvMapTypeSatellite.setTextColor(ContextCompat.getColor(this, R.color.grey2));

                    ivMapTypeTerrain.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                    ivMapTypeTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_white_with_color_primary_border));
                    tvMapTypeTerrain.setTextColor(ContextCompat.getColor(this, R.color.primary));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The fragment object exists at once, so the drawer and badge code can reference it, but it is
     * attached to the right drawer only after DELAY_RIGHT_DRAWER_MS on the main thread.
     */
    private void setupRightDrawer() {
        mRecentEventsFragment = new AllEventsFragment();
        new Handler().postDelayed(() ->
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.right_drawer, mRecentEventsFragment, AllEventsFragment.TAG)
                        .commit(), DELAY_RIGHT_DRAWER_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.MapActivityResumed();
        // The timer needs the map; when the map is not ready yet, onMapReady starts the timer
        // instead.
        if (mMap != null)
            runTimer();
        // Sends the FCM token when prefs flags it; onCreate sets that flag when no API key is
        // stored.
        if (prefs.getIsFCMTokenRefreshed()) {
            sendFCMTokenToServer();
        }
        // Registers the badge receiver each time the screen resumes; onPause unregisters it, so
        // the two calls stay paired.
        setUpBadge();
        if (MainApplication.isApiRegenerationNeeded()) {
            // api for make request has been renewed
            MainApplication.setApiRegenerationNeeded(false);
            // set initial data not loaded so refresh() will request data even if there are no modified data
            mIsInitialDataLoaded = false;
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.MapActivityPaused();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBadgeReceiver);
        // Stops periodic refreshes while the screen is hidden; timer is null when the map never
        // became ready, and the catch absorbs that case.
        try {
            timer.cancel();
            timer.purge();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new object was added, so the drawer list redraws; the switch below has no case for
        // NEW_OBJECT.
        if (requestCode == NEW_OBJECT) {
            objectsAdapter.notifyDataSetChanged();
        }
        switch (requestCode) {
            // Coming back from location settings, whether the user confirmed or backed out,
            // retries showing the location without flipping the preference.
            case REQUEST_ENABLE_GPS:
                Log.d(TAG, "onActivityResult: requestCode=REQUEST_ENABLE_GPS");
                switch (resultCode) {
                    case RESULT_OK:
                    case RESULT_CANCELED:
                        showMyLocation(false);
                        break;
                }
                break;
            case REQUEST_OPEN_MENU: {
                if (resultCode != RESULT_OK || data == null) {
                    Log.d(TAG, "onActivityResult: resultCode != RESULT_OK || mData == null");
                    return;
                }
                // The started screen returns an event as JSON, or "-" when none was chosen; a real
                // event is handled as if it had been clicked in the events drawer.
                String eventString = data.getStringExtra(EXTRA_EVENT);
                if (!eventString.equals("-"))
                    onEventClick(new Gson().fromJson(eventString, Event.class));
                else
                    Log.d(TAG, "onActivityResult: eventString.equals(Default.UNSET_STRING)");
                break;
            }
        }
    }

    /**
     * Centers the camera on the best last known location. With toggle true the preference is
     * flipped first, and a disabled preference ends the call. The map's location layer must
     * already be on, which checkLocationPermission does once permission is granted; otherwise a
     * toast says location is unavailable. Missing permission starts a request and unchecks the
     * switch.
     */
    private void showMyLocation(boolean toggle) {
        if (toggle)
            prefs.setShowMyLocationEnabled(!prefs.isShowMyLocationEnabled());
        if (!prefs.isShowMyLocationEnabled())
            return;
        if (mMap != null && mMap.isMyLocationEnabled()) {
            if (prefs.isShowMyLocationEnabled()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission();
                    tsShowMyLocation.setChecked(false);
                    return;
                }
                Location myLocation = getLastKnownLocation();
                if (myLocation != null) {
                    LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_CENTER_IN_DEFAULT_DISTANCE));
                } else {
                    Log.d(TAG, "setOnclickListeners: my location == null");
                }
            }
        } else {
            Toast.makeText(MapActivity.this, getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the cached fix with the smallest accuracy radius among enabled providers, or null
     * when none has one; for example 25 m from network and 8 m from gps picks the gps fix. If gps
     * is not among the enabled providers, the switch is unchecked and a dialog offers location
     * settings, even when another provider supplied a fix.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> providers = locationManager.getProviders(true);
            boolean gpsEnabled = false;
            for (String provider : providers) {
                Log.d(TAG, "getLastKnownLocation: provider=" + provider);
                Location l = locationManager.getLastKnownLocation(provider);
                Log.d(TAG, "getLastKnownLocation: location: " + l);
                if (provider.equals("gps"))
                    gpsEnabled = true;
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    Log.d(TAG, "getLastKnownLocation: best last known location=" + l);
                    bestLocation = l;
                }
            }
            if (!gpsEnabled) {
                tsShowMyLocation.setChecked(false);
                showGPSDisabledDialog();
            }
        }
        return bestLocation;
    }

    /**
     * OK opens location settings with REQUEST_ENABLE_GPS so onActivityResult retries
     * showMyLocation on return; cancel just closes the dialog.
     */
    public void showGPSDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gps_disabled_title)
                .setMessage(R.string.gps_disabled_description)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
                    }
                }).setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setupLeftDrawer() {
        LinearLayout llMenuDrawer = findViewById(R.id.menu_drawer);
        llMenuDrawer.bringToFront();

        // lock drawer from open by swipe
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Grid cells reuse convertView when given and show each dashboard item's icon and title.
        adapter = new AwesomeAdapter<DashboardItem>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.adapter_dashboard, parent, false);
                } else {
                    view = convertView;
                }
                DashboardItem item = getItem(position);
                ImageView mImage = view.findViewById(R.id.image);
                TextView mTitleText = view.findViewById(R.id.title);
                if (item != null) {
                    mImage.setImageResource(item.resId);
                }
                mTitleText.setText(getString(item.titleResId));
                return view;
            }
        };

        ArrayList<DashboardItem> data = new ArrayList<>();
        data.add(new DashboardItem(R.string.addObject, R.drawable.add_object_icon, AddDeviceActivity.class));
        data.add(new DashboardItem(R.string.events, R.drawable.icon_events, EventsActivity.class));
        data.add(new DashboardItem(R.string.history, R.drawable.icon_history, HistorySearch.class));
        data.add(new DashboardItem(R.string.tools, R.drawable.icon_tools, ToolsActivity.class));
        data.add(new DashboardItem(R.string.setup, R.drawable.icon_setup, SetupActivity.class));
        // Support has no activity; the grid click handler treats a null class as a request to
        // compose a support email.
        data.add(new DashboardItem(R.string.support, R.drawable.icon_support, null));
        data.add(new DashboardItem(R.string.myAccount, R.drawable.icon_myaccount, MyAccountActivity.class));

        adapter.setArray(data);


        gridview.setAdapter(adapter);


        setOnclickListeners();

    }

    private void closeNavDrawer() {
        drawerLayout.closeDrawer(Gravity.START, true);
    }


    private void setOnclickListeners() {


        // Sorting works on a copy of mGetDevicesItems so the server order is still there for
        // switching back; groups are collapsed so no group stays expanded at a position that now
        // holds another group. Example: titles zeta and Alpha become Alpha, zeta, ignoring case.
        sortByABCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectsAdapter != null) {
                    if (!objectsAdapter.getShouldSortByABC()) {
                        ArrayList<GetDevicesItem> items = new ArrayList<>(mGetDevicesItems);

                        Collections.sort(items, (s1, s2) -> s1.title.compareToIgnoreCase(s2.title));

                        objectsAdapter.setShouldSortByABC(true);
                        objectsAdapter.setArray(items);
                        collapseExpandableList();
                        objectsAdapter.notifyDataSetChanged();
                        sortByABCButton.setImageResource(R.drawable.sort_clicked);
                    } else {
                        collapseExpandableList();
                        objectsAdapter.setShouldSortByABC(false);
                        objectsAdapter.setArray(mGetDevicesItems);
                        objectsAdapter.notifyDataSetChanged();
                        sortByABCButton.setImageResource(R.drawable.sort);
                    }

                }
            }
        });
        // Hides the settings sheet so it does not stay over the map while the object drawer is
        // open.
        openDrawerButton.setOnClickListener(view -> {
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            drawerLayout.openDrawer(Gravity.START, true);
        });
        closeDrawerButton.setOnClickListener(view -> {
            closeNavDrawer();
        });
        // A null activity class builds a mailto intent to the support address and offers a
        // chooser; any exception, such as no app to handle the intent, is logged and reported with
        // a toast.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            try {
                Class c = adapter.getItem(position).activityClass;
                if (c != null)
                    startActivityForResult(new Intent(this, c), REQUEST_OPEN_MENU);
                else {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", getResources().getString(R.string.support_email), null));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Support");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(i, getString(R.string.sendEmail)));
                }
            } catch (Exception e) {
                Log.e(TAG, "setOnclickListeners: error=", e);
                Toast.makeText(MapActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
            }
        });
        logoutButton.setOnClickListener(view -> {
            logout();

        });

        logoutButtonEmptyList.setOnClickListener(view -> {
            logout();
        });


        // Returning to the map removes the open fragment; with no fragment open only the
        // navigation icon changes.
        mapNavigationButton.setOnClickListener(view -> {
            changeNavigationIcon(MapActivityHelper.NavigationItem.MAP);
            if (lastFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(lastFragment).commit();
                lastFragment = null;
                showContent();
            }
        });

        objectDetailsNavigationButton.setOnClickListener(view -> {
            showObjectDetailsNavigation();
        });

        // Each tap creates a new HistoryFragment, added when the container is empty and replacing
        // the current fragment otherwise.
        historyNavigationButton.setOnClickListener(view -> {

            changeNavigationIcon(MapActivityHelper.NavigationItem.HISTORY);


            Fragment fragment = new HistoryFragment();
            if (lastFragment == null)
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            else
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

            lastFragment = fragment;


        });

        // Opens the events fragment with mMarkerId, the last clicked marker or selected device id,
        // as its eventId argument.
        notificationsCloseClickzoneLayout.setOnClickListener(view -> {
            changeNavigationIcon(MapActivityHelper.NavigationItem.NOTIFICATIONS);
            Fragment fragment = new EventsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("eventId", mMarkerId);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (lastFragment == null)
                transaction.add(R.id.fragment_container, fragment);
            else
                transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
            lastFragment = fragment;
        });

        // Clears the selection, calls hideDeviceDetailsViews and sets CLOSED_SLIDING_NAVIGATION,
        // which marks the camera as user-moved so refreshes stop following a device.
        closeClickZone.setOnClickListener(view -> {

            prefs.setSelectedDeviceID(-1);
            hideDeviceDetailsViews();
            handleMapControlButtonsState(CLOSED_SLIDING_NAVIGATION);
            if (lastFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(lastFragment).commit();
                lastFragment = null;
            }
            changeNavigationIcon(MapActivityHelper.NavigationItem.MAP);
        });


        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                // A one-shot listener removes itself when the right drawer opens, loads recent
                // events if the fragment has none yet, and clears the unread count so showBadge
                // hides the badge.
                drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        drawerLayout.removeDrawerListener(this);
                        if (!mRecentEventsFragment.isDataDownloaded()) {
                            mRecentEventsFragment.getData(3);
                        }
                        prefs.setKeyNotificationsCount(0);
                        showBadge();

                    }
                });
                drawerLayout.openDrawer(Gravity.END, true);

            }
        });

        // Cycles the sheet expanded, collapsed, hidden, expanded; in any other state, such as
        // while dragging or settling, the tap does nothing.
        ivShowMapSettings.setOnClickListener(view -> {
            if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bsbShowSettings.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
            else if (bsbShowSettings.getState() == BottomSheetBehavior.STATE_HIDDEN)
                bsbShowSettings.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        ivHideMapSettings.setOnClickListener(view -> {
            if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN)
                bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

    }

    /**
     * Shows object details in fragment_container, adding when the container is empty and replacing
     * otherwise, and records the fragment as lastFragment.
     */
    private void showObjectDetailsNavigation() {
        changeNavigationIcon(MapActivityHelper.NavigationItem.OBJECT_DETAILS);

        ObjectDetailsFragment fragment = new ObjectDetailsFragment();
        if (lastFragment == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        lastFragment = fragment;
    }

    /**
     * Clears the stored API key and all prefs, removes shown notifications, then opens login and
     * finishes this screen. refresh() also ends here on an empty key or a 401 response.
     */
    private void logout() {
        DataSaver.getInstance(MapActivity.this).save("api_key", null);
        prefs.clear();
        // Hide push notifications
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Deletes the instance id on a background thread, because deleteInstanceId blocks; an
     * IOException is only printed.
     */
    private void deleteFirebaseInstanceId() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
            }
        }.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Starts the timer when onResume ran before the map was ready. Its first tick is posted to
        // the main thread and runs after this method, by which time refresh() below has set
        // lastRefreshTime, so that tick does not refresh again.
        if (timer == null)
            runTimer();
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Camera listeners feed handleMapControlButtonsState: gestures mark the camera as
        // user-moved and every move updates the zoom-out button.
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);

        // The overlay layouts are raised so they stay above the map fragment.
        sldidingNavigation.bringToFront();
        closeSlidingNavLayout.bringToFront();
        notificationsCloseClickzoneLayout.bringToFront();
        fragmentContainer.bringToFront();

        // Both camera buttons start hidden; handleMapControlButtonsState shows them later.
        ivZoomOut.setVisibility(View.GONE);
        ivZoomOut.setOnClickListener(view -> zoomOut());
        ivCenterIn.setVisibility(View.GONE);
        ivCenterIn.setOnClickListener(view -> centerIn());

        // initMap must run before refresh so click routing and, with clustering, the
        // ClusterManager exist when markers arrive.
        initMap();

        refresh();

        // Geofences load once per map; this response and every later marker pass draw them through
        // decomposeGeofenceCoordinates and putGeofenceNameMarkers with font size 12.
        API.get(MapActivity.this).getGeofences((String) DataSaver.getInstance(MapActivity.this).load("api_key"), LanguageHelper.getLanguage(MapActivity.this)).enqueue(new Callback<GetGeofencesResult>() {
            @Override
            public void onResponse(Call<GetGeofencesResult> call, Response<GetGeofencesResult> response) {
                Log.d(TAG, "onResponse111111: ");
                if (response.isSuccessful()) {
                    GetGeofencesResult result = response.body();
                    if (result != null) {
                        geofencesResult = result;
                        decomposeGeofenceCoordinates();
                        putGeofenceNameMarkers(12);
                    } else {
                        // Successful http request but null body
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetGeofencesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
        // Requests location permission or, if it is already granted, turns on the map's location
        // layer.
        checkLocationPermission();
    }

    /**
     * Clears everything drawn on the map and sets up marker handling for the current clustering
     * preference. With clustering, a new ClusterManager using a grid algorithm and DeviceRenderer
     * receives the map's marker and info-window events and passes them to this activity's cluster
     * callbacks; without it, the map calls onMarkerClick, onInfoWindowClick and getInfoWindow here
     * directly.
     */
    private void initMap() {
        mMap.clear();
        if (prefs.isClusteringEnabled()) {
            // init cluster manager
            mClusterManager = new ClusterManager<>(this, mMap);
            mClusterManager.setAlgorithm(new GridBasedAlgorithm<>());
            mClusterManager.setRenderer(new DeviceRenderer());
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);
            // Point the map's listeners at the listeners implemented by the cluster manager.
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        } else {
            mMap.setInfoWindowAdapter(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnMarkerClickListener(this);
        }
    }

    /**
     * Updates the button state first, then zooms to level 2 around the current center.
     */
    private void zoomOut() {
        handleMapControlButtonsState(ZOOMED_OUT);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(
                MAP_ZOOM_OUT_DISTANCE));
    }

    /**
     * Central switch for camera following and the two camera buttons. mUserMovedCamera stops
     * navigateToChangedLocation from following the selected device, and mUserChangedZoomLevel
     * makes following keep the zoom. Center-in is offered only when mNavigationItem is MAP and a
     * device is selected. For DEVICE_MARKER_CLICKED, a camera at exactly zoom 15 hides center-in
     * and any other zoom shows it. CAMERA_MOVED touches only the zoom-out button.
     */
    private void handleMapControlButtonsState(int state) {
        switch (state) {
            case CENTERED_IN:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;
                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;
            case USER_MOVED_CAMERA:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;
                if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1)
                    ivCenterIn.setVisibility(View.VISIBLE);
                break;
            case ZOOMED_OUT:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = true;
                if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1)
                    ivCenterIn.setVisibility(View.VISIBLE);
                ivZoomOut.setVisibility(View.GONE);
                break;
            case DEVICE_SELECTED:
                mUserMovedCamera = false;
                mUserChangedZoomLevel = false;
                ivCenterIn.setVisibility(View.GONE);
                ivZoomOut.setVisibility(View.VISIBLE);
                break;
            case EVENT_SELECTED:
                mUserMovedCamera = true;
                mUserChangedZoomLevel = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case EVENT_MARKER_CLICKED:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case DEVICE_MARKER_CLICKED:
                mUserMovedCamera = false;
                if (mMap.getCameraPosition().zoom != MAP_CENTER_IN_DEFAULT_DISTANCE)
                    ivCenterIn.setVisibility(View.VISIBLE);
                else
                    ivCenterIn.setVisibility(View.GONE);
                break;
            case CLOSED_SLIDING_NAVIGATION:
                mUserMovedCamera = true;
                ivCenterIn.setVisibility(View.GONE);
                break;
            case CAMERA_MOVED:
                if (mMap.getCameraPosition().zoom >= MAP_ZOOM_DISTANCE_TO_SHOW_ZOOM_OUT) {
                    if (ivZoomOut.getVisibility() == View.GONE)
                        ivZoomOut.setVisibility(View.VISIBLE);
                } else {
                    if (ivZoomOut.getVisibility() == View.VISIBLE)
                        ivZoomOut.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Animates to the selected device's item at zoom 15 over one second and clears both follow
     * flags through CENTERED_IN, so later refreshes follow the device again; with no stored item
     * for the selected id nothing moves.
     */
    private void centerIn() {
        MyClusterItem clusterItemToDisplay = mDeviceIdClusterItems.get(prefs.getSelectedDeviceID());
        if (clusterItemToDisplay != null) {
            handleMapControlButtonsState(CENTERED_IN);
            showContent();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    clusterItemToDisplay.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }

            });
        } else
            Log.d(TAG, "centerIn: clusterItem == null");
    }

    /**
     * Redraws every active geofence as a polygon plus a bitmap name marker at the mean of its
     * vertices, after removing the ones drawn before, and needs coordinatesList filled by
     * decomposeGeofenceCoordinates. Names use fontsize, or 30 when the area exceeds 10e6 square
     * meters (10 km²): a 5 km by 3 km area of 15 km² gets 30.
     */
    private void putGeofenceNameMarkers(
            int fontsize) {
        if (geofencesResult == null || geofencesResult.items == null || geofencesResult.items.geofences == null) {
            Log.d(TAG, "putGeofenceNameMarkers: geofencesResult == null");
            return;
        }
        for (PolygonWithName polygonWithName : polygonsWithDetails) {
            polygonWithName.getMarker().remove();
            polygonWithName.getPolygon().remove();
        }
        polygonsWithDetails.clear();
        for (Geofence geofence : geofencesResult.items.geofences) {
            if (geofence.active == 1) {
                String polygonName = geofence.name;
                Paint.FontMetrics fmPaintname = new Paint.FontMetrics();
                Paint paintname = new Paint();
                // fall back to dark grey when the color has neither letters nor digits
                String polygonColor = (geofence.polygon_color.matches(".*[a-zA-Z]+.*") || Pattern.compile("(.)*(\\d)(.)*").matcher(geofence.polygon_color).matches()) ? geofence.polygon_color : "#A9A9A9";
                paintname.setColor(Color.parseColor(polygonColor));
                paintname.setTextAlign(Paint.Align.CENTER);
                if (Double.compare(SphericalUtil.computeArea(geofence.coordinatesList), 10e6) > 0) {
                    paintname.setTextSize(30);
                } else
                    paintname.setTextSize(fontsize);
                paintname.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                paintname.getFontMetrics(fmPaintname);


                Paint.FontMetrics fmPaintName = new Paint.FontMetrics();
                Paint paintName = new Paint();
                // White doubles as the sign of no usable color: with it the polygon keeps the
                // default stroke and fill, so a color that parses to pure white also gets the
                // defaults.
                int colorPrimary = Color.WHITE;
                if (geofence.polygon_color != null && !geofence.polygon_color.equals("") && !geofence.polygon_color.equals("#")) {
                    colorPrimary = Color.parseColor(polygonColor);
                    paintName.setColor(colorPrimary);
                }
                paintName.setTextAlign(Paint.Align.CENTER);
                if (Double.compare(SphericalUtil.computeArea(geofence.coordinatesList), 10e6) > 0) {
                    paintName.setTextSize(30);
                } else
                    paintName.setTextSize(fontsize);
                paintName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                paintName.getFontMetrics(fmPaintName);
                // The bitmap is exactly the text bounds, and drawing the baseline at height minus
                // bounds.bottom keeps descenders inside. Example: bounds with top -20 and bottom 5
                // give a 25 px high bitmap and a baseline at 20.
                Rect bounds = new Rect();
                paintName.getTextBounds(polygonName, 0, polygonName.length(), bounds);
                Bitmap bmname = Bitmap.createBitmap(bounds.width(), bounds.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvname = new Canvas(bmname);
                canvname.drawText(polygonName, canvname.getWidth() / 2, canvname.getHeight() - bounds.bottom, paintName);
                // Anchored at bottom center, so the label sits just above the centroid.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(centroid(geofence.coordinatesList))
                        .icon(BitmapDescriptorFactory.fromBitmap(bmname))
                        .anchor(0.5f, 1.0f);

                Marker textMarker = mMap.addMarker(markerOptions);
                PolygonOptions polygonOptions = new PolygonOptions()
                        .addAll(geofence.coordinatesList);

                if (colorPrimary != Color.WHITE) {
                    // The fill puts 59 in front of the color's hex digits as alpha: #FF0000
                    // becomes #59FF0000, 89 of 255 or about 35% opaque.
                    polygonOptions.strokeColor(Color.parseColor(polygonColor)).fillColor(Color.parseColor("#59" + polygonColor.substring(1)));
                }


                Polygon polygon = mMap.addPolygon(polygonOptions);
                polygonsWithDetails.add(new PolygonWithName(polygon, paintName, markerOptions, textMarker, geofence));
                // Each new geofence re-applies the stored switch to all entries drawn so far, so
                // the whole set follows the setting.
                if (!prefs.isShowGeofencesEnabled()) {
                    for (PolygonWithName polygonWithName : polygonsWithDetails) {
                        polygonWithName.getMarker().setVisible(false);
                        polygonWithName.getPolygon().setVisible(false);
                    }
                } else {
                    for (PolygonWithName polygonWithName : polygonsWithDetails) {
                        polygonWithName.getMarker().setVisible(true);
                        polygonWithName.getPolygon().setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Parses each active geofence's coordinates string, a JSON array of point objects, into
     * coordinatesList. Each element is read back as a string and two regexes take the number after
     * "lat": and after "lng":; the while loops keep the last match and a missing value stays 0.
     * Example: {"lat":54.7,"lng":25.3} gives LatLng(54.7, 25.3). Malformed JSON is printed, and
     * coordinatesList is replaced only when at least one point was read.
     */
    private void decomposeGeofenceCoordinates() {
        if (geofencesResult == null || geofencesResult.items == null || geofencesResult.items.geofences == null) {
            return;
        }
        for (int i = 0; i < geofencesResult.items.geofences.size(); i++) {
            if (geofencesResult.items.geofences.get(i).active == 1) {
                String coordinatesString = geofencesResult.items.geofences.get(i).coordinates;
                List<LatLng> coordinateList = new ArrayList<>();
                List<String> coordinates = new ArrayList<>();
                JSONArray jsonCoordinateArray = null;
                try {
                    jsonCoordinateArray = new JSONArray(coordinatesString);

                    for (int j = 0; j < jsonCoordinateArray.length(); j++)
                        coordinates.add(jsonCoordinateArray.getString(j));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("coordinates", coordinatesString);

                for (String coordinate : coordinates) {
                    Pattern r = Pattern.compile("(?:(?!\"lat\":).)\"lat\":([+-]?\\d*\\.?\\d+)");
                    Pattern r1 = Pattern.compile("(?:(?!\"lng\":).)\"lng\":([+-]?\\d*\\.?\\d+)");
                    Matcher m = r.matcher(coordinate);
                    Matcher m1 = r1.matcher(coordinate);
                    double lat = 0, lng = 0;
                    while (m.find())
                        lat = Double.parseDouble(m.group(1));
                    while (m1.find())
                        lng = Double.parseDouble(m1.group(1));
                    coordinateList.add(new LatLng(lat, lng));
                    geofencesResult.items.geofences.get(i).coordinatesList = coordinateList;
                }
            }
        }
    }

    //centroid to location geofence label position
    private LatLng centroid(List<LatLng> coord) {
        // Plain mean of the vertices, not the area centroid: the square (0,0), (0,2), (2,2), (2,0)
        // gives (1,1).
        double[] centroid = {0.0, 0.0};

        for (int i = 0; i < coord.size(); i++) {
            centroid[0] += coord.get(i).latitude;
            centroid[1] += coord.get(i).longitude;
        }

        int totalPoints = coord.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        return new LatLng(centroid[0], centroid[1]);
    }

    /**
     * Loads devices from the server. The first load, or any load after mIsInitialDataLoaded was
     * cleared, fetches all groups; later loads ask only for devices changed since
     * mGetDevicesLatestTime and merge them. An empty stored API key logs out, a 401 from either
     * call logs out, network failures show a toast, and both paths end in
     * handleGetDevicesResponse.
     */
    public void refresh() {
        lastRefreshTime = System.currentTimeMillis();
        DataSaver dataSaver = DataSaver.getInstance(this);
        String apiKey = (String) dataSaver.load("api_key");
        if (apiKey.equals("")) {
            // if API key was not saved account can't be logged in
            logout();
            return;
            // Check if data is being updated and skip refresh if so
        } else if (mDataIsBeingUpdated) {
            mDataIsBeingUpdated = false;
            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
            return;
        }
        if (mIsInitialDataLoaded) {
            API.get(MapActivity.this).getDevicesLatest((String)
                    DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this), mGetDevicesLatestTime).enqueue(new Callback<GetDevicesLatestResponse>() {
                @Override
                public void onResponse(Call<GetDevicesLatestResponse> call, Response<GetDevicesLatestResponse> response) {
                    Log.d(TAG, "onResponse: ");
                    if (response.isSuccessful() || response.code() == 401) {
                        if (response.code() == 401) {
                            logout();
                        }
                        // Check if data is being updated and skip refresh if so
                        else if (mDataIsBeingUpdated) {
                            mDataIsBeingUpdated = false;
                            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                            return;
                        } else {
                            GetDevicesLatestResponse result = response.body();
                            if (result != null) {
                                // Update time when data was last modified on the server
                                mGetDevicesLatestTime = result.time;
                                Log.d(TAG, "onResponse: result.time=" + mGetDevicesLatestTime);
                                if (result.items != null) {
                                    // More modified devices than currently loaded devices means all devices need to be loaded
                                    if (mAllDevices.size() < result.items.size()) {
                                        // setting to false for method to know that it needs to load ALL data
                                        mIsInitialDataLoaded = false;
                                        refresh();
                                    } else {
                                        // The current groups go in as groupItems so
                                        // handleGetDevicesResponse merges the changed devices into
                                        // them instead of replacing the groups.
                                        handleGetDevicesResponse(mGetDevicesItems, result.items);
                                    }
                                } else {
                                    Log.e(TAG, "onResponse: result.items == null");
                                }
                            } else {
                                // Successful http request but null body
                                Log.e(TAG, "onResponse: result == null");
                            }
                        }
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GetDevicesLatestResponse> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                    Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            API.get(MapActivity.this).getDevices((String)
                    DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<GetDevicesItem>>() {
                @Override
                public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                    Log.d(TAG, "onResponse: ");
                    if (response.isSuccessful() || response.code() == 401) {
                        if (response.code() == 401) {
                            logout();
                        }
                        // Check if data is being updated and skip refresh if so
                        else if (mDataIsBeingUpdated) {
                            mDataIsBeingUpdated = false;
                            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
                            return;
                        } else {

                            // A null body reaches handleGetDevicesResponse, which reports it with
                            // a toast.
                            handleGetDevicesResponse(response.body(), null);
                        }
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                    Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Applies a device response and starts a marker pass. On a full load groupItems becomes
     * mGetDevicesItems; on an incremental load it is the current groups and devices holds the
     * changes to merge. mAllDevices is rebuilt by flattening the groups. Markers are prepared only
     * while the map screen is visible; with no devices the drawer is updated and the load counts
     * as done. While hidden, mIsInitialDataLoaded keeps its value, so a first load that arrived
     * hidden is repeated in full.
     */
    private void handleGetDevicesResponse(ArrayList<GetDevicesItem> groupItems, ArrayList<Device> devices) {
        if (groupItems != null) {
            Log.d(TAG, "success: loaded devices array");
            if (mIsInitialDataLoaded) {
                if (devices != null)
                    changeMatchingDevices(devices);
                else
                    Log.e(TAG, "handleGetDevicesResponse: changedDevices == null");
            } else
                mGetDevicesItems = groupItems;
            mAllDevices = new ArrayList<>();

            if (mGetDevicesItems != null) {
                for (GetDevicesItem groupItem : mGetDevicesItems) {
                    mAllDevices.addAll(groupItem.items);
                }
            }

            if (MainApplication.isMapActivityVisible()) {


                if (mAllDevices.size() > 0) {
                    prepareMarkers();
                } else {
                    updateLeftDrawer();
                    mIsInitialDataLoaded = true;
                }
            }
        } else {
            // Successful http request but null body
            Log.e(TAG, "onResponse: result=null");
            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces loaded devices in place with changed ones that match by id or by device_data id. A
     * changed device that matched is dropped from itemsTemp after that loaded device is scanned,
     * so later loaded devices cannot take it; changed devices that match nothing stay in itemsTemp
     * and are not added. Example: loaded ids 1, 2, 3 and changed id 2 replace only the entry for
     * 2.
     */
    private void changeMatchingDevices(ArrayList<Device> itemsTemp) {
        for (int i = 0; i < mGetDevicesItems.size(); i++) {
            GetDevicesItem groupItem = mGetDevicesItems.get(i);
            for (int iDevice = 0; iDevice < groupItem.items.size(); iDevice++) {
                Device itemOriginal = groupItem.items.get(iDevice);
                ArrayList<Device> itemsToRemove = new ArrayList<>();
                for (int j = 0; j < itemsTemp.size(); j++) {
                    Device itemTemp = itemsTemp.get(j);
                    if (itemOriginal.id == itemTemp.id ||
                            (itemOriginal.device_data != null && itemTemp.device_data != null && itemOriginal.device_data.id == itemTemp.device_data.id)) {
                        Log.d(TAG, "changeMatchingDevices: updating mData");
                        mGetDevicesItems.get(i).items.set(iDevice, itemTemp);
                        itemsToRemove.add(itemTemp);
                    }
                }
                itemsTemp.removeAll(itemsToRemove);
            }
        }
    }

    private ArrayList<Device> changeMatchingDevices(ArrayList<Device> itemsTemp, ArrayList<Device> itemsOriginal) {
        ArrayList<Device> itemsResult = new ArrayList<>();
        if (itemsTemp == null || itemsOriginal == null) {
            Log.e(TAG, "changeMatchingDevices: itemsTemp == null || itemsOriginal == null || itemsResult == null");
            return itemsResult;
        } else {
            for (int i = 0; i < itemsTemp.size(); i++) {
                for (int j = 0; j < itemsOriginal.size(); j++) {
                    if (itemsTemp.get(i).id == itemsOriginal.get(j).id) {
                        itemsResult.remove(i);
                    }
                }
            }
            return itemsResult;
        }
    }

    /**
     * Builds one cluster item per located device and hands them all to handlePreparedMarkers.
     * Devices at latitude or longitude 0 are skipped. Arrow icons are drawn and rotated here at
     * once; other icons are downloaded through CustomTarget. handlePreparedMarkers runs when the
     * last device in mAllDevices finishes its own path, so icons still downloading at that moment
     * are added later one by one by their targets.
     */
    private void prepareMarkers() {
        mHandledMostMarkers = false;
        ArrayList<MyClusterItem> myClusterItems = new ArrayList<>();
        ArrayList<Integer> deviceIds = new ArrayList<>();
        mMarkersPrepared = 0;
        mDeviceIdMarkerIds = new HashMap<>();
        mStartedTargets = new ArrayList<>();
        mStartedIconDownloadDeviceIds = new ArrayList<>();
        Icon icon = null;
        for (int i = 0; i < mAllDevices.size(); i++) {
            Device device = mAllDevices.get(i);
            // if devices doesn't have initial latitude and longitude then don't add it
            if (device.lat == 0 || device.lng == 0) {
                // The skipped device may be the last one, so the pass still has to be finished
                // here.
                if (i == mAllDevices.size() - 1) {
                    handlePreparedMarkers(myClusterItems, deviceIds);
                }
                continue;
            }
            icon = device.device_data.icon;
            String iconType = device.device_data.icon_type;
            String serverBase = (String) DataSaver.getInstance(MapActivity.this).load("server_base");
            try {
                if (iconType.equalsIgnoreCase("arrow")) {
                    Bitmap bmp;
                    Integer color;
                    // With per-state icon colors the color follows the online status; otherwise
                    // the single icon_color is used, and an unknown color falls back to red.
                    if (device.icon_colors != null) {
                        IconColorHelper.mapIconColorByActiveState(this, device.icon_colors);
                        color = IconColorHelper.getColorCodeByOnlineStatus(this, device.online);
                    } else
                        color = IconColorHelper.getColorCode(this, device.icon_color);

                    if (color == null) {
                        color = ContextCompat.getColor(this, R.color.red);
                    }

                    bmp = getBitmapFromVectorDrawable(this, R.drawable.arrow, color);
                    if (bmp == null) {
                        Log.d(TAG, "onResponse: bmp == null");
                        continue;
                    }
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    // TODO better way to handle dynamic markers ratio
                    double markerHeightTemp = height * 1.3;
                    // The arrow is stretched to 1.3 times its height; a 48 by 48 bitmap becomes 48
                    // by 62.
                    int markerHeight = (int) markerHeightTemp;
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, markerHeight, true);

                    // The bitmap is rotated by the device's course, while the stored course comes
                    // from device_data.
                    Bitmap rotated = rotateArrow(scaled, Float.parseFloat(device.course));

                    float course = Float.valueOf(device.device_data.course);
                    MyClusterItem clusterItem = new MyClusterItem();
                    clusterItem.setId(device.id);
                    // TODO make normal clustering
                    clusterItem.setPosition(new LatLng(device.lat - 0.00005, device.lng));
                    clusterItem.setTitle(device.name);
                    clusterItem.setIcon(rotated);
                    clusterItem.setCourse(course);
                    // Inactive devices still get an item but start hidden through isShown.
                    clusterItem.setShown(device.device_data.active == 1);
                    myClusterItems.add(clusterItem);
                    deviceIds.add(device.id);
                    mMarkersPrepared++;
                    if (i == mAllDevices.size() - 1) {
                        handlePreparedMarkers(myClusterItems, deviceIds);
                    }
                } else {
                    // position is passed as i + 1, so the target of the last device sees position
                    // equal to the device count and finishes the pass.
                    executeTarget(serverBase, device, icon, i + 1, mAllDevices.size(), iconType
                            , mAllDevices, deviceIds, myClusterItems);
                }
            } catch (Exception e) {
                // Any failure, such as an unparsable course, drops this device; if it was the last
                // one, the pass is still finished.
                Log.e(TAG, "prepareMarkers: error=", e);
                if (i == mAllDevices.size() - 1) {
                    handlePreparedMarkers(myClusterItems, deviceIds);
                }
            }
        }
    }

    /**
     * Starts the icon download of a non-arrow device from the server base plus the icon path; the
     * target and device id are recorded before Picasso starts.
     */
    private void executeTarget(String serverBase, Device device, Icon icon, int position, int allItemsCount, String iconType,
                               ArrayList<Device> allDevices, ArrayList<Integer> deviceIds, ArrayList<MyClusterItem> myClusterItems) {
        Log.d(TAG, "executeTarget: id=" + device.id);
        customTarget = new CustomTarget(device, icon, position, allItemsCount, iconType, allDevices, deviceIds, myClusterItems);
        mStartedTargets.add(customTarget);
        mStartedIconDownloadDeviceIds.add(device.id);
        Picasso.with(this).load(serverBase + icon.path).into(customTarget);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gestures count as the user moving the camera; moves made by animateCamera or
        // moveCamera leave the follow flags alone.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            handleMapControlButtonsState(USER_MOVED_CAMERA);
        }
    }

    @Override
    public void onCameraMove() {
        handleMapControlButtonsState(CAMERA_MOVED);
    }

    /**
     * Returning null from both adapter methods leaves the map's default info window for that
     * marker.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds the info window from selection state, not from the marker: an event window when
     * mSelectedEventId is set, otherwise a window for the selected device from mMarkerIdDevices.
     * Event rows without a value are hidden. Building an event window resets mSelectedEventId, so
     * the next window is a device window unless a new event is selected. A null result leaves the
     * default window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        switch (getInfoWindowType()) {
            case MARKER_TYPE_DEVICE:
                if (prefs.getSelectedDeviceID() != -1) {
                    Device device = mMarkerIdDevices.get(prefs.getSelectedDeviceID());
                    if (device != null) {
                        view = getLayoutInflater().inflate(R.layout.layout_map_infowindow, null);
                        view.bringToFront();
                        ((TextView) view.findViewById(R.id.device_name)).setText(device.name);
                        ((TextView) view.findViewById(R.id.speed)).setText(device.speed + " " + device.distance_unit_hour);
                        ((TextView) view.findViewById(R.id.time)).setText(device.time);
                    } else
                        Log.d(TAG, "getInfoWindow: device == null");
                } else
                    Log.d(TAG, "getInfoWindow: prefs.getSelectedDeviceID() == null");
                break;
            case MARKER_TYPE_EVENT:
                Event event = mEventIdEvents.get(mSelectedEventId);
                if (event != null) {
                    view = getLayoutInflater().inflate(R.layout.layout_event_info_window, null);
                    TextView textView_device_name = view.findViewById(R.id.textView_device_name);

                    LinearLayout linearLayout_address_container = view.findViewById(R.id.linearLayout_address_container);
                    TextView textView_address_value = view.findViewById(R.id.textView_address_value);
                    LinearLayout linearLayout_latitude_container = view.findViewById(R.id.linearLayout_latitude_container);
                    TextView textView_latitude_value = view.findViewById(R.id.textView_latitude_value);
                    LinearLayout linearLayout_longitude_container = view.findViewById(R.id.linearLayout_longitude_container);
                    TextView textView_longitude_value = view.findViewById(R.id.textView_longitude_value);
                    LinearLayout linearLayout_altitude_container = view.findViewById(R.id.linearLayout_altitude_container);
                    TextView textView_altitude_value = view.findViewById(R.id.textView_altitude_value);
                    LinearLayout linearLayout_speed_container = view.findViewById(R.id.linearLayout_speed_container);
                    TextView textView_speed_value = view.findViewById(R.id.textView_speed_value);
                    LinearLayout linearLayout_time_container = view.findViewById(R.id.linearLayout_time_container);
                    TextView textView_time_value = view.findViewById(R.id.textView_time_value);

                    if (event.device_name != null)
                        textView_device_name.setText(event.device_name);
                    if (event.address != null)
                        textView_address_value.setText(event.address);
                    else
                        linearLayout_address_container.setVisibility(View.GONE);

                    if (event.latitude != null)
                        textView_latitude_value.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.latitude)));
                    else
                        linearLayout_latitude_container.setVisibility(View.GONE);

                    if (event.longitude != null)
                        textView_longitude_value.setText(getString(R.string.value_degree_placeholder, String.valueOf(event.longitude)));
                    else
                        linearLayout_longitude_container.setVisibility(View.GONE);

                    if (event.altitude != null)
                        textView_altitude_value.setText(getString(R.string.value_altitude_placeholder, String.valueOf(event.altitude)));
                    else
                        linearLayout_altitude_container.setVisibility(View.GONE);

                    if (event.speed != null)
                        textView_speed_value.setText(getString(R.string.value_speed_placeholder, String.valueOf(event.speed)));
                    else
                        linearLayout_speed_container.setVisibility(View.GONE);

                    if (event.time != null)
                        textView_time_value.setText(String.valueOf(event.time));
                    else
                        linearLayout_time_container.setVisibility(View.GONE);

                    view.bringToFront();
                } else {
                    Log.d(TAG, "getInfoWindow: event == null");
                    Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
                mSelectedEventId = -1;
                break;
        }
        return view;
    }

    // an event is selected when mSelectedEventId is set, otherwise a device info window is shown
    private int getInfoWindowType() {
        if (mSelectedEventId != -1)
            return MARKER_TYPE_EVENT;
        else
            return MARKER_TYPE_DEVICE;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        handleMarkerClick(marker);
    }

    /**
     * Reads the MarkerData tag set when the marker was added. A device marker selects the device
     * and clears any event selection; an event marker clears the device selection and restarts the
     * pin's countdown. It runs before the map opens the info window, so getInfoWindow sees the new
     * selection. mMarkerId is updated even when the tag is then refused for a -1 type or id.
     */
    private void handleMarkerClick(Marker marker) {
        if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        MarkerData markerData = (MarkerData) marker.getTag();
        if (markerData != null) {
            mMarkerId = markerData.getObjectId();
        }


        if (markerData == null || markerData.getMarkerType() == -1 || markerData.getObjectId() == -1) {
            Log.d(TAG, "handleMarkerClick: markerData == null || markerData.getMarkerType() == null || markerData.getObjectId() == null");
            return;
        }

        if (markerData.getMarkerType() == MARKER_TYPE_DEVICE) {
            mSelectedEventId = -1;
            prefs.setSelectedDeviceID(markerData.getObjectId());
            handleMapControlButtonsState(DEVICE_MARKER_CLICKED);
            showDeviceSensors();
            showDeviceDetailsViews();
        } else {
            mSelectedEventId = markerData.getObjectId();
            prefs.setSelectedDeviceID(-1);
            handleMapControlButtonsState(EVENT_MARKER_CLICKED);
            toggleEventToShowList(mSelectedEventId);
        }
    }

    /**
     * Returning false keeps the map's default behavior of centering on the marker and opening its
     * info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        handleMarkerClick(marker);
        return false;
    }

    @Override
    public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then animate to center of the bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        // Animate camera to the bounds
        try {
            // The 100 is padding in pixels around the bounds; newLatLngBounds throws before the
            // map has been laid out, which the catch absorbs.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true replaces the default marker handling with the zoom above.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MyClusterItem> cluster) {
    }

    @Override
    public boolean onClusterItemClick(MyClusterItem item) {
        if (bsbShowSettings.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bsbShowSettings.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (item.getEventId() != -1) {
            mSelectedEventId = item.getEventId();
            prefs.setSelectedDeviceID(-1);
            handleMapControlButtonsState(EVENT_MARKER_CLICKED);
            toggleEventToShowList(mSelectedEventId);
        } else {
            mSelectedEventId = -1;
            prefs.setSelectedDeviceID(item.getId());
            handleMapControlButtonsState(DEVICE_MARKER_CLICKED);
            showDeviceSensors();
            showDeviceDetailsViews();
        }
        return false;
    }


    @Override
    public void onClusterItemInfoWindowClick(MyClusterItem item) {
    }

    /**
     * Returns true only for an event not yet in the show list, which the caller then draws. An
     * event already listed only gets its count reset to MAP_REFRESH_TIMES_TO_SHOW and keeps its
     * stored item and event object.
     */
    private boolean addToEventsToShowList(int eventId, MyClusterItem clusterItem, Event eventSelected) {
        boolean eventIsInShowList = mEventIdTimesToShow.get(eventId) != 0;
        if (eventIsInShowList) {
            mEventIdTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            mEventIdTimesToShow.append(eventId, MAP_REFRESH_TIMES_TO_SHOW);
            mEventIdClusterItems.append(eventId, clusterItem);
            mEventIdEvents.append(eventId, eventSelected);
        }
        return !eventIsInShowList;
    }

    /**
     * A click on a listed pin restarts its countdown; an id not in the list changes nothing.
     */
    private void toggleEventToShowList(int eventId) {
        boolean eventIdInList = mEventIdTimesToShow.get(eventId) != 0;
        if (eventIdInList) {
            mEventIdTimesToShow.put(eventId, MAP_REFRESH_TIMES_TO_SHOW);
        } else {
            Log.d(TAG, "toggleEventToShowList: event not found!");
        }
    }

    /**
     * Counts one marker pass for an event and returns true when that pass removes it. A pin added
     * with 6 is redrawn on the passes that leave 5, 4, 3, 2 and 1 and removed on the pass that
     * reaches 0. An id with no stored count is cleaned out of all three maps and returns false.
     */
    private boolean handleTimesToShow(int eventId) {
        boolean eventIsRemoved = false;
        if (mEventIdTimesToShow.get(eventId) != 0) {
            int timesToShow = mEventIdTimesToShow.get(eventId);
            timesToShow--;
            if (timesToShow == 0) {
                mEventIdTimesToShow.delete(eventId);
                mEventIdClusterItems.delete(eventId);
                mEventIdEvents.delete(eventId);
                eventIsRemoved = true;
            } else {
                mEventIdTimesToShow.put(eventId, timesToShow);
            }
        } else {
            mEventIdTimesToShow.delete(eventId);
            mEventIdClusterItems.delete(eventId);
            mEventIdEvents.delete(eventId);
        }
        return eventIsRemoved;
    }

    /**
     * Ticks every MAP_REFRESH_INTERVAL_MS on a timer thread and refreshes on the main thread when
     * the last refresh started more than ten seconds ago. Example: 10.5 s elapsed gives 10 - 10.5
     * < 0 and 10500 >= 10000, so it refreshes; at exactly 10.0 s the first test gives 0 and the
     * next tick decides.
     */
    private void runTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                MapActivity.this.runOnUiThread(() -> {
                    if ((10 - (Math.round(System.currentTimeMillis() - lastRefreshTime) / 1000f) < 0) && System.currentTimeMillis() - lastRefreshTime >= MAP_REFRESH_INTERVAL_MS) {
                        refresh();
                    }
                });
            }
        }, 0, MAP_REFRESH_INTERVAL_MS);
    }

    /**
     * Without fine location permission, asks for it, first explaining in a dialog when the system
     * says a rationale should be shown; the answer arrives in onRequestPermissionsResult. With
     * permission already granted, turns on the map's location layer, which showMyLocation
     * requires.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_permission_explanation))
                        .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Rechecks the permission before enabling the layer; a denial or an empty result,
                // as when the request is interrupted, shows a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.location_disabled), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Collapses every group of the current adapter data and needs objectsAdapter to exist.
     */
    private void collapseExpandableList() {
        int length = objectsAdapter.getGroupCount();
        for (int i = 0; i < length; i++) {
            expandable_list.collapseGroup(i);
        }
    }

    /**
     * Rotates by degrees around the origin; createBitmap sizes the result to the rotated bounds,
     * so a 48 by 62 arrow at 90 degrees becomes 62 by 48.
     */
    public static Bitmap rotateArrow(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

    }

    /**
     * Rotates around the bitmap center; the result is sized to the rotated bounds as in
     * rotateArrow.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create a matrix object
        Matrix matrix = new Matrix();
        // rotate the Bitmap around its center
        matrix.postRotate(degree, src.getWidth() / 2, src.getHeight() / 2);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Selects a device picked from the device list. An open fragment is removed first. When
     * mNavigationItem is MAP, the camera jumps to the device at zoom 15: to its cluster item when
     * one exists and is shown, or else to the raw coordinates in mAllDevices, falling back to
     * object details when the device is not found. Otherwise it opens object details or reloads
     * the open fragment for the new device, using the previous selection to tell whether a reload
     * is needed.
     */
    @Override
    public void onDeviceSelected(int deviceId, boolean shouldShowMarker) {
        if (lastFragment != null) {
            changeNavigationIcon(MapActivityHelper.NavigationItem.MAP);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(lastFragment).commit();
            lastFragment = null;
            showContent();
        }

        mMarkerId = deviceId;
        Integer previousSelectedDeviceId = prefs.getSelectedDeviceID();
        prefs.setSelectedDeviceID(deviceId);
        handleMapControlButtonsState(DEVICE_SELECTED);
        closeNavDrawer();
        showDeviceDetailsViews();

        if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP)) {
            MyClusterItem myClusterItem = mDeviceIdClusterItems.get(deviceId);
            if (myClusterItem == null) {
                // -1 marks a device that was not found in mAllDevices.
                Float designatedLat = -1f, designatedLng = -1f;
                for (Device device : mAllDevices) {
                    if (device.id == deviceId) {
                        designatedLat = device.lat;
                        designatedLng = device.lng;
                        break;
                    }
                }
                if (designatedLat != -1f && designatedLng != -1f) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(designatedLat, designatedLng), MAP_CENTER_IN_DEFAULT_DISTANCE));
                    showDeviceSensors();
                } else {
                    showObjectDetailsNavigation();
                }
            } else {
                showContent();
                // A hidden item leaves the camera where it is and shows no sensors.
                if (myClusterItem.isShown()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myClusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
                    showDeviceSensors();
                }
            }
        } else {
            if (lastFragment == null) {
                showObjectDetailsNavigation();
            } else {
                reloadLastFragment(mNavigationItem, previousSelectedDeviceId, deviceId);
            }
        }
    }

    /**
     * Fills the sensor strip for the selected device, adding speed as a sensor. An existing sensor
     * of type speed gets the formatted speed; otherwise a new one is appended to the device's own
     * list, so later calls update it rather than add a second one. A speed of -1 adds nothing, and
     * a device with no sensor list gets no speed entry.
     */
    private void showDeviceSensors() {
        if (mAllDevices != null && prefs.getSelectedDeviceID() != -1) {
            final Device myDevice = findDeviceById(prefs.getSelectedDeviceID(), mAllDevices);
            if (myDevice != null) {

                AwesomeAdapter awesomeAdapter = new AwesomeAdapter<Sensor>(this) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view;
                        if (convertView == null) {
                            view = getLayoutInflater().inflate(R.layout.item_object_details_fragment_sensors, parent, false);
                        } else {
                            view = convertView;
                        }

                        return view;
                    }
                };
                if (myDevice.speed != -1) {
                    Sensor speed = new Sensor(-1, "speed", getString(R.string.speed), getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed)), null);

                    // search for existing speed sensor and save its array position speedSensorIndex
                    int speedSensorIndex = -1;
                    if (myDevice.sensors != null) {
                        for (int i = 0; i < myDevice.sensors.size(); i++) {
                            if (myDevice.sensors.get(i).type.equals("speed")) {
                                speedSensorIndex = i;
                                break;
                            }
                        }
                    }

                    // if speed sensor exists update its value
                    if (speedSensorIndex != -1) {
                        myDevice.sensors.get(speedSensorIndex).value = getString(R.string.value_speed_placeholder, String.valueOf(myDevice.speed));
                    } else if (myDevice.sensors == null) {
                        zoomOut();
                    } else {
                        myDevice.sensors.add(speed);
                    }
                } else {
                    Log.d(TAG, "onResponse: myDevice.speed == null");
                }
                mDeviceSensorsAdapter.addAll(myDevice.sensors);
                rvDeviceSensors.setAdapter(mDeviceSensorsAdapter);
            } else
                Log.d(TAG, "onResponse: myDevice == null");
        } else {
            Log.d(TAG, "showDeviceSensors: getSelectedDeviceID() == null || mAllDevices == null");
        }
    }

    /**
     * Linear search returning the first device with the id, or null.
     */
    private Device findDeviceById(int deviceId, ArrayList<Device> items) {
        for (Device devicetemp : items) {
            if (devicetemp.id == deviceId)
                return devicetemp;
        }
        return null;
    }

    /**
     * Recreates the open fragment after the selected device changed. It does nothing when there
     * was no previous selection or the selection stayed the same. The fragment type follows the
     * navigation item, is shown in place of the current one and stored as lastFragment; an item
     * with no case leaves lastFragment null.
     */
    private void reloadLastFragment(MapActivityHelper.NavigationItem navigationItem, Integer previousSelectedDeviceId, Integer currentSelectedDeviceId) {
        if (previousSelectedDeviceId == null || previousSelectedDeviceId == -1 || currentSelectedDeviceId == null || currentSelectedDeviceId.equals(previousSelectedDeviceId)) {
            Log.d(TAG, "reloadLastFragment: previousSelectedDeviceId == null || previousSelectedDeviceId == Default.UNSET_INT || currentSelectedDeviceId  == null");
            return;
        }

        Fragment fragment = null;

        switch (navigationItem) {
            case OBJECT_DETAILS:
                fragment = new ObjectDetailsFragment();
                if (lastFragment != null)
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                break;
            case HISTORY:
                fragment = new HistoryFragment();
                if (lastFragment != null)
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                break;
            case NOTIFICATIONS:
                fragment = new EventsFragment();
                break;
        }
        if (lastFragment != null && fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

        lastFragment = fragment;
    }

    @Override
    public void onDeviceChangeActive(int deviceId, boolean shouldShowMarker) {
        // mark data as being updated so a running refresh is skipped
        mDataIsBeingUpdated = true;
        // The cluster manager is reclustered only when the marker's visibility really changed.
        if (deviceChangeActive(deviceId, shouldShowMarker)) {
            if (prefs.isClusteringEnabled())
                mClusterManager.cluster();
        } else {
            Log.d(TAG, "onDeviceChangeActive: deviceChangeActive(device_id, shouldShowMarker) failed");
        }
        mDataIsBeingUpdated = false;
    }

    @Override
    public void onDeviceChangeActive(ArrayList<Integer> deviceIds, boolean shouldShowMarker) {
        // mark data as being updated so a running refresh is skipped
        mDataIsBeingUpdated = true;
        // Collects whether any device changed so clustering reruns once for the whole batch.
        boolean reCluster = false;
        for (Integer deviceId : deviceIds) {
            if (deviceChangeActive(deviceId, shouldShowMarker)) {
                reCluster = true;
            } else {
                Log.d(TAG, "onDeviceChangeActive: onDeviceChangeActive(device_id, shouldShowMarker) failed");
            }
        }
        if (reCluster) {
            if (prefs.isClusteringEnabled())
                mClusterManager.cluster();
        }
        mDataIsBeingUpdated = false;
    }

    /**
     * Returns true only when the device's marker visibility actually changed; an unknown device, a
     * marker already in the requested state, or a failed show or hide gives false.
     */
    private boolean deviceChangeActive(int deviceId, boolean shouldShowMarker) {
        Marker marker = findMarker(deviceId);
        if (marker != null) {
            Log.d(TAG, "deviceChangeActive: marker.isVisible()=" + marker.isVisible());
            if (!marker.isVisible()) {
                if (shouldShowMarker) {
                    if (showMarker(deviceId, marker)) {
                        return true;
                    } else {
                        Log.d(TAG, "onDeviceChangeActive: showMarker(device_id) failed");
                        return false;
                    }
                }
            } else {
                if (!shouldShowMarker) {
                    if (hideMarker(deviceId, marker)) {
                        return true;
                    } else {
                        Log.d(TAG, "onDeviceChangeActive: hideMarker(markerId) failed");
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With clustering, the device also needs a stored cluster item, and the manager is reclustered
     * right away.
     */
    private boolean showMarker(Integer deviceId, Marker marker) {
        if (deviceId == null || deviceId == -1) {
            Log.d(TAG, "showMarker: device_id == null");
            return false;
        } else {
            if (marker != null) {
                if (!prefs.isClusteringEnabled()) {
                    marker.setVisible(true);
                    return true;
                } else {
                    MyClusterItem markerFound = mDeviceIdClusterItems.get(deviceId);

                    if (markerFound != null) {
                        marker.setVisible(true);
                        mClusterManager.cluster();
                        return true;
                    } else {
                        Log.d(TAG, "showMarker: markerFound == null");
                        return false;
                    }
                }
            } else {
                Log.d(TAG, "showMarker: device_id == null");
                return false;
            }
        }
    }

    /**
     * With clustering, the marker to hide is looked up by marker id first among the manager's
     * single-item markers and then among its cluster markers; without clustering the given marker
     * is hidden directly.
     */
    private boolean hideMarker(int deviceId, Marker marker) {
        Log.d(TAG, "hideMarker: marker.getTitle()=" + marker.getTitle());
        Marker markerFound = null;
        if (deviceId == -1 || marker == null) {
            Log.d(TAG, "hideMarker: marker == null");
            return false;
        } else {
            if (prefs.isClusteringEnabled()) {
                Collection<Marker> markerCollection = mClusterManager.getMarkerCollection().getMarkers();
                // iterate over a copy of the collection
                List<Marker> markerCollectionList = new ArrayList<>(markerCollection);
                for (Iterator<Marker> iterator = markerCollectionList.iterator(); iterator.hasNext(); ) {
                    Marker next = iterator.next();
                    if (next.getId().equals(marker.getId())) {
                        markerFound = next;
                        break;
                    }
                }
                if (markerFound == null) {
                    Collection<Marker> markerCollection2 = mClusterManager.getClusterMarkerCollection().getMarkers();
                    List<Marker> markerCollectionList2 = new ArrayList<>(markerCollection2);
                    for (Iterator<Marker> iterator = markerCollectionList2.iterator(); iterator.hasNext(); ) {
                        Marker next = iterator.next();
                        if (next.getId().equals(marker.getId())) {
                            markerFound = next;
                            break;
                        }
                    }
                }
                if (markerFound != null) {
                    markerFound.setVisible(false);
                    return true;
                } else {
                    Log.d(TAG, "hideMarker: markerFound == null");
                    return false;
                }
            } else {
                marker.setVisible(false);
                return true;
            }
        }
    }

    private Marker findMarker(Integer deviceId) {
        if (deviceId != null) {
            Marker marker = mDeviceIdMarkers.get(deviceId);
            if (marker != null)
                return marker;
        }
        return null;
    }

    /**
     * Returns the screen to the map: hides the full-screen container, shows the map controls and
     * removes the open fragment.
     */
    public void showContent() {
        fullScreenFragmentContainer.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);

        if (lastFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(lastFragment).commit();
            lastFragment = null;
        }
    }

    /**
     * Shows the stored count, then listens for local notificationBadge broadcasts; the events
     * drawer reloads and the badge updates only while its fragment is visible.
     */
    private void setUpBadge() {
        showBadge();
        mBadgeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("notificationBadge")) {
                        if (mRecentEventsFragment.isVisible()) {
                            mRecentEventsFragment.getData(2);
                            showBadge();
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBadgeReceiver, new IntentFilter("notificationBadge"));
    }

    /**
     * A positive count is drawn as a number badge into the text view; 0 or less hides it.
     */
    private void showBadge() {
        int count = prefs.getKeyNotificationsCount();
        Log.d(TAG, "showBadge: count=" + count);
        if (count > 0) {
            BadgeDrawable badge = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(count)
                    .build();
            SpannableString sb = new SpannableString(badge.toSpannable());

            this.badge.setVisibility(View.VISIBLE);
            this.badge.setText(sb);
        } else {
            this.badge.setVisibility(View.GONE);
        }
    }

    /*
     *** CLUSTER RENDERER CLASS ***
     ********************************************************************************
     */
    private class DeviceRenderer extends DefaultClusterRenderer<MyClusterItem> {
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView mClusterImageView;

        /**
         * Clusters are drawn from the cluster_image layout with no background, and
         * mClusterImageView is the image inside it that onBeforeClusterRendered swaps.
         */
        DeviceRenderer() {
            super(getApplicationContext(), mMap, mClusterManager);
            View multiProfile = getLayoutInflater().inflate(R.layout.cluster_image, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterIconGenerator.setBackground(null);
            mClusterImageView = multiProfile.findViewById(R.id.image);
        }

        /**
         * Single devices and event pins use the bitmap stored in their item.
         */
        @Override
        protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
            // Draw a single cluster item.

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).title(item.getTitle());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
            // Draw a cluster. change background color according to number of items
            if (cluster.getItems().size() > 5) {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_high));
            } else {
                mClusterImageView.setImageDrawable(ContextCompat.getDrawable(MapActivity.this, R.drawable.cluster_low));
            }

            // The label is the item count: 6 items get cluster_high and the text 6, while 5 items
            // get cluster_low and 5.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        /**
         * Every item inside a drawn cluster maps to the cluster's marker id, so mDeviceIdMarkerIds
         * tells which marker currently shows each device.
         */
        @Override
        protected void onClusterRendered(Cluster<MyClusterItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);
            for (MyClusterItem clusterItem : cluster.getItems()) {
                mDeviceIdMarkerIds.put(clusterItem.getId(), marker.getId());
            }
        }

        /**
         * A device drawn on its own gets its marker recorded in both maps; findMarker relies on
         * mDeviceIdMarkers to show or hide it.
         */
        @Override
        protected void onClusterItemRendered(MyClusterItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            mDeviceIdMarkerIds.put(clusterItem.getId(), marker.getId());
            mDeviceIdMarkers.put(clusterItem.getId(), marker);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // render as a cluster only when it holds more than one item
            return cluster.getSize() > 1;
        }
    }


    /*
     ***  CLASSES ***
     ********************************************************************************
     */

    final class CustomTarget implements Target {
        private final Icon mIcon;
        private final Device mItem;
        /**
         * 1-based index of the device in mAllDevices for this pass; equal to mAllItemsCount only
         * for the last device.
         */
        private final int mPosition;
        private final int mAllItemsCount;
        private String mIconType;
        private final ArrayList<Device> mAllDevices;
        private final ArrayList<Integer> mDeviceIds;
        /**
         * The pass's shared item list; this target appends its item here and its id to mDeviceIds
         * at the same index.
         */
        private final ArrayList<MyClusterItem> mMarkers;

        CustomTarget(Device item, Icon icon, int position, int allItemsCount, String iconType, ArrayList<Device> allDevices, ArrayList<Integer> deviceIds, ArrayList<MyClusterItem> myClusterItems) {
            mIcon = icon;
            mItem = item;
            mPosition = position;
            mAllItemsCount = allItemsCount;
            mIconType = iconType;
            mAllDevices = allDevices;
            mDeviceIds = deviceIds;
            mMarkers = myClusterItems;
        }

        /**
         * Scales the downloaded icon to fit the icon's size in pixels while keeping its aspect
         * ratio, rotates it by course unless the type is icon, and appends the new item. Example:
         * a 100 by 50 download with an 80 by 80 px target gives factor min(0.8, 1.6) = 0.8 and an
         * 80 by 40 icon.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            Bitmap result;
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // convert icon size from dp to px
            int widthPx = Utils.dpToPx(MapActivity.this, mIcon.width);
            int heightPx = Utils.dpToPx(MapActivity.this, mIcon.height);
            float x = Math.min((float) widthPx / (float) width, (float) heightPx / (float) height);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (width * x), (int) (height * x), true);

            float course = 0;
            // A missing course leaves 0, so no rotation is applied.
            if (mItem.device_data != null && mItem.device_data.course != null) {
                course = Float.valueOf(mItem.device_data.course);
            }

            if (!mIconType.equalsIgnoreCase("icon")) {
                result = rotateImage(scaled, course);
            } else
                result = scaled;
            MyClusterItem clusterItem = new MyClusterItem();
            clusterItem.setId(mItem.id);
            clusterItem.setPosition(new LatLng(mItem.lat, mItem.lng));
            clusterItem.setTitle(mItem.name);
            clusterItem.setIcon(result);
            clusterItem.setCourse(course);
            clusterItem.setShown(mItem.device_data.active == 1);
            mMarkers.add(clusterItem);
            mDeviceIds.add(mItem.id);

            // Remove this finished target from started targets list
            int positionToRemove = -1;
            // Removes only the first matching id; the loop stops there.
            for (int i = 0; i < mStartedIconDownloadDeviceIds.size(); i++) {
                if (mStartedIconDownloadDeviceIds.get(i) == mItem.id) {
                    positionToRemove = i;
                    break;
                }
            }
            if (positionToRemove != -1)
                mStartedIconDownloadDeviceIds.remove(positionToRemove);


            mMarkersPrepared++;
            // need to reload map only if all or last icon was downloaded
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", mAllItemsCount=" + mAllItemsCount);
            // The last device's target finishes the pass; a target that finishes after that adds
            // its own marker at once.
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            } else if (mHandledMostMarkers) {
                addMarker(clusterItem);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);
            if (mPosition == mAllItemsCount) {
                handlePreparedMarkers(mMarkers, mDeviceIds);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(TAG, "logAllData, mPosition=: " + mPosition + ", \nmAllItemsCount=" + mAllItemsCount + ", \nid=" + mItem.id);
        }
    }

    /**
     * Turns one pass of prepared items into map state: markers, event pins and geofences are
     * redrawn, the camera auto-fits when enabled, each device's cluster item, tail and info-window
     * device are stored by device id, clustering reruns, the drawer updates and the load counts as
     * done, and finally the selected device is followed. myClusterItems and deviceIds are
     * parallel: entry i of each belongs to the same device.
     */
    private void handlePreparedMarkers(ArrayList<MyClusterItem> myClusterItems, ArrayList<Integer> deviceIds) {
        mHandledMostMarkers = true;
        if (mMarkersPrepared != myClusterItems.size()) {
            Log.d(TAG, "handlePreparedMarkers: failed to download all markers!");
        }
        // A pending update flag skips this pass and clears itself, leaving markers as they were
        // and mIsInitialDataLoaded unchanged.
        if (mDataIsBeingUpdated) {
            mDataIsBeingUpdated = false;
            Log.d(TAG, "refresh: mDataIsBeingUpdated=true, skipping refresh");
            return;
        }
        addMarkers(myClusterItems);

        addEventMarkers();

        decomposeGeofenceCoordinates();
        putGeofenceNameMarkers(12);

        // Several items fit all shown items with 50 dp padding, and building the bounds throws
        // when none is shown, which the catch absorbs; a single item is centered at zoom 15 even
        // when hidden.
        if (prefs.isAutoZoomEnabled()) {
            if (myClusterItems.size() > 1) {
                try {
                    ArrayList<MyClusterItem> visibleMarkers = new ArrayList<>();
                    for (int i = 0; i < myClusterItems.size(); i++) {
                        if (myClusterItems.get(i).isShown())
                            visibleMarkers.add(myClusterItems.get(i));
                    }
                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    for (MyClusterItem item : visibleMarkers) {
                        b.include(item.getPosition());
                    }
                    LatLngBounds bounds = b.build();
                    // Change the padding as per needed
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(this, 50));
                    mMap.animateCamera(cu);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (myClusterItems.size() > 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myClusterItems.get(0).getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE));
            }
        }
        Log.d(TAG, "onPostExecute: icons downloaded and added to mMap, total markers: " + myClusterItems.size());

        Device deviceToDisplay;
        MyClusterItem myClusterItem;
        int deviceId;
        for (int i = 0; i < myClusterItems.size(); i++) {
            myClusterItem = myClusterItems.get(i);
            deviceId = deviceIds.get(i);
            // A known device keeps its stored item and only gets the new position and icon.
            if (mDeviceIdClusterItems.containsKey(deviceId)) {
                mDeviceIdClusterItems.get(deviceId).setPosition(new LatLng(myClusterItem.getPosition().latitude, myClusterItem.getPosition().longitude));
                mDeviceIdClusterItems.get(deviceId).setIcon(myClusterItem.getIcon());
            } else {
                if (prefs.isClusteringEnabled())
                    mClusterManager.addItem(myClusterItem);
                mDeviceIdClusterItems.put(deviceId, myClusterItem);
            }
            // The tail is recreated each pass: the old polyline is removed and a new one stored,
            // visible only with tails on and the device shown.
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.visible(prefs.isShowTailsEnabled() && myClusterItem.isShown());
            if (mDeviceIdPolylines.containsKey(deviceId))
                mDeviceIdPolylines.get(deviceId).remove();
            Polyline line = mMap.addPolyline(lineOptions);
            mDeviceIdPolylines.put(deviceId, line);

            deviceToDisplay = null;
            for (Device device : mAllDevices) {
                if (device.id == deviceId) {
                    deviceToDisplay = device;
                }
            }

            mMarkerIdDevices.put(myClusterItem.getId(), deviceToDisplay);
            if (deviceToDisplay != null) {
                List<LatLng> points = new ArrayList<>();
                // Tail points arrive as strings and are parsed as doubles.
                for (TailItem tail : deviceToDisplay.tail) {
                    points.add(new LatLng(Double.valueOf(tail.lat), Double.valueOf(tail.lng)));
                }
                line.setPoints(points);
                line.setWidth(Utils.dpToPx(this, 2));
                // Missing or malformed tail colors fall back to green; only strings accepted by
                // checkColorCode are parsed.
                if (deviceToDisplay.device_data.tail_color == null || deviceToDisplay.device_data.tail_color.isEmpty()) {
                    Log.i(TAG, "EMPTY: " + deviceToDisplay.device_data.tail_color);
                    line.setColor(Color.GREEN);
                } else {
                    if (checkColorCode(deviceToDisplay.device_data.tail_color)) {
                        line.setColor(Color.parseColor(deviceToDisplay.device_data.tail_color));
                    } else {
                        line.setColor(Color.GREEN);
                    }
                }
            } else {
                Log.d(TAG, "handlePreparedMarkers: deviceToDisplay == null");
            }

        }
        if (prefs.isClusteringEnabled())
            mClusterManager.cluster();
        updateLeftDrawer();
        mIsInitialDataLoaded = true;
        Log.d(TAG, "handlePreparedMarkers: not finished targets count:" + mStartedTargets.size());
        for (CustomTarget customTarget : mStartedTargets) {
            Log.d(TAG, "handlePreparedMarkers: device id=" + customTarget.mItem.id);
        }
        Log.d(TAG, "handlePreparedMarkers: not finished to download icons size=" + mStartedIconDownloadDeviceIds.size());
        for (Integer startedDeviceId : mStartedIconDownloadDeviceIds) {
            Log.d(TAG, "handlePreparedMarkers: device id=" + startedDeviceId);
        }

        // Runs last so the camera follows the freshly stored item of the selected device.
        navigateToChangedLocation();
    }

    /**
     * Accepts # followed by 3, 6 or 8 hex digits as the whole string: #00FF00 passes, while 00FF00
     * and #00FF0 fail.
     */
    private boolean checkColorCode(String stColor) {

        Pattern MY_PATTERN = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
        Matcher colorCode = MY_PATTERN.matcher(stColor);

        return colorCode.matches();
    }

    /**
     * Redraws event pins still in the show list and counts one pass for each. Iterating from the
     * end keeps lower indices valid while handleTimesToShow deletes entries. Without clustering
     * each pin gets an event MarkerData tag so clicks reach the event branch of handleMarkerClick;
     * pins need redrawing because addMarkers has just cleared the map or the manager's items.
     */
    private void addEventMarkers() {
        ArrayList<MyClusterItem> eventsToShowList = new ArrayList<>();
        for (int i = mEventIdClusterItems.size() - 1; i >= 0; i--) {
            int eventId = mEventIdClusterItems.keyAt(i);
            if (!handleTimesToShow(eventId))
                eventsToShowList.add(mEventIdClusterItems.valueAt(i));
        }
        if (prefs.isClusteringEnabled()) {
            mClusterManager.addItems(eventsToShowList);
        } else {
            for (MyClusterItem clusterItem : eventsToShowList) {
                Marker m = mMap.addMarker(new MarkerOptions().position(clusterItem.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle()).visible(clusterItem.isShown()));
                // save device id to marker to identify it after click
                MarkerData data = new MarkerData();
                data.setMarkerType(MARKER_TYPE_EVENT);
                data.setObjectId(clusterItem.getEventId());
                m.setTag(data);
                mDeviceIdMarkerIds.put(clusterItem.getId(), m.getId());
                mDeviceIdMarkers.put(clusterItem.getId(), m);
            }
        }
    }

    /**
     * Pushes mGetDevicesItems into the drawer list; the first call builds the menu through
     * setUpMenu and later calls only refresh the data.
     */
    private void updateLeftDrawer() {
        if (objectsAdapter != null) {
            objectsAdapter.setArray(mGetDevicesItems);
            objectsAdapter.notifyDataSetChanged();
        }

        if (!mIsMenuSetUp)
            setUpMenu(mGetDevicesItems);
        else
            updateMenuData(mGetDevicesItems);
    }

    /**
     * Replaces all device markers. With clustering the manager's items are swapped; without it the
     * map is cleared, which also removes tails and geofences, so handlePreparedMarkers redraws
     * them after this call. Each direct marker is tagged with its device id for click handling.
     */
    private void addMarkers(ArrayList<MyClusterItem> myClusterItems) {
        if (prefs.isClusteringEnabled()) {
            mClusterManager.clearItems();
            mClusterManager.addItems(myClusterItems);
        } else {
            mMap.clear();
            for (int i = 0; i < myClusterItems.size(); i++) {
                MyClusterItem clusterItem = myClusterItems.get(i);
                Marker m = mMap.addMarker(new MarkerOptions().position(clusterItem.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle()).visible(clusterItem.isShown()));
                // save device id to marker to identify it after click
                MarkerData data = new MarkerData();
                data.setMarkerType(MARKER_TYPE_DEVICE);
                data.setObjectId(clusterItem.getId());
                m.setTag(data);
                mDeviceIdMarkerIds.put(clusterItem.getId(), m.getId());
                mDeviceIdMarkers.put(clusterItem.getId(), m);
            }
        }
    }

    /**
     * Adds one device marker for an icon that arrived after its pass finished; with clustering the
     * manager is reclustered at once.
     */
    private void addMarker(MyClusterItem clusterItem) {
        if (prefs.isClusteringEnabled()) {
            mClusterManager.addItem(clusterItem);
            mClusterManager.cluster();
        } else {
            Marker m = mMap.addMarker(new MarkerOptions().position(clusterItem.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle()).visible(clusterItem.isShown()));
            // save device id to marker to identify it after click
            MarkerData data = new MarkerData();
            data.setMarkerType(MARKER_TYPE_DEVICE);
            data.setObjectId(clusterItem.getId());
            m.setTag(data);
            mDeviceIdMarkerIds.put(clusterItem.getId(), m.getId());
            mDeviceIdMarkers.put(clusterItem.getId(), m);
        }
    }

    /**
     * Follows the selected device after a refresh while mNavigationItem is MAP and the user has
     * not moved the camera. It zooms to 15 unless the user changed the zoom, in which case only
     * the center moves. Following also closes any open fragment through showContent.
     */
    private void navigateToChangedLocation() {
        if (mNavigationItem.equals(MapActivityHelper.NavigationItem.MAP) && prefs.getSelectedDeviceID() != -1 && !mUserMovedCamera) {
            MyClusterItem clusterItem = mDeviceIdClusterItems.get(prefs.getSelectedDeviceID());
            if (clusterItem != null) {
                showContent();
                if (!mUserChangedZoomLevel) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clusterItem.getPosition(), MAP_CENTER_IN_DEFAULT_DISTANCE), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(
                            clusterItem.getPosition()), MAP_ANIMATION_DURATION_MS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            } else {
                Log.d(TAG, "navigateToChangedLocation: clusterItem == null");
            }
        } else {
            Log.d(TAG, "navigateToChangedLocation: no need to navigate");
        }
    }

    @Override
    public void onEventClick(Event event) {
        prefs.setSelectedDeviceID(-1);
        handleMapControlButtonsState(EVENT_SELECTED);
        drawerLayout.closeDrawer(Gravity.END, true);
        hideDeviceDetailsViews();
        if (event != null && event.latitude != null && event.longitude != null) {
            if (event.address == null && event.latitude != null && event.longitude != null) {
                API.get(MapActivity.this).getGeoAddress(String.valueOf(event.latitude), String.valueOf(event.longitude)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "onResponse: ");
                        if (response.isSuccessful()) {
                            String address = null;
                            try {
                                if (response.body() != null)
                                    address = response.body().string();
                                else {
                                    Log.e(TAG, "onResponse: response.body() == null");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (address != null && event != null)
                                event.address = address;
                            else Log.e(TAG, "onResponse: result=null");
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            Toast.makeText(MapActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        Toast.makeText(MapActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    }
                });

            } else
                Log.d(TAG, "onEventClick: event.address == null");
            addEventMarker(event);
            LatLng newLatLng = new LatLng(event.latitude, event.longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, MAP_CENTER_IN_DEFAULT_DISTANCE));
        } else {
            Toast.makeText(MapActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selects the event and builds a pin item carrying its event id; only an event new to the show
     * list is drawn, and a repeated one just restarts its countdown.
     */
    private void addEventMarker(Event event) {
        Log.d(TAG, "onEventClick: mSelectedEventId=" + mSelectedEventId);
        mSelectedEventId = event.id;
        Bitmap pinIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_icon);
        MyClusterItem clusterItem = new MyClusterItem();
        clusterItem.setPosition(new LatLng(event.latitude, event.longitude));
        clusterItem.setTitle(event.name);
        clusterItem.setIcon(pinIconBitmap);
        clusterItem.setEventId(event.id);
        if (addToEventsToShowList(mSelectedEventId, clusterItem, event)) {
            if (prefs.isClusteringEnabled()) {
                mClusterManager.addItem(clusterItem);
                mClusterManager.cluster();
            } else {
                Marker m = mMap.addMarker(new MarkerOptions().position(clusterItem.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(clusterItem.getIcon())).title(clusterItem.getTitle()).visible(clusterItem.isShown()));
                // save event id to marker to identify it after click
                MarkerData data = new MarkerData();
                data.setMarkerType(MARKER_TYPE_EVENT);
                data.setObjectId(mSelectedEventId);
                m.setTag(data);
                mEventIdClusterItems.put(mSelectedEventId, clusterItem);
            }
        }
    }

    /**
     * Builds the drawer's grouped list once. A group with more than 150 devices opens in a
     * full-screen BulkDevicesFragment on the back stack instead of expanding, while other groups
     * toggle. Returning true stops the list from also toggling the group by itself.
     */
    private void setUpMenu(ArrayList<GetDevicesItem> groupItems) {
        footerLayout.setVisibility(View.VISIBLE);
        llLogoutButtonEmptyListContainer.setVisibility(View.GONE);
        if (objectsAdapter == null)
            objectsAdapter = new ObjectsAdapter(MapActivity.this, groupItems, this);
        else {
            objectsAdapter.setArray(groupItems);
            objectsAdapter.notifyDataSetChanged();
        }
        expandable_list.setAdapter(objectsAdapter);

        // Listview Group click listener
        expandable_list.setOnGroupClickListener((ExpandableListView parent, View v, int groupPosition, final long id) -> {
            int childrenCount = objectsAdapter.getChildrenCount(groupPosition);
            if (childrenCount > 150) {
                ArrayList<Device> devices = groupItems.get(groupPosition).items;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("devicesArray", devices);
                Fragment fFragment = new BulkDevicesFragment();
                lastFragment = fFragment;
                fFragment.setArguments(bundle);
                drawerLayout.closeDrawer(Gravity.START, true);
                fullScreenFragmentContainer.setVisibility(View.VISIBLE);
                fullScreenFragmentContainer.bringToFront();
                getSupportFragmentManager().beginTransaction().add(R.id.full_screen_fragment_container, fFragment).addToBackStack(null).commit();
                return true;
            }
            if (expandable_list.isGroupExpanded(groupPosition)) {
                expandable_list.collapseGroup(groupPosition);
            } else {
                expandable_list.expandGroup(groupPosition);
            }
            return true;
        });
        // Context.getDrawable(int) exists only from API 21, so older devices keep the default
        // divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expandable_list.setChildDivider(getDrawable(R.drawable.child_separator));
        }
        mIsMenuSetUp = true;
    }

    private void updateMenuData(ArrayList<GetDevicesItem> groupItems) {
        if (objectsAdapter != null) {
            objectsAdapter.setArray(groupItems);
            objectsAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "updateMenuData: objectsAdapter == null");
        }
    }

    /**
     * Listens to a remote on-off value and, unless it is "off", shows a dialog with a banner image
     * loaded without caches; tapping the banner opens a web page and the close button dismisses
     * the dialog. The listener stays registered, so each change of the value can show the dialog
     * again.
     */
    private void showCommercialDialog() {
        new Firebase("https://app-config.example/on-off").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                commercialScreenBoolean = dataSnapshot.getValue(String.class);
                Log.i(TAG, "onDataChange: Value: " + commercialScreenBoolean);
                if (!commercialScreenBoolean.equals("off")) {
                    ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(MapActivity.this).inflate(R.layout.commercial_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                    builder.setView(dialogView);
                    ImageView bannerImage = dialogView.findViewById(R.id.image_view_commercial_banner);
                    Picasso.with(MapActivity.this).load("http://203.0.113.10/images/images/splash_image.jpg")
                            .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(bannerImage);
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://203.0.113.10/authentication/create"));
                            startActivity(intent);
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    ((ImageButton) dialogView.findViewById(R.id.button_close_commercial_screen))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.i(TAG, "onCancelled: " + firebaseError.toString());
            }
        });
    }

    /**
     * Has no body; onCreate calls it after the setup steps.
     */
    private void features() {
    }
}
