/*
 * Shared helpers for the map tests. openMap must run first: it logs in, builds MapActivity, takes
 * its GoogleMap and waits until the first markers and the right drawer fragment exist, filling the
 * three fields the other helpers read. The action helpers end with a settle, so queued and delayed
 * work has run before the caller asserts.
 */
package com.aldevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Opens the map logged in to the stand-in server, as the app's start does. */
abstract class MapTestBase extends ServerTestBase {

    /**
     * These fields are null until openMap; settle checks map for null so it also works before
     * that.
     */
    ActivityController<MapActivity> controller;
    MapActivity map;
    GoogleMap googleMap;

    /** waitFor, letting time pass (Picasso's batches, the right drawer's delay) and the drawers slide. */
    void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll advances the main looper clock by 200 ms, so delayed posts run.
            // computeScroll steps the drawer's slide so that its open state can change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (map != null)
                map.findViewById(R.id.drawerLayout).computeScroll();
            return condition.getAsBoolean();
        });
    }

    void openMap() throws Exception {
        logIn();
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        map = controller.get();
        googleMap = mapOf(map, R.id.map);
        // Two device markers and the right drawer fragment show that both the first device
        // response and the drawer setup have finished.
        settle(() -> eachOnce("Truck 1", "Car 1") && map.getSupportFragmentManager().findFragmentById(R.id.right_drawer) != null);
    }

    void click(int id) {
        map.findViewById(id).performClick();
        // An always-true condition gives one round of idle time and drawer scrolling.
        settle(() -> true);
    }

    View row(int group, int child) {
        ExpandableListView list = map.findViewById(R.id.expandable_list);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    boolean visible(int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    List<Marker> markers(String title) {
        // Objects.equals lets a null title select the markers that have no title.
        return googleMap.getMarkers().stream().filter(m -> Objects.equals(title, m.getTitle())).collect(Collectors.toList());
    }

    boolean eachOnce(String... titles) {
        // Exactly one per title: both zero and duplicates fail.
        return Arrays.stream(titles).allMatch(t -> markers(t).size() == 1);
    }

    /** Taps the map view on the marker's icon. */
    void tap(String title) {
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        Point p = googleMap.getProjection().toScreenLocation(markers(title).get(0).getPosition());
        // An up event 5 px above the marker's screen point, so it falls on the icon drawn above
        // the anchor.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        settle(() -> true);
    }
}
