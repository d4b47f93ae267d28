/*
 * Drives the alert list and the six-tab alert editor through Robolectric against the test server's
 * alerts. Tests reach each tab's views through the ViewPager's fragment tags (tab), save with the
 * bottom button (save), and compare the JSON that server.alerts() then holds, usually as a whole
 * object. The editor is opened either from the list or directly: an Intent with EXTRA_ALERT_ID
 * edits that alert, and one without it adds a new one. Other tests cover recreation on a given
 * tab, two editors open at once, a recycled adapter row, and refused saves shown in a snackbar.
 */
package com.aldevio.android.tools.alert_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.MapActivity;
import com.aldevio.android.R;
import com.aldevio.android.ServerTestBase;
import com.aldevio.android.ToolsActivity;
import com.aldevio.android.tools.alert_data.devices.list.CheckboxListAdapter;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The alerts list and the alert editor (add and edit), from the map's dashboard (Tools, Alerts). */
public class AlertsTest extends ServerTestBase {

    /**
     * Kept as a controller, not only as an activity, so that shownAfterReturn can pause and resume
     * the same list.
     */
    private ActivityController<AlertsListActivity> mList;

    private ListView openList() throws Exception {
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ((GridView) map.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, startedActivity(map, ToolsActivity.class)).setup().get();
        tools.findViewById(R.id.tvAlerts).performClick();
        mList = Robolectric.buildActivity(AlertsListActivity.class, startedActivity(tools, AlertsListActivity.class)).setup();
        ListView alerts = mList.get().findViewById(R.id.listView_alerts);
        // The list matches the server once it holds one row per stored alert.
        waitFor(() -> alerts.getCount() == server.alerts().size());
        return alerts;
    }

    /** Back from the editor: the list reloads in onResume. */
    private String shownAfterReturn(ListView alerts, int position) {
        // Pausing and then resuming runs onResume again, which is where the list reloads.
        mList.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With a null convertView the adapter builds a fresh row, so the name comes from the
        // reloaded data and not from a recycled view.
        View row = alerts.getAdapter().getView(position, null, alerts);
        return ((TextView) row.findViewById(R.id.textView_alert_name)).getText().toString();
    }

    private static AlertsNavigationActivity openEditor(Intent intent) {
        // Waiting for the latest dialog to close lets the editor's first server calls finish
        // before the tabs are read.
        AlertsNavigationActivity editor = Robolectric.buildActivity(AlertsNavigationActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    /**
     * Carries the id of the alert to edit; tests that add a new alert build the Intent without
     * this extra.
     */
    private static Intent edit(int alertId) {
        return new Intent(context(), AlertsNavigationActivity.class).putExtra(AlertsNavigationActivity.EXTRA_ALERT_ID, alertId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T tab(AlertsNavigationActivity editor, int position, int id) {
        String tag = editor.makeFragmentName(R.id.scrollableViewPager_container, position);
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static void save(AlertsNavigationActivity editor) {
        editor.findViewById(R.id.liniearLayout_bottom_button_container).performClick();
        // A save that succeeds finishes the editor, while a refused one leaves it open with its
        // dialog closed, so the wait ends in either case.
        waitFor(() -> editor.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String snackbar(Activity activity) {
        // Looks for the design library's snackbar text in the whole window; gives null while no
        // snackbar is shown.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void addAnAlertAcrossTheSixTabs() throws Exception {
        ListView alerts = openList();
        mList.get().findViewById(R.id.button_add_alert).performClick();
        AlertsNavigationActivity editor = openEditor(startedActivity(mList.get(), AlertsNavigationActivity.class));

        ((EditText) tab(editor, 0, R.id.name_et)).setText("Depot out");
        tab(editor, 0, R.id.selectAll_btn).performClick();
        ((Spinner) tab(editor, 1, R.id.type_auto_complete_text)).setSelection(4); // geofence_out
        waitFor(() -> tab(editor, 1, R.id.multiselect_lv) != null);
        ((ListView) tab(editor, 1, R.id.multiselect_lv)).performItemClick(null, 0, 0);
        // The device picked on tab 2 (list position 1) is what comes back as zone '2' and zones
        // [{id:'2'}].
        tab(editor, 2, R.id.zoomOut_btn).performClick();
        ((ListView) tab(editor, 2, R.id.devices_lv)).performItemClick(null, 1, 1);
        tab(editor, 3, R.id.button_enable_scheduling).performClick();
        tab(editor, 3, R.id.button_weekends).performClick();
        RecyclerView channels = tab(editor, 4, R.id.recyclerView_notifications);
        View email = channels.findViewHolderForAdapterPosition(2).itemView;
        // The email row is position 2 of the notification channels; tapping it turns it on, which
        // gives email active '1' with the typed address.
        email.performClick();
        ((EditText) email.findViewById(R.id.editText_notification_input)).setText("ops@example.com");
        channels.getAdapter().onBindViewHolder(channels.findViewHolderForAdapterPosition(2), 3); // reused for the SMS row
        tab(editor, 5, R.id.checkBox_command_active).performClick();
        Spinner commands = tab(editor, 5, R.id.spinner_commands);
        waitFor(() -> commands.getCount() > 0);
        // The command is chosen by its label, so the test does not depend on the order the server
        // returns commands in. Choosing it adds one parameter field, which is set to "1".
        commands.setSelection(((ArrayAdapter<String>) commands.getAdapter()).getPosition("SOS alarm"));
        waitFor(() -> ((LinearLayout) tab(editor, 5, R.id.linearLayout_command_parameters)).getChildCount() == 1);
        ((EditText) ((LinearLayout) tab(editor, 5, R.id.linearLayout_command_parameters)).getChildAt(0)).setText("1");
        save(editor);

        JsonArray stored = server.alerts();
        JsonObject added = stored.get(stored.size() - 1).getAsJsonObject();
        // The server assigns the id, so it is removed before the whole object is compared with the
        // expected JSON.
        added.remove("id");
        // Select all gave device ids 1 to 5. The first geofence gave geofences [1]. The weekends
        // button gave Saturday and Sunday every hour. The SMS row, rebound from the email row's
        // holder, stays off with input '-'.
        assertEquals(new JsonParser().parse("{name:'Depot out',type:'geofence_out',"
                + "devices:[{id:'1'},{id:'2'},{id:'3'},{id:'4'},{id:'5'}],geofences:[1],drivers:[],events_custom:[],"
                + "zone:'2',zones:[{id:'2'}],schedule:1,schedules:{saturday:" + allDay() + ",sunday:" + allDay() + "},"
                + "notifications:{sound:{active:'0'},push:{active:'0'},email:{active:'1',input:'ops@example.com'},"
                + "sms:{active:'0',input:'-'},webhook:{active:'0',input:'-'}},"
                + "command:{active:1,type:'alarmSos',parameters:{enable:'1'}}}"), added);
        // The added alert is the last one stored, so it is expected as the list's last row.
        assertEquals("Depot out", shownAfterReturn(alerts, stored.size() - 1));
    }

    private static String allDay() {
        // Builds the 24 hours as quoted strings: h 0 gives ['00:00' with no leading comma, and h
        // 23 ends with ,'23:00'].
        StringBuilder hours = new StringBuilder("[");
        for (int h = 0; h < 24; h++)
            hours.append(h == 0 ? "" : ",").append(String.format("'%02d:00'", h));
        return hours.append("]").toString();
    }

    /** Every value of the alert is loaded into the tabs: renaming it keeps all the rest, the command too. */
    @Test
    public void editAnAlertFromTheList() throws Exception {
        ListView alerts = openList();
        // The stored object before the edit; after the rename it must equal the saved alert in
        // every field except name.
        JsonObject before = server.alerts().get(1).getAsJsonObject();
        alerts.performItemClick(null, 1, 1);
        AlertsNavigationActivity editor = openEditor(startedActivity(mList.get(), AlertsNavigationActivity.class));

        EditText name = tab(editor, 0, R.id.name_et);
        assertEquals("Depot in", name.getText().toString());
        name.setText("Depot entry");
        save(editor);

        before.addProperty("name", "Depot entry");
        assertEquals(before, server.alerts().get(1));
        assertEquals("Depot entry", shownAfterReturn(alerts, 1));
    }

    /** An integer attribute's stored value; a device picked through the search; the custom events of the selected devices. */
    @Test
    public void typeAttributesFollowTheAlertAndItsDevices() throws Exception {
        logIn();
        AlertsNavigationActivity editor = openEditor(edit(1));
        // On the first alert, tab 1's name_et field holds its stored speed, "90", and saving sends
        // the changed value back as overspeed.
        EditText speed = tab(editor, 1, R.id.name_et);
        assertEquals("90", speed.getText().toString());
        speed.setText("100");
        save(editor);
        assertEquals("100", server.alerts().get(0).getAsJsonObject().get("overspeed").getAsString());

        AlertsNavigationActivity add = openEditor(new Intent(context(), AlertsNavigationActivity.class));
        ((EditText) tab(add, 0, R.id.name_et)).setText("Door");
        ListView devices = tab(add, 0, R.id.devices_lv);
        ((EditText) tab(add, 0, R.id.search_et)).setText("van");
        // The search narrows the device list to one row.
        waitFor(() -> devices.getCount() == 1);
        devices.performItemClick(null, 0, 0); // Delivery van, the third of the full list
        ((Spinner) tab(add, 1, R.id.type_auto_complete_text)).setSelection(6); // custom
        waitFor(() -> tab(add, 1, R.id.multiselect_lv) != null);
        ListView events = tab(add, 1, R.id.multiselect_lv);
        // The custom events come from the selected device: two of them, with "Door opened" first,
        // whose id 1 becomes events_custom [1].
        assertEquals(2, events.getCount());
        assertEquals("Door opened", ((CheckableItemDTO) events.getItemAtPosition(0)).getItemText());
        events.performItemClick(null, 0, 0);
        save(add);
        JsonArray stored = server.alerts();
        assertEquals("[1]", stored.get(stored.size() - 1).getAsJsonObject().get("events_custom").toString());
    }

    /** Rotated: the tabs are made again, show the alert and save all of it. */
    @Test
    public void theEditorWorksAfterARecreation() throws Exception {
        logIn();
        JsonObject before = server.alerts().get(0).getAsJsonObject();
        AlertsNavigationActivity editor = recreated(edit(1), 0);
        assertEquals(before.get("name").getAsString(), ((EditText) tab(editor, 0, R.id.name_et)).getText().toString());
        save(editor);
        // The whole alert stored after the save must equal the one loaded before recreation, so no
        // field was lost with the rebuilt tabs.
        assertEquals(before, server.alerts().get(0));
    }

    /** Rotated on the command tab: the loaded command is shown there, and the user's change is saved. */
    @Test
    public void theCommandTabOpenAtARecreationShowsTheCommand() throws Exception {
        logIn();
        AlertsNavigationActivity editor = recreated(edit(2), 5);
        LinearLayout parameters = tab(editor, 5, R.id.linearLayout_command_parameters);
        waitFor(() -> parameters.getChildCount() == 1);
        ((EditText) parameters.getChildAt(0)).setText("0");
        save(editor);
        // Alert id 2 is stored at index 1; its command's single parameter must now hold the "0"
        // typed after recreation.
        assertEquals("{\"enable\":\"0\"}", server.alerts().get(1).getAsJsonObject().getAsJsonObject("command").get("parameters").toString());
    }

    private static AlertsNavigationActivity recreated(Intent intent, int tab) {
        // Opens the editor on the given tab, then recreates it through the controller, as a
        // rotation would. Each step waits for the latest dialog to close, so that loading started
        // by the earlier step does not overlap the next one.
        ActivityController<AlertsNavigationActivity> controller = Robolectric.buildActivity(AlertsNavigationActivity.class, intent).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((ViewPager) controller.get().findViewById(R.id.scrollableViewPager_container)).setCurrentItem(tab);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AlertsNavigationActivity editor = controller.recreate().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    /** Two editors at once (the add button tapped twice): each saves its own command. */
    @Test
    public void eachEditorKeepsItsOwnCommand() throws Exception {
        logIn();
        AlertsNavigationActivity add = openEditor(new Intent(context(), AlertsNavigationActivity.class));
        // The second editor loads alert 2, which has a command, and saves it while the first
        // editor is still open.
        save(openEditor(edit(2))); // keeps its loaded command
        ((EditText) tab(add, 0, R.id.name_et)).setText("No command");
        tab(add, 0, R.id.selectAll_btn).performClick();
        save(add);
        JsonArray stored = server.alerts();
        // The first editor never chose a command, so its saved alert must have a null command and
        // not the one loaded by the other editor.
        assertEquals(JsonNull.INSTANCE, stored.get(stored.size() - 1).getAsJsonObject().get("command"));
    }

    /** A header row's view (id 99) recycled for a device row. */
    @Test
    public void aRecycledHeaderRowLooksLikeADeviceRow() {
        CheckableItemDTO header = new CheckableItemDTO();
        header.setId(99);
        CheckableItemDTO device = new CheckableItemDTO();
        device.setId(1);
        CheckboxListAdapter adapter = new CheckboxListAdapter(context(), Arrays.asList(header, device));
        // The header's row (id 99) is passed back as the convertView for the device at position 1,
        // and that row must still show its checkbox.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_view_item_checkbox).getVisibility());
    }

    @Test
    public void saveWithoutNameOrDeviceIsRefused() throws Exception {
        logIn();
        int count = server.alerts().size();
        AlertsNavigationActivity editor = openEditor(new Intent(context(), AlertsNavigationActivity.class));
        // With no device selected there are no commands, so tapping the checkbox leaves it
        // unchecked.
        tab(editor, 5, R.id.checkBox_command_active).performClick(); // no device: no commands
        assertFalse(((android.widget.CheckBox) tab(editor, 5, R.id.checkBox_command_active)).isChecked());

        save(editor); // no name
        ((EditText) tab(editor, 0, R.id.name_et)).setText("Nameless");
        save(editor); // no device
        // Neither save is accepted: the editor stays open, the alert count is unchanged, and the
        // snackbar shows the generic error text.
        assertFalse(editor.isFinishing());
        assertEquals(count, server.alerts().size());
        assertEquals(editor.getString(R.string.errorHappened), snackbar(editor));

        // Alert 901 is one the logged-in account may not open, and the editor answers with the
        // permission message.
        AlertsNavigationActivity other = openEditor(edit(901)); // the other account's alert
        assertEquals(other.getString(R.string.dontHavePermission), snackbar(other));
    }
}
