package com.aldevio.android;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;

import com.aldevio.android.api.API;
import com.aldevio.android.utils.DataSaver;

import org.junit.Test;

/** J4: a group of more than 150 devices opens the bulk list, whose search filters it. */
public class BulkDevicesTest extends MapTestBase {

    @Test
    public void aGroupOfMoreThan150DevicesOpensTheSearchableBulkList() throws Exception {
        logIn();
        String key = (String) DataSaver.getInstance(context()).load("api_key");
        for (int i = 1; i <= 148; i++)
            API.get(context()).addDevice(key, "en", "Bulk " + i, String.valueOf(356091080100000L + i)).execute();
        openMap();
        ((ExpandableListView) map.findViewById(R.id.expandable_list)).performItemClick(null, 0, 0);
        settle(() -> map.findViewById(R.id.search_view) != null);
        assertEquals(View.VISIBLE, map.findViewById(R.id.full_screen_fragment_container).getVisibility());
        RecyclerView list = map.findViewById(R.id.recyclerView);
        assertEquals(151, list.getAdapter().getItemCount());
        ((SearchView) map.findViewById(R.id.search_view)).setQuery("bulk 12", false);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
