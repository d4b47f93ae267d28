/*
 * Abstract base activity for the map screen. onCreate takes the shared preferences from
 * MainApplication, inflates activity_map and binds its views, and every helper here relies on that
 * having run. Subclasses supply the ClusterManager click callbacks and shouldShownDeviceSensors.
 * The helpers tint the navigation icons, show or hide the device detail views, turn a drawable
 * into a tinted bitmap, and upload the Firebase push token once an API key is stored.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.models.MyClusterItem;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.clustering.ClusterManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four ClusterManager listener interfaces are declared here, but their callbacks are left to
 * concrete subclasses.
 */
public abstract class MarkerClustering extends BaseActivity implements
        ClusterManager.OnClusterClickListener<MyClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MyClusterItem>,
        ClusterManager.OnClusterItemClickListener<MyClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MyClusterItem> {

    private static final String TAG = MarkerClustering.class.getSimpleName();

    /**
     * Set in onCreate from MainApplication's shared instance and null before that.
     */
    protected MyPreferenceManager prefs;
    /**
     * Starts as MAP and is replaced by changeNavigationIcon.
     */
    protected MapActivityHelper.NavigationItem mNavigationItem = MapActivityHelper.NavigationItem.MAP;

    /**
     * Filled in by ButterKnife.bind in onCreate, so the show and hide helpers must not run before
     * it.
     */
    @BindView(R.id.rvDeviceSensors)
    protected RecyclerView rvDeviceSensors;

    /**
     * Asked again each time showDeviceDetailsViews runs.
     */
    protected abstract boolean shouldShownDeviceSensors();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs MainApplication.onCreate to have run, otherwise get() returns null here.
        prefs = MainApplication.get().getPrefManager();
        setContentView(R.layout.activity_map);
        // This must come after setContentView, because binding looks up rvDeviceSensors in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    /** Stores the item and highlights its icon in the sliding navigation. */
    protected void changeNavigationIcon(MapActivityHelper.NavigationItem item) {
        mNavigationItem = item;
        // Each call passes true only for its own item, so exactly one of the four icons is tinted
        // primary and the rest grey2; for example, HISTORY highlights only
        // historyNavigationButton.
        tintNavigationIcon(R.id.mapNavigationButton, item == MapActivityHelper.NavigationItem.MAP);
        tintNavigationIcon(R.id.objectDetailsNavigationButton, item == MapActivityHelper.NavigationItem.OBJECT_DETAILS);
        tintNavigationIcon(R.id.historyNavigationButton, item == MapActivityHelper.NavigationItem.HISTORY);
        tintNavigationIcon(R.id.notificationsNavigationButton, item == MapActivityHelper.NavigationItem.NOTIFICATIONS);
    }

    private void tintNavigationIcon(int viewId, boolean selected) {
        // This needs the current layout to contain the id, otherwise icon is null.
        ImageView icon = findViewById(viewId);
        icon.setColorFilter(ContextCompat.getColor(this, selected ? R.color.primary : R.color.grey2));
    }

    protected void showDeviceDetailsViews() {
        findViewById(R.id.sldidingNavigation).setVisibility(View.VISIBLE);
        // This call only ever shows the list. When the subclass returns false, the list keeps
        // whatever visibility it already had.
        if (shouldShownDeviceSensors())
            rvDeviceSensors.setVisibility(View.VISIBLE);
    }

    protected void hideDeviceDetailsViews() {
        findViewById(R.id.sldidingNavigation).setVisibility(View.GONE);
        // This hides the list no matter what shouldShownDeviceSensors returns.
        rvDeviceSensors.setVisibility(View.GONE);
    }

    /** A tinted bitmap of a (vector) drawable, null on failure. */
    protected Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId, @ColorInt int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (drawable == null)
            return null;
        // mutate keeps the tint from changing the drawable that other users of the same resource
        // share, and wrap makes setTint work through DrawableCompat.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        // The bitmap takes the drawable's intrinsic size, which must be positive for createBitmap;
        // vector drawables declare a width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Sends the push token to the server once the user is logged in. */
    protected void sendFCMTokenToServer() {
        // getAPIKey turns a stored empty key into null, so nothing is sent while no one is logged
        // in.
        String apiKey = prefs.getAPIKey();
        if (apiKey == null)
            return;
        // The token is fetched asynchronously. The upload happens only in the success listener,
        // and nothing runs if the lookup fails.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String token = instanceIdResult.getToken();
            // The token is stored before the request, so prefs holds the latest token even when
            // the upload fails.
            prefs.setFCMToken(token);
            // This sends the app language from R.string.lang, not the language the user chose,
            // which LanguageHelper.getUserLanguage returns.
            API.get(this).refreshFCMToken(apiKey, LanguageHelper.getLanguage(this), token).enqueue(new Callback<RefreshFCMTokenResult>() {
                @Override
                public void onResponse(Call<RefreshFCMTokenResult> call, Response<RefreshFCMTokenResult> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "sendFCMTokenToServer: success " + response.body());
                        // Only a successful response clears the refreshed flag; after an HTTP
                        // error it is left as it was.
                        prefs.setIsFCMTokenRefreshed(false);
                    } else {
                        Log.e(TAG, "sendFCMTokenToServer: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<RefreshFCMTokenResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    // A failure with no HTTP response shows a toast, while HTTP error codes above
                    // are only logged.
                    Toast.makeText(MarkerClustering.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
