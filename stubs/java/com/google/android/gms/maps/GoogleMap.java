// Stand-in for Google Play services' GoogleMap (play-services-maps is not served here and needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The map of a SupportMapFragment, without tiles: it keeps the markers, polylines, polygons, camera,
 * map type and listeners it is given. Camera updates apply at once; the camera listeners and the
 * CancelableCallback are then called on the main looper. A tap on the map view hits the marker
 * under it (its click listener, else centre + info window) or else goes to the map click listener.
 * The info window view comes from the InfoWindowAdapter and is shown in the map view.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int DEFAULT_ICON_SIZE = 48;

    private final FrameLayout mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> mMarkers = new LinkedHashMap<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
    private final AtomicReference<Marker> mInfoWindowMarker = new AtomicReference<>();
    private View mInfoWindowView;
    private int mNextMarkerId;
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraMoveStartedListener mOnCameraMoveStartedListener;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    /**
     * Polygon and polyline click listeners are only stored, and onTap never tests shapes, while
     * the library calls these listeners when a clickable shape is tapped.
     */
    private OnPolygonClickListener mOnPolygonClickListener;
    private OnPolylineClickListener mOnPolylineClickListener;

    GoogleMap(FrameLayout view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        MarkerOptions state = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
                .snippet(options.getSnippet()).icon(options.getIcon()).alpha(options.getAlpha())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .infoWindowAnchor(options.getInfoWindowAnchorU(), options.getInfoWindowAnchorV())
                .rotation(options.getRotation()).zIndex(options.getZIndex()).visible(options.isVisible())
                .draggable(options.isDraggable()).flat(options.isFlat());
        Marker marker = new Marker("m" + mNextMarkerId++, state, mMarkers.keySet(), mInfoWindowMarker, this::showInfoWindow);
        mMarkers.put(marker, state);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, mGroundOverlays);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    /** The markers on the map (stand-in only: the real map does not list them). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers.keySet());
    }

    /** The polylines on the map (stand-in only). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** The polygons on the map (stand-in only). */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    public void clear() {
        mInfoWindowMarker.set(null);
        showInfoWindow();
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mGroundOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    /**
     * The duration is ignored and the move is immediate; callback.onFinish is always posted and
     * onCancel is never called, whereas the library calls onCancel when the animation is
     * interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    private void moveCamera(CameraUpdate update, int reason, CancelableCallback callback) {
        CameraPosition next = update.mOperation.apply(mCamera, mView.getWidth(), mView.getHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        mHandler.post(() -> {
            if (mOnCameraMoveStartedListener != null) {
                mOnCameraMoveStartedListener.onCameraMoveStarted(reason);
            }
            if (mOnCameraMoveListener != null) {
                mOnCameraMoveListener.onCameraMove();
            }
            if (callback != null) {
                callback.onFinish();
            }
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        });
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Only the flag is stored; the library throws SecurityException here when the app lacks
     * location permission, and it draws the location layer when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mOnCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mOnPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    /** A tap at view pixel (x, y): the topmost visible marker whose icon holds it is clicked, else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Map.Entry<Marker, MarkerOptions> entry : mMarkers.entrySet()) {
            MarkerOptions state = entry.getValue();
            Bitmap icon = state.getIcon() != null ? state.getIcon().getBitmap() : null;
            int width = icon != null ? icon.getWidth() : DEFAULT_ICON_SIZE;
            int height = icon != null ? icon.getHeight() : DEFAULT_ICON_SIZE;
            Point point = projection.toScreenLocation(state.getPosition());
            float left = point.x - state.getAnchorU() * width;
            float top = point.y - state.getAnchorV() * height;
            // Markers are checked in insertion order and the last match wins, with zIndex and
            // rotation ignored; the library stacks markers by zIndex.
            if (state.isVisible() && x >= left && x <= left + width && y >= top && y <= top + height) {
                hit = entry.getKey();
            }
        }
        if (hit != null) {
            if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(hit)) {
                moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
                hit.showInfoWindow();
            }
            return;
        }
        Marker shown = mInfoWindowMarker.get();
        if (shown != null) {
            shown.hideInfoWindow();
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** Shows the info window of the marker in the info-window slot (none if the slot is empty) above the marker. */
    private void showInfoWindow() {
        mView.removeView(mInfoWindowView);
        mInfoWindowView = null;
        Marker marker = mInfoWindowMarker.get();
        if (marker == null) {
            return;
        }
        View view = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (view == null && mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(mView.getContext());
            text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
            view = text;
        }
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // The adapter's view is added as a live child of the map view, so views inside it can take
        // their own clicks; the library renders the info window as a static image and only reports
        // clicks on the whole window.
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point point = getProjection().toScreenLocation(marker.getPosition());
        view.setTranslationX(point.x - view.getMeasuredWidth() / 2f);
        // The window sits a fixed 48 px above the marker's position whatever its icon or
        // infoWindowAnchor, while the library places it at the infoWindowAnchor, by default the
        // top centre of the icon.
        view.setTranslationY(point.y - view.getMeasuredHeight() - DEFAULT_ICON_SIZE);
        mInfoWindowView = view;
    }

    /** Makes the info window view of a marker. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    /** Told when a camera animation has finished or was cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
