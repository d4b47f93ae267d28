/*
 * Drives the history feature under Robolectric against the server's seeded history for yesterday.
 * openSearch logs in, builds the map screen, clicks the History tile and builds the search from
 * the intent it started. searchYesterday picks yesterday and presses Show, and openDetail builds
 * the detail from the resulting intent. The detail swaps fragments in one container through its
 * bottom navigation, so view, show and text look at whichever fragment is there at the time of the
 * call.
 */
package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.history.search.HistorySearch;
import com.aldevio.android.models.DashboardItem;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/** History search from the dashboard, and the detail's map, route list, history log and graph. */
public class HistoryTest extends ServerTestBase {

    private static HistorySearch openSearch(boolean loaded) throws Exception {
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        GridView grid = map.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++)
            if (((DashboardItem) grid.getItemAtPosition(i)).titleResId == R.string.history)
                grid.performItemClick(null, i, i);
        Intent intent = startedActivity(map, HistorySearch.class);
        if (!loaded) // created, the account's devices not arrived yet
            return Robolectric.buildActivity(HistorySearch.class, intent).create().get();
        HistorySearch search = Robolectric.buildActivity(HistorySearch.class, intent).setup().get();
        // A loaded search is one whose device spinner has items, so Show has a device to send.
        waitFor(() -> ((Spinner) search.findViewById(R.id.spDevice)).getCount() > 0);
        return search;
    }

    /** Yesterday (the seed's day) of the first device, opened as the search opens it. */
    private static Intent searchYesterday() throws Exception {
        HistorySearch search = openSearch(true);
        search.findViewById(R.id.btnYesterday).performClick();
        search.findViewById(R.id.btnShow).performClick();
        // Returns the intent the search started for the detail, so a test can inspect its extras
        // without building the screen.
        return startedActivity(search, HistoryDetail.class);
    }

    private static HistoryDetail openDetail() throws Exception {
        HistoryDetail detail = Robolectric.buildActivity(HistoryDetail.class, searchYesterday()).setup().get();
        // Waits until the container holds a fragment with a created view.
        waitFor(() -> view(detail) != null);
        return detail;
    }

    private static View view(HistoryDetail detail) {
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.history_fragment_container);
        // Null while the container is empty or its fragment has no view yet.
        return fragment == null ? null : fragment.getView();
    }

    private static <T extends View> T show(HistoryDetail detail, int navigationId, int viewId) {
        detail.findViewById(navigationId).performClick();
        // Waits for the target view id rather than for any view, because right after the click the
        // container may still hold the previous fragment.
        waitFor(() -> view(detail) != null && view(detail).findViewById(viewId) != null);
        return view(detail).findViewById(viewId);
    }

    private static String text(HistoryDetail detail, int id) {
        return ((TextView) view(detail).findViewById(id)).getText().toString();
    }

    /** The history map once its route is drawn (the fragment draws it 500 ms after its map is ready). */
    private static GoogleMap historyMap(HistoryDetail detail) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.history_fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        // Each poll advances the main looper's clock by 100 ms, so delayed drawing runs; the map
        // is returned once at least one polyline exists.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return map.get() != null && !map.get().getPolylines().isEmpty();
        });
        return map.get();
    }

    @Test
    public void searchOpensTheDetailForTheChosenDeviceAndPeriod() throws Exception {
        Intent detail = searchYesterday();
        // Yesterday in the default time zone, formatted the way the extras carry dates.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime());
        // The first device, id 1, over the whole day from 00:00 to 23:59.
        assertEquals(1, detail.getIntExtra(DetailPresenter.EXTRA_DEVICE_ID, -1));
        assertEquals("[" + day + ", 00:00, " + day + ", 23:59]", java.util.Arrays.toString(new String[]{
                detail.getStringExtra(DetailPresenter.EXTRA_FROM_DATE), detail.getStringExtra(DetailPresenter.EXTRA_FROM_TIME),
                detail.getStringExtra(DetailPresenter.EXTRA_TO_DATE), detail.getStringExtra(DetailPresenter.EXTRA_TO_TIME)}));
    }

    @Test
    public void searchRefusesNoDeviceAndAPeriodEndingBeforeItStarts() throws Exception {
        HistorySearch loading = openSearch(false);
        loading.findViewById(R.id.btnShow).performClick();
        // With only create() run, no device is chosen yet, so Show must refuse with a toast.
        assertEquals(loading.getString(R.string.history_no_device), ShadowToast.getTextOfLatestToast());

        HistorySearch search = openSearch(true);
        while (shadowOf(search).getNextStartedActivity() != null) ; // the map's own starts
        search.findViewById(R.id.tvToDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January, which matches the text checked
        // below.
        dialog.updateDate(2020, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the dialog's result to the To field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-01-01", ((TextView) search.findViewById(R.id.tvToDate)).getText().toString());
        search.findViewById(R.id.btnShow).performClick();
        // The test expects the new end, earlier than the period's start, to be refused, with no
        // activity started.
        assertEquals(search.getString(R.string.history_wrong_period), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void mapShowsTheRouteAndTheStopMarkers() throws Exception {
        GoogleMap map = historyMap(openDetail());
        waitFor(() -> map.getMarkers().size() == 4); // start, two stops, end
        TreeSet<String> markers = new TreeSet<>();
        for (Marker marker : map.getMarkers())
            markers.add(String.format(Locale.US, "%.4f,%.4f", marker.getPosition().latitude, marker.getPosition().longitude));
        assertEquals("[54.6700,25.2400, 54.6860,25.2875, 54.7105,25.2630]", markers.toString());
    }

    @Test
    public void routeListTapShowsTheItemOnTheMap() throws Exception {
        HistoryDetail detail = openDetail();
        ListView route = show(detail, R.id.navigation_route, R.id.lvHistoryRoute);
        assertEquals(7, route.getCount());
        // The row view is built straight from the adapter so its status text can be read.
        View row = route.getAdapter().getView(1, null, route);
        assertEquals("Driving", ((TextView) row.findViewById(R.id.tvHistoryStatus)).getText().toString());

        route.performItemClick(null, 1, 1);
        // Clicking a route item switches to the map fragment, so the wait ends once the list is
        // gone.
        waitFor(() -> view(detail).findViewById(R.id.lvHistoryRoute) == null);
        GoogleMap map = historyMap(detail);
        assertTrue(((BottomNavigationView) detail.findViewById(R.id.navigation)).getMenu().findItem(R.id.navigation_map).isChecked());
        assertEquals(2, map.getPolylines().size()); // the item's own line over the route
        assertEquals(9, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void historyLogShowsTheSummaryAndTheItems() throws Exception {
        HistoryDetail detail = openDetail();
        ListView log = show(detail, R.id.navigation_history_log, R.id.lvHistoryLog);
        assertEquals(7, log.getCount());
        // Summary fields of the log fragment: 80 min moving plus 190 min stopped makes 270 min.
        assertEquals("11.44 km", text(detail, R.id.tvDistanceSum));
        assertEquals("1h 20min 0s", text(detail, R.id.tvMoveDuration));
        assertEquals("3h 10min 0s", text(detail, R.id.tvStopDuration));
    }

    @Test
    public void graphShowsTheChosenSensorAndZooms() throws Exception {
        HistoryDetail detail = openDetail();
        LineChart chart = show(detail, R.id.navigation_graph, R.id.chart);
        waitFor(() -> chart.getData() != null);
        // Speed is the sensor drawn first; the distance summary is the same one the log shows.
        assertEquals("Speed", chart.getData().getDataSets().get(0).getLabel());
        assertEquals("11.44 km", text(detail, R.id.tvDistanceSum));

        Spinner sensors = view(detail).findViewById(R.id.dataSpinner);
        assertEquals(2, sensors.getCount());
        // Choosing the second sensor redraws the chart with that sensor's data, whose first value
        // is 48.
        sensors.setSelection(1);
        waitFor(() -> "Fuel tank".equals(chart.getData().getDataSets().get(0).getLabel()));
        assertEquals(48.0f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);

        // Zooming in must change the drawn pixels, and zooming out must restore exactly the first
        // image.
        Bitmap before = draw(chart);
        view(detail).findViewById(R.id.graph_zoom_in).performClick();
        assertFalse(before.sameAs(draw(chart)));
        view(detail).findViewById(R.id.graph_zoom_out).performClick();
        assertTrue(before.sameAs(draw(chart)));
    }

    private static Bitmap draw(View chart) {
        // A fixed 400×200 size gives each render the same non-zero bounds, so sameAs can compare
        // the bitmaps pixel by pixel.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }
}
