/*
 * Checks dashboard tiles end to end. After login a map screen is built, a grid tile is clicked by
 * its title resource, and the screen it starts is built from that intent and checked. JUnit gives
 * each test a new instance, so mMap starts null: tapTile creates it on first use, while the Add
 * object test builds it itself so it can wait on the drawer.
 */
package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.Tasks.TasksActivity;
import com.aldevio.android.models.DashboardItem;
import com.aldevio.android.models.Device;
import com.aldevio.android.tools.alert_data.AlertsListActivity;
import com.aldevio.android.utils.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The dashboard: Tools and the screens it opens, Add object, Setup, My account; Support's mail. */
public class DashboardTest extends ServerTestBase {

    private ActivityController<MapActivity> mMap;

    /** Logs in, opens the map and taps the dashboard tile with this title. */
    private Intent tapTile(int title) throws Exception {
        if (mMap == null) {
            logIn();
            mMap = Robolectric.buildActivity(MapActivity.class).setup();
        }
        // Every tile with that title is clicked, and the result is read from the next activity the
        // map started for a result.
        GridView grid = mMap.get().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++)
            if (((DashboardItem) grid.getItemAtPosition(i)).titleResId == title)
                grid.performItemClick(null, i, i);
        return shadowOf(mMap.get()).getNextStartedActivityForResult().intent;
    }

    private <T extends Activity> T open(int title, Class<T> screen) throws Exception {
        Intent intent = tapTile(title);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void toolsOpenEachTool() throws Exception {
        ToolsActivity tools = open(R.string.tools, ToolsActivity.class);
        // ids and screens are paired by index: each tool's text view must start the screen at the
        // same position.
        int[] ids = {R.id.tvAlerts, R.id.tvGprsCommand, R.id.tvSmsCommand, R.id.tvTasks};
        Class<?>[] screens = {AlertsListActivity.class, GpsSendActivity.class, SmsSendActivity.class, TasksActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tools.findViewById(ids[i]).performClick();
            // Setting the screen up from the started intent checks that it can be created with
            // that intent.
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], startedActivity(tools, screens[i])).setup();
        }
    }

    @Test
    public void addObjectSavesTheDeviceAndTheMapsNextRefreshShowsIt() throws Exception {
        logIn();
        mMap = Robolectric.buildActivity(MapActivity.class).setup();
        waitFor(() -> drawerDevices().contains("Truck 1"));
        idleFor(6000);
        idleFor(6000); // past the map's first refresh (every 10 s)
        AddDeviceActivity add = open(R.string.addObject, AddDeviceActivity.class);
        // The map is paused while Add object is in front. The drawer is checked only after the
        // resume and a further wait, so the test expects the device to appear through the map's
        // refresh.
        mMap.pause();
        add.findViewById(R.id.btnSave).performClick();
        // Saving with empty fields must only warn; the same screen is then used for the second
        // save.
        assertEquals(add.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.etName)).setText("New van");
        ((EditText) add.findViewById(R.id.etImei)).setText("867530900000001");
        add.findViewById(R.id.btnSave).performClick();
        waitFor(add::isFinishing);
        assertTrue(server.devices().stream().anyMatch(d -> d.get("name").getAsString().equals("New van")));

        mMap.resume();
        idleFor(6000);
        waitFor(() -> drawerDevices().contains("New van"));
    }

    private static void idleFor(long millis) {
        // Waits in wall-clock time: the condition holds only once the system clock passes the end.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The device names in the map's left drawer (a device with no position yet has no marker). */
    private String drawerDevices() {
        ExpandableListAdapter groups = ((ExpandableListView) mMap.get().findViewById(R.id.expandable_list)).getExpandableListAdapter();
        StringBuilder names = new StringBuilder();
        // A missing adapter gives an empty string. Names are joined with newlines, so callers test
        // them by substring.
        for (int g = 0; groups != null && g < groups.getGroupCount(); g++)
            for (int c = 0; c < groups.getChildrenCount(g); c++)
                names.append(((Device) groups.getChild(g, c)).name).append('\n');
        return names.toString();
    }

    @Test
    public void setupKeepsTheChosenLanguage() throws Exception {
        SetupActivity setup = open(R.string.setup, SetupActivity.class);
        ((Spinner) setup.findViewById(R.id.spLanguage)).setSelection(1);
        // Running the main looper delivers the spinner's selection, so Setup stores the language
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lt", LanguageHelper.getUserLanguage(setup));

        // A new Setup screen must read the stored choice back: position 1, the one stored as "lt".
        SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spLanguage)).getSelectedItemPosition());
    }

    @Test
    public void myAccountShowsTheAccountsData() throws Exception {
        MyAccountActivity account = open(R.string.myAccount, MyAccountActivity.class);
        TextView email = account.findViewById(R.id.tvEmail);
        waitFor(() -> email.getText().length() > 0);
        assertEquals("demo@example.com", email.getText().toString());
        assertEquals("Demo", ((TextView) account.findViewById(R.id.tvPlan)).getText().toString());
    }

    @Test
    public void supportWritesAMailToTheSupportAddress() throws Exception {
        tapTile(R.string.support);
        // The tile starts a chooser; the mail intent sits in its EXTRA_INTENT and is checked for a
        // mailto URI and a subject.
        Intent chooser = shadowOf(mMap.get()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(mMap.get().getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
