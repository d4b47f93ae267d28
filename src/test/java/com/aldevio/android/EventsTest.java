package com.aldevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldevio.android.api.API;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.NotificationsMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Recent events and the badge, the selected device's panel, the Events screen. */
public class EventsTest extends MapTestBase {

    /**
     * Title of the first event in the seed's recent list.
     */
    private static final String FIRST = "Overspeed (92 kph)";

    private void clickFirstEvent(RecyclerView list) {
        // Waits for all ten events and a laid-out first row before clicking it.
        settle(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An always-true condition: this only lets the work the click posted run.
        settle(() -> true);
    }

    @Test
    public void recentEventsShowATappedEventOnTheMapAndTheBadgeCounts() throws Exception {
        openMap();
        // One push message through the messaging service must light the badge and raise the stored
        // count to exactly 1.
        Robolectric.buildService(NotificationsMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        settle(() -> visible(R.id.badge));
        assertEquals(1, MainApplication.get().getPrefManager().getKeyNotificationsCount());

        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        click(R.id.notifications);
        settle(() -> drawer.isDrawerOpen(Gravity.END));
        // Opening the events drawer clears the badge.
        assertFalse(visible(R.id.badge));
        clickFirstEvent(map.findViewById(R.id.rvList));
        // The tap closes the drawer and shows the event as exactly one marker.
        settle(() -> !drawer.isDrawerOpen(Gravity.END) && eachOnce(FIRST));
        settle(() -> {
            // Tapped again on each round until the address loads, since an early tap can land
            // before the marker takes clicks.
            tap(FIRST);
            return !text(R.id.textView_address_value).isEmpty();
        });
        assertEquals("Truck 1", text(R.id.textView_device_name));

        // After a refresh there must still be one event marker, not a second, with its window
        // closed. A tap must still select the device.
        map.refresh();
        settle(() -> eachOnce(FIRST) && !markers(FIRST).get(0).isInfoWindowShown());
        tap(FIRST);
        assertEquals("Truck 1", text(R.id.textView_device_name));
    }

    @Test
    public void recentEventsFailedAndNoDataStatesAndPullToRefresh() throws Exception {
        openMap();
        DataSaver data = DataSaver.getInstance(map);
        // Nothing listens on port 1 of loopback, so the load fails at once with the failed state
        // and the network toast.
        data.save("server_base", "http://127.0.0.1:1/");
        click(R.id.notifications);
        settle(() -> visible(R.id.tvFailedToDownloadData));
        assertEquals(map.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());

        data.save("server_base", server.baseUrl());
        // Switches to another account, whose list must come back empty and show the no-data text.
        data.save("api_key", API.get(map).login("other@example.com", "other123").execute().body().user_api_hash);
        // Pull-to-refresh is not gestured. The layout's private mListener is read by reflection
        // and called directly, so this depends on that field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(map.findViewById(R.id.srlContainer))).onRefresh();
        settle(() -> visible(R.id.tvNoData) && !visible(R.id.tvFailedToDownloadData));
    }

    @Test
    public void selectedDevicePanelDetailsHistoryAndEvents() throws Exception {
        openMap();
        row(0, 0).performClick();

        click(R.id.objectDetailsNavigationButton);
        settle(() -> !text(R.id.tvAddress).isEmpty());
        assertEquals("Truck 1", text(R.id.tvName));

        click(R.id.historyNavigationButton);
        click(R.id.tvToday);
        // Today's history opens the detail for device id 1, the first row's device.
        assertEquals(1, startedActivity(map, HistoryDetail.class).getIntExtra(DetailPresenter.EXTRA_DEVICE_ID, -1));

        click(R.id.notificationsCloseClickzoneLayout);
        settle(() -> !visible(R.id.loading_layout));
        ListView list = map.findViewById(R.id.events_list);
        // Each filter paired with its expected count. Week and month both give 4, so the seed has
        // no event between one week and one month old.
        int[][] filters = {{R.id.yesterday, 2}, {R.id.week, 4}, {R.id.month, 4}};
        for (int[] filter : filters) {
            click(filter[0]);
            assertEquals(filter[1], list.getAdapter().getCount());
        }
        ListAdapter events = list.getAdapter();
        String name = ((Event) events.getItem(3)).name;
        // Clicking a row built by getView runs that row's own click handling. The event must then
        // show as one marker.
        events.getView(3, null, list).performClick();
        settle(() -> eachOnce(name));

        click(R.id.mapNavigationButton);
        // Going back to the map removes the panel fragment.
        assertNull(map.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    private int badgeReceivers() {
        // Reads LocalBroadcastManager's private mActions by reflection. A missing
        // "notificationBadge" entry means no receivers, which gives 0.
        List<?> receivers = ReflectionHelpers.<Map<String, List<?>>>getField(LocalBroadcastManager.getInstance(context()), "mActions").get("notificationBadge");
        return receivers == null ? 0 : receivers.size();
    }

    @Test
    public void recreatedMapLoadsTheDeviceEventsAgainAndKeepsOneBadgeReceiver() throws Exception {
        int before = badgeReceivers();
        openMap();
        row(0, 0).performClick();
        click(R.id.notificationsCloseClickzoneLayout);
        settle(() -> visible(R.id.content_layout));
        map = controller.recreate().get();
        settle(() -> visible(R.id.content_layout));
        // Exactly one receiver more than before the map opened, so the destroyed instance did not
        // leave its own registered.
        assertEquals(before + 1, badgeReceivers());
    }

    @Test
    public void deviceEventsLeftBeforeTheirAnswerAndAnEventWithoutAPlace() throws Exception {
        openMap();
        row(0, 0).performClick();
        // The server becomes unreachable after the panel's request. Leaving the panel before the
        // answer must not throw, and the refresh ends with the network toast.
        DataSaver.getInstance(map).save("server_base", "http://127.0.0.1:1/");
        map.findViewById(R.id.notificationsCloseClickzoneLayout).performClick();
        map.getSupportFragmentManager().executePendingTransactions();
        map.findViewById(R.id.mapNavigationButton).performClick();
        map.getSupportFragmentManager().executePendingTransactions();
        map.refresh();
        settle(() -> map.getString(R.string.check_network_connection).equals(ShadowToast.getTextOfLatestToast()));

        Event event = new Event();
        event.name = "Arrived";
        event.address = "Gedimino pr. 1";
        // An event with an address but no position set gives the error toast and no marker.
        map.onEventClick(event);
        assertEquals(map.getString(R.string.errorHappened), ShadowToast.getTextOfLatestToast());
        assertTrue(markers("Arrived").isEmpty());
    }

    @Test
    public void eventsScreenReturnsTheChosenEventToTheMap() throws Exception {
        openMap();
        ((GridView) map.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent open = startedActivity(map, EventsActivity.class);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, open).setup().get();
        clickFirstEvent(events.findViewById(R.id.rvList));
        assertEquals(Activity.RESULT_OK, shadowOf(events).getResultCode());
        assertTrue(shadowOf(events).getResultIntent().hasExtra(MapActivity.EXTRA_EVENT));
        // Delivers the result to the map as the system would. The map must then show the chosen
        // event's marker once.
        shadowOf(map).receiveResult(open, Activity.RESULT_OK, shadowOf(events).getResultIntent());
        settle(() -> eachOnce(FIRST));
    }
}
