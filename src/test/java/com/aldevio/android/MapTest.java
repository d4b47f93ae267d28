/*
 * Exercises the map screen end to end against the local tracking server. Each test first calls
 * openMap from MapTestBase, then drives views by id and reads the resulting GoogleMap state
 * (markers, polylines, polygons, camera). Server data only changes through the server's own hooks,
 * moveOnNextRefresh and added devices. Every step that triggers network or delayed work is
 * followed by settle, so assertions see the state after the responses have been applied.
 */
package com.aldevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The map and its refresh, the left drawer, the settings sheet, the controls and the info window. */
public class MapTest extends MapTestBase {

    /**
     * The five device titles of the seed account. eachOnce(DEVICES) requires exactly one marker
     * per title, so a refresh or cluster toggle that leaves a duplicate or drops a device fails
     * it.
     */
    private static final String[] DEVICES = {"Truck 1", "Truck 2", "Delivery van", "Car 1", "Car 2"};

    /**
     * Passes when no marker with this title is visible, and also when there is no such marker at
     * all, because noneMatch on an empty stream is true; a null title tests the untitled markers.
     */
    private boolean hidden(String title) {
        return markers(title).stream().noneMatch(Marker::isVisible);
    }

    /**
     * The visibility checkbox of a child row, taken from the view the adapter builds through row,
     * so clicking it runs the listener the adapter binds to that row.
     */
    private CheckBox deviceBox(int group, int child) {
        return row(group, child).findViewById(R.id.cbDeviceVisible);
    }

    @Test
    public void devicesTailsGeofencesAndTheRefreshMovingADevice() throws Exception {
        openMap();
        // The first permission the map asks for on opening must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(eachOnce(DEVICES));
        // Two polygons, two markers without a title, and one visible polyline of five points,
        // besides the five titled device markers.
        assertEquals(2, googleMap.getPolygons().size());
        assertEquals(2, markers(null).size());
        assertTrue(googleMap.getPolylines().stream().anyMatch(l -> l.getPoints().size() == 5 && l.isVisible()));

        // The position is captured before the refresh, so settle can poll until the next response
        // has moved the marker; eachOnce afterwards checks the move updated the marker instead of
        // adding a second one.
        LatLng before = markers("Truck 1").get(0).getPosition();
        server.moveOnNextRefresh();
        map.refresh();
        settle(() -> !markers("Truck 1").get(0).getPosition().equals(before));
        assertTrue(eachOnce(DEVICES));
    }

    @Test
    public void clusteredRefreshReplacesTheTailsAndGeofences() throws Exception {
        openMap();
        // The camera is brought in to zoom 18 before clustering is switched on, and the test then
        // expects each device as its own titled marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.69, 25.27), 18));
        click(R.id.tsEnableClustering);
        settle(() -> eachOnce(DEVICES));
        // The tails are snapshotted as point lists, and the wait lasts until some polyline shows a
        // list not seen before. The equal count afterwards shows the refresh replaced the tails
        // rather than adding to them.
        List<List<LatLng>> tails = googleMap.getPolylines().stream().map(Polyline::getPoints).collect(Collectors.toList());
        server.moveOnNextRefresh();
        map.refresh();
        settle(() -> googleMap.getPolylines().stream().anyMatch(l -> !tails.contains(l.getPoints())));
        assertEquals(tails.size(), googleMap.getPolylines().size());
        assertEquals(2, googleMap.getPolygons().size());
        assertEquals(2, markers(null).size());
    }

    @Test
    public void leftDrawerSortsExpandsHidesShowsAndSelects() throws Exception {
        openMap();
        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        click(R.id.openDrawerButton);
        settle(() -> drawer.isDrawerOpen(Gravity.START));
        // The dashboard grid in the drawer holds seven entries.
        assertEquals(7, ((GridView) map.findViewById(R.id.gridview)).getAdapter().getCount());
        ExpandableListView list = map.findViewById(R.id.expandable_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Each press of the sort button flips the order: the first puts Cars first, the second
        // puts Trucks first again.
        click(R.id.sortByABCButton);
        assertEquals("Cars", ((GetDevicesItem) groups.getGroup(0)).title);
        click(R.id.sortByABCButton);
        assertEquals("Trucks", ((GetDevicesItem) groups.getGroup(0)).title);
        // With group 0 collapsed, flat position 1 is group 1's header, so the same click first
        // expands it and then collapses it.
        list.performItemClick(null, 1, 1);
        assertTrue(list.isGroupExpanded(1));
        list.performItemClick(null, 1, 1);
        assertFalse(list.isGroupExpanded(1));

        // Group 1 is Cars after the second sort. Its checkbox hides both cars, and a second click
        // restores them before the single-device check.
        CheckBox cars = groups.getGroupView(1, false, null, list).findViewById(R.id.cbGroupVisible);
        cars.performClick();
        assertTrue(hidden("Car 1") && hidden("Car 2"));
        cars.performClick();
        // Child 0 of group 0 is Truck 1. Unticking it hides only that device, while Car 2 stays
        // visible.
        deviceBox(0, 0).performClick();
        assertTrue(hidden("Truck 1") && !hidden("Car 2"));
        deviceBox(0, 0).performClick();
        assertFalse(hidden("Truck 1"));

        // Row (0, 1) is Truck 2. Selecting it closes the drawer, shows the sliding panel, centres
        // the camera on its marker and lists its four sensors.
        row(0, 1).performClick();
        settle(() -> !drawer.isDrawerOpen(Gravity.START));
        assertTrue(visible(R.id.sldidingNavigation));
        assertEquals(markers("Truck 2").get(0).getPosition(), googleMap.getCameraPosition().target);
        assertTrue(visible(R.id.rvDeviceSensors));
        assertEquals(4, map.<RecyclerView>findViewById(R.id.rvDeviceSensors).getAdapter().getItemCount());
    }

    @Test
    public void settingsSheetMapTypeLayersMyLocationClustering() throws Exception {
        // The permission is granted but GPS is off, which is the case where switching on My
        // location must bring up a dialog.
        shadowOf(MainApplication.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMap();
        MyPreferenceManager prefs = MainApplication.get().getPrefManager();
        click(R.id.ivShowMapSettings);
        // The settings button fully expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(map.findViewById(R.id.nestedScrollView_container)).getState());
        click(R.id.rlMapTypeSatelliteContainer);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        // The chosen map type's label takes the primary colour.
        assertEquals(ContextCompat.getColor(map, R.color.primary), ((TextView) map.findViewById(R.id.tvMapTypeSatellite)).getCurrentTextColor());

        // With tails and geofences off, every polyline, every polygon and every untitled marker
        // must be hidden.
        click(R.id.tsShowTails);
        click(R.id.tsShowGeofences);
        assertTrue(googleMap.getPolylines().stream().noneMatch(l -> l.isVisible()) && hidden(null)
                && googleMap.getPolygons().stream().noneMatch(p -> p.isVisible()));
        click(R.id.tsShowSensors);
        // These two switches only change stored preferences: sensors end off and auto zoom on, and
        // auto zoom is switched back afterwards.
        click(R.id.tsEnableAutoZoom);
        assertTrue(!prefs.isShowSensorsEnabled() && prefs.isAutoZoomEnabled());
        click(R.id.tsShowMyLocation);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.tsEnableAutoZoom);

        // At zoom 18 with clustering on, unticking Truck 2 hides it. Ticking it again must bring
        // back exactly one visible Truck 2 marker, and clustering off must still leave every
        // device once.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.69, 25.27), 18));
        click(R.id.tsEnableClustering);
        settle(() -> eachOnce(DEVICES));
        deviceBox(0, 1).performClick();
        settle(() -> hidden("Truck 2"));
        deviceBox(0, 1).performClick();
        settle(() -> eachOnce("Truck 2") && !hidden("Truck 2"));
        click(R.id.tsEnableClustering);
        settle(() -> eachOnce(DEVICES));
    }

    @Test
    public void zoomOutCentreInAndTheDeviceInfoWindow() throws Exception {
        openMap();
        LatLng car2 = markers("Car 2").get(0).getPosition();
        // The camera is set to zoom 15 on Car 2 so that tap lands on its icon, which opens the
        // info window with its name and speed.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car2, 15));
        tap("Car 2");
        assertEquals("Car 2", text(R.id.device_name));
        assertEquals("57 kph", text(R.id.speed));

        // Zoom out sets zoom 2, and centre in goes back to zoom 15 on the selected device's
        // position.
        click(R.id.ivZoomOut);
        assertEquals(2f, googleMap.getCameraPosition().zoom, 0);
        click(R.id.ivCenterIn);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0);
        assertEquals(car2, googleMap.getCameraPosition().target);
    }

    @Test
    public void groupOfMoreThan150OpensTheSearchableBulkList() throws Exception {
        // Each added device gets a distinct identifier by appending 1000 + i. The 148 additions
        // bring group 0 to 151 entries, past 150, so clicking the group opens the searchable list
        // instead of expanding it.
        logIn();
        for (int i = 1; i <= 148; i++)
            API.get(context()).addDevice(MainApplication.get().getPrefManager().getAPIKey(), "en", "Bulk " + i, "35609108010" + (1000 + i)).execute();
        openMap();
        ((ExpandableListView) map.findViewById(R.id.expandable_list)).performItemClick(null, 0, 0);
        settle(() -> map.findViewById(R.id.search_view) != null);
        RecyclerView list = map.findViewById(R.id.recyclerView);
        assertEquals(151, list.getAdapter().getItemCount());
        ((SearchView) map.findViewById(R.id.search_view)).setQuery("bulk 12", false);
        // "bulk 12" matches Bulk 12 and Bulk 120 to 129 regardless of case, which makes 11 rows.
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
