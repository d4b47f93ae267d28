package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.adapters.ObjectsAdapter;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.NotificationsMessagingService;
import com.google.gson.Gson;

import cn.nekocode.badge.BadgeDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J7 recent events and badge, J8 the selected device's panel, J10 the Events screen. */
public class EventsTest extends MapTestBase {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickFirstEvent(RecyclerView list) {
        settle(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(() -> true);
    }

    @Test
    public void recentEventsDrawerShowsATappedEventOnTheMapAndTheBadgeCountsPushes() throws Exception {
        openMap();
        Robolectric.buildService(NotificationsMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        settle(() -> map.findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        ImageSpan badge = ((Spanned) ((TextView) map.findViewById(R.id.badge)).getText()).getSpans(0, 1, ImageSpan.class)[0];
        assertEquals(1, ((BadgeDrawable) badge.getDrawable()).getNumber());

        map.findViewById(R.id.notifications).performClick();
        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        settle(() -> drawer.isDrawerOpen(Gravity.END));
        assertEquals(View.GONE, map.findViewById(R.id.badge).getVisibility());
        clickFirstEvent(map.findViewById(R.id.rvList));
        settle(() -> !drawer.isDrawerOpen(Gravity.END));
        assertEquals(1, markers("Overspeed (92 kph)").size());
        settle(() -> {
            tap(marker("Overspeed (92 kph)"));
            return !text(map, R.id.textView_address_value).isEmpty();
        });
        assertEquals("Truck 1", text(map, R.id.textView_device_name));

        map.refresh();
        settle(() -> markers("Overspeed (92 kph)").size() == 1 && !marker("Overspeed (92 kph)").isInfoWindowShown());
        tap(marker("Overspeed (92 kph)"));
        assertEquals("Truck 1", text(map, R.id.textView_device_name));
    }

    @Test
    public void selectedDevicePanelShowsDetailsHistoryAndFilteredEvents() throws Exception {
        openMap();
        ObjectsAdapter groups = (ObjectsAdapter) ((android.widget.ExpandableListView) map.findViewById(R.id.expandable_list)).getExpandableListAdapter();
        groups.getChildView(0, 0, false, null, map.findViewById(R.id.expandable_list)).performClick();

        map.findViewById(R.id.objectDetailsNavigationButton).performClick();
        settle(() -> !text(map, R.id.tvAddress).isEmpty());
        assertEquals("Truck 1", text(map, R.id.tvName));

        map.findViewById(R.id.historyNavigationButton).performClick();
        settle(() -> map.findViewById(R.id.tvToday) != null);
        map.findViewById(R.id.tvToday).performClick();
        assertEquals(1, startedActivity(map, HistoryDetail.class).getIntExtra(DetailPresenter.EXTRA_DEVICE_ID, -1));

        map.findViewById(R.id.notificationsCloseClickzoneLayout).performClick();
        settle(() -> map.findViewById(R.id.events_list) != null && map.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        ListView events = map.findViewById(R.id.events_list);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int i = 0; i < events.getAdapter().getCount(); i++)
            assertTrue(((Event) events.getAdapter().getItem(i)).time.startsWith(today));
        map.findViewById(R.id.yesterday).performClick();
        assertEquals(2, events.getAdapter().getCount());
        map.findViewById(R.id.week).performClick();
        assertEquals(4, events.getAdapter().getCount());
        map.findViewById(R.id.month).performClick();
        assertEquals(4, events.getAdapter().getCount());
        String name = ((Event) events.getAdapter().getItem(3)).name;
        events.getAdapter().getView(3, null, events).performClick();
        settle(() -> markers(name).size() == 1);

        map.findViewById(R.id.mapNavigationButton).performClick();
        settle(() -> true);
        assertNull(map.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void eventsScreenReturnsTheChosenEventToTheMap() throws Exception {
        openMap();
        ((GridView) map.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent open = startedActivity(map, EventsActivity.class);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, open).setup().get();
        clickFirstEvent(events.findViewById(R.id.rvList));
        assertTrue(events.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(events).getResultCode());
        Intent result = shadowOf(events).getResultIntent();
        assertEquals("Truck 1", new Gson().fromJson(result.getStringExtra(MapActivity.EXTRA_EVENT), Event.class).device_name);

        shadowOf(map).receiveResult(open, Activity.RESULT_OK, result);
        settle(() -> markers("Overspeed (92 kph)").size() == 1);
    }
}
