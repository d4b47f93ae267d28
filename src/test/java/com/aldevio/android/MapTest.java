package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J3-J6: the map's devices and refresh, the left drawer, the settings sheet, the controls and info windows. */
public class MapTest extends MapTestBase {

    private static final String[] DEVICES = {"Truck 1", "Truck 2", "Delivery van", "Car 1", "Car 2"};

    private void click(int id) {
        map.findViewById(id).performClick();
        settle(() -> true);
    }

    private boolean shown(String title) {
        return markers(title).stream().allMatch(Marker::isVisible);
    }

    @Test
    public void devicesTailsAndGeofencesAreDrawnAndTheRefreshMovesAMovedDevice() throws Exception {
        openMap();
        for (String name : DEVICES)
            assertEquals(name, 1, markers(name).size());
        assertEquals(2, googleMap.getPolygons().size());
        assertEquals(2, markers(null).size());
        assertTrue(googleMap.getPolylines().stream().anyMatch(l -> l.getPoints().size() == 5 && l.isVisible()));

        LatLng before = marker("Truck 1").getPosition();
        server.moveOnNextRefresh();
        map.refresh();
        settle(() -> !marker("Truck 1").getPosition().equals(before));
        for (String name : DEVICES)
            assertEquals(name, 1, markers(name).size());
    }

    @Test
    public void leftDrawerSortsExpandsHidesAndSelectsDevices() throws Exception {
        openMap();
        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        click(R.id.openDrawerButton);
        settle(() -> drawer.isDrawerOpen(Gravity.START));
        assertEquals(7, ((GridView) map.findViewById(R.id.gridview)).getAdapter().getCount());
        ExpandableListView list = map.findViewById(R.id.expandable_list);
        ObjectsAdapter groups = (ObjectsAdapter) list.getExpandableListAdapter();
        click(R.id.sortByABCButton);
        assertEquals("Cars", groups.getGroup(0).title);
        click(R.id.sortByABCButton);
        assertEquals("Trucks", groups.getGroup(0).title);
        list.performItemClick(null, 1, 1);
        assertTrue(list.isGroupExpanded(1));
        list.performItemClick(null, 1, 1);
        assertFalse(list.isGroupExpanded(1));

        CheckBox cars = groups.getGroupView(1, false, null, list).findViewById(R.id.cbGroupVisible);
        cars.performClick();
        assertFalse(markers("Car 1").get(0).isVisible() || markers("Car 2").get(0).isVisible());
        cars.performClick();
        assertTrue(shown("Car 1") && shown("Car 2"));
        CheckBox truck1 = groups.getChildView(0, 0, false, null, list).findViewById(R.id.cbDeviceVisible);
        truck1.performClick();
        assertTrue(markers("Truck 1").stream().noneMatch(Marker::isVisible));
        truck1.performClick();
        assertTrue(shown("Truck 1"));

        groups.getChildView(0, 1, false, null, list).performClick();
        settle(() -> !drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, map.findViewById(R.id.sldidingNavigation).getVisibility());
        assertEquals(marker("Truck 2").getPosition(), googleMap.getCameraPosition().target);
        RecyclerView sensors = map.findViewById(R.id.rvDeviceSensors);
        assertEquals(View.VISIBLE, sensors.getVisibility());
        assertEquals(4, sensors.getAdapter().getItemCount());
    }

    @Test
    public void settingsSheetSetsMapTypeLayersMyLocationAndClustering() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMap();
        click(R.id.ivShowMapSettings);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(map.findViewById(R.id.nestedScrollView_container)).getState());
        click(R.id.rlMapTypeSatelliteContainer);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertEquals(ContextCompat.getColor(map, R.color.primary), ((TextView) map.findViewById(R.id.tvMapTypeSatellite)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(map, R.color.grey2), ((TextView) map.findViewById(R.id.tvMapTypeNormal)).getCurrentTextColor());

        click(R.id.tsShowTails);
        assertTrue(googleMap.getPolylines().stream().noneMatch(Polyline::isVisible));
        click(R.id.tsShowGeofences);
        assertTrue(googleMap.getPolygons().stream().noneMatch(p -> p.isVisible()) && markers(null).stream().noneMatch(Marker::isVisible));
        click(R.id.tsShowSensors);
        click(R.id.tsEnableAutoZoom);
        assertFalse(MainApplication.get().getPrefManager().isShowSensorsEnabled());
        assertTrue(MainApplication.get().getPrefManager().isAutoZoomEnabled());
        click(R.id.tsShowMyLocation);
        assertEquals(map.getString(R.string.gps_disabled_description), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        click(R.id.tsEnableAutoZoom);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.69, 25.27), 18));
        click(R.id.tsEnableClustering);
        settle(() -> java.util.Arrays.stream(DEVICES).allMatch(name -> markers(name).size() == 1));
        click(R.id.tsEnableClustering);
        settle(() -> java.util.Arrays.stream(DEVICES).allMatch(name -> markers(name).size() == 1));
    }

    @Test
    public void zoomOutCentreInAndTheDeviceInfoWindow() throws Exception {
        openMap();
        Marker car2 = marker("Car 2");
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car2.getPosition(), 15));
        tap(car2);
        assertEquals("Car 2", ((TextView) map.findViewById(R.id.device_name)).getText().toString());
        assertEquals("57 kph", ((TextView) map.findViewById(R.id.speed)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.sldidingNavigation).getVisibility());

        click(R.id.ivZoomOut);
        assertEquals(2f, googleMap.getCameraPosition().zoom, 0);
        click(R.id.ivCenterIn);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0);
        assertEquals(car2.getPosition(), googleMap.getCameraPosition().target);
    }
}
