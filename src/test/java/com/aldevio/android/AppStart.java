/*
 * Walks through the app's start as a user would, under Robolectric, and prints what it shows
 * without asserting anything. The launcher intent starts a map screen, which finishes and starts
 * the login screen. The login form is filled with the test server's address and a seed account,
 * then submitted. Its finish starts a second map screen, whose drawer groups, devices and markers
 * are printed once enough markers are drawn.
 */
package com.aldevio.android;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.models.Device;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the launcher activity as the system would, against the
 * tracking server stand-in, logs in through the login screen with the seed account and prints
 * what the map shows. Not part of the test suite (run it with -Dtest=AppStart).
 */
public class AppStart extends ServerTestBase {

    @Test
    public void start() {
        // getLaunchIntentForPackage gives the MAIN action and LAUNCHER category, as a launch from
        // the home screen would.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MapActivity first = Robolectric.buildActivity(MapActivity.class, launch).setup().get();
        waitFor(first::isFinishing);
        // Built from the intent the finishing map screen started, not from a fresh one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedActivity(first, LoginActivity.class)).setup().get();
        System.out.println("Login screen: server address, e-mail, password. Typing " + server.baseUrl() + ", demo@example.com, demo123");
        ((EditText) login.findViewById(R.id.etServer)).setText(server.baseUrl());
        ((EditText) login.findViewById(R.id.etEmail)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);

        MapActivity map = Robolectric.buildActivity(MapActivity.class, startedActivity(login, MapActivity.class)).setup().get();
        GoogleMap googleMap = mapOf(map, R.id.map);
        waitFor(() -> googleMap.getMarkers().size() >= 7);
        System.out.println("Map screen. Devices in the left drawer:");
        ExpandableListAdapter groups = ((ExpandableListView) map.findViewById(R.id.expandable_list)).getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            // Groups are GetDevicesItem objects and children are Device objects, as the casts
            // require.
            System.out.println("  group " + ((GetDevicesItem) groups.getGroup(g)).title);
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                Device device = (Device) groups.getChild(g, c);
                System.out.println("    " + device.name + " at " + device.lat + ", " + device.lng + ", " + device.time);
            }
        }
        System.out.println("Markers on the map:");
        for (Marker marker : googleMap.getMarkers())
            System.out.println("  " + marker.getTitle() + " at " + marker.getPosition());
    }
}
