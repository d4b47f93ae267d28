/*
 * Tests the command screens reached from the dashboard's Tools entry. Before each test, openTools
 * logs in, opens the map and clicks Tools. Because Robolectric only records the intents an
 * activity starts, each screen is built from its recorded intent, in openTools and then in open.
 * gprsForm picks the device and command and waits for the parameter form; send presses Send and
 * returns what the server recorded for the command as name-value pairs.
 */
package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The GPRS command and the SMS command, opened from the map's dashboard through Tools. */
public class SendCommandTest extends ServerTestBase {

    /**
     * The Tools screen that open starts every command screen from.
     */
    private ToolsActivity mTools;

    @Before
    public void openTools() throws Exception {
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ((GridView) map.findViewById(R.id.gridview)).performItemClick(null, 3, 3); // Tools
        mTools = Robolectric.buildActivity(ToolsActivity.class, startedActivity(map, ToolsActivity.class)).setup().get();
    }

    /**
     * Clicking a tool only records an intent, so the screen is built from the one startedActivity
     * finds.
     */
    private <T extends Activity> T open(int toolId, Class<T> screen) {
        mTools.findViewById(toolId).performClick();
        return Robolectric.buildActivity(screen, startedActivity(mTools, screen)).setup().get();
    }

    /** Opens the GPRS screen, picks the device in its field and the command in the type spinner. */
    private GpsSendActivity gprsForm(String device, String command) {
        GpsSendActivity gps = open(R.id.tvGprsCommand, GpsSendActivity.class);
        AutoCompleteTextView name = gps.findViewById(R.id.actvDeviceName);
        // The device field has no adapter until it is set up, so the drop-down is opened only
        // after that.
        waitFor(() -> name.getAdapter() != null);
        ListView list = dropDown(name);
        // Only rows the list has laid out are searched, by their text. If no row matches, nothing
        // is picked and the form is built for no chosen device.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(device))
                list.performItemClick(list.getChildAt(i), i, i);
        Spinner type = gps.findViewById(R.id.sssType);
        waitFor(() -> type.getAdapter() != null);
        // The command is chosen by equal item value, and a later match would override an earlier
        // one.
        for (int i = 0; i < type.getCount(); i++)
            if (type.getItemAtPosition(i).equals(command))
                type.setSelection(i);
        // A non-empty container means the form for the chosen command has been built.
        waitFor(() -> ((ViewGroup) gps.findViewById(R.id.llParameterContainer)).getChildCount() > 0);
        return gps;
    }

    /** Taps the field: its drop-down list shows. */
    private static ListView dropDown(AutoCompleteTextView field) {
        field.performClick();
        waitFor(field::isPopupShowing);
        // The popup list is reached through AutoCompleteTextView's private mPopup field by
        // reflection.
        return ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
    }

    /**
     * A depth-first walk that includes the root and keeps layout order, so an index into the
     * result follows the order of the fields in the form.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    private static List<EditText> fields(Activity gps) {
        return views(gps.findViewById(R.id.llParameterContainer), EditText.class, new ArrayList<>());
    }

    private static Spinner spinner(Activity gps) {
        return views(gps.findViewById(R.id.llParameterContainer), Spinner.class, new ArrayList<>()).get(0);
    }

    private Map<String, String> send(GpsSendActivity gps) {
        // The count is taken first so the new command sits at index sent. The test then checks
        // that exactly one command went out, the success toast showed and the screen closed.
        int sent = server.sentGprsCommands().size();
        gps.findViewById(R.id.vSend).performClick();
        waitFor(gps::isFinishing);
        assertEquals(gps.getString(R.string.send_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, server.sentGprsCommands().size());
        return server.sentGprsCommands().get(sent);
    }

    @Test
    public void sendsAGprsCommandOfEachForm() {
        GpsSendActivity gps = gprsForm("Truck 1", "Custom command");
        fields(gps).get(0).setText("reset#");
        assertEquals("reset#", send(gps).get("message"));

        gps = gprsForm("Truck 1", "Send text");
        fields(gps).get(0).setText("Hello");
        assertEquals("Hello", send(gps).get("message"));

        // The template spinner offers four entries. Choosing position 2 fills the form's field
        // with "where#", which is then sent as the message.
        GpsSendActivity template = gprsForm("Truck 1", "GPRS template");
        Spinner templates = spinner(template);
        waitFor(() -> templates.getCount() == 4);
        templates.setSelection(2);
        waitFor(() -> fields(template).get(0).getText().toString().equals("where#"));
        assertEquals("where#", send(template).get("message"));

        GpsSendActivity phonebook = gprsForm("Truck 1", "Set phonebook");
        // The fields alternate name and phone, and the second pair arrives as name[1] and
        // phone[1], numbered from 0.
        List<EditText> entries = fields(phonebook);
        entries.get(0).setText("Ann");
        entries.get(1).setText("860000001");
        entries.get(2).setText("Bob");
        entries.get(3).setText("860000002");
        Map<String, String> sent = send(phonebook);
        assertEquals("Bob", sent.get("name[1]"));
        assertEquals("860000002", sent.get("phone[1]"));

        // For Car 1 the custom command form has a second field, sent as "password".
        gps = gprsForm("Car 1", "Custom command");
        fields(gps).get(0).setText("reset#");
        fields(gps).get(1).setText("0000");
        assertEquals("0000", send(gps).get("password"));

        gps = gprsForm("Truck 1", "Periodic reporting");
        // Position 2 of the unit spinner is sent as "hour", with the typed frequency.
        spinner(gps).setSelection(2);
        fields(gps).get(0).setText("30");
        sent = send(gps);
        assertEquals("hour", sent.get("unit"));
        assertEquals("30", sent.get("frequency"));

        gps = gprsForm("Truck 1", "Set SOS number");
        fields(gps).get(0).setText("8600000001"); // a ten-digit phone
        assertEquals("8600000001", send(gps).get("phone"));
    }

    @Test
    public void sendsASelectCommandWhoseFirstAttributeHasNoOptions() {
        GpsSendActivity gps = gprsForm("Truck 1", "Periodic reporting");
        Spinner type = gps.findViewById(R.id.sssType);
        // Clears by reflection the options of the selected command's first attribute, so the
        // rebuilt form has no choices for it and the unit is sent as "minute".
        ReflectionHelpers.setField(gps.deviceCommandResponseResult.get(type.getSelectedItemPosition()).getAttributes().get(0), "options", null);
        type.setSelection(type.getSelectedItemPosition()); // the form again, now showing "No options..."
        fields(gps).get(0).setText("30");
        assertEquals("minute", send(gps).get("unit"));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        GpsSendActivity periodic = gprsForm("Truck 1", "Periodic reporting");
        // A periodic form with its field left empty is refused with a toast.
        periodic.findViewById(R.id.vSend).performClick();
        assertEquals(periodic.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());

        GpsSendActivity gps = gprsForm("Truck 1", "Custom command");
        int sent = server.sentGprsCommands().size();
        gps.findViewById(R.id.vSend).performClick();
        assertEquals(gps.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());
        // One idle round lets any request the click might have queued run before the server's
        // count is compared.
        waitFor(() -> true);
        assertEquals(sent, server.sentGprsCommands().size());
        assertFalse(periodic.isFinishing()); // no command went out: a sent one closes the screen
    }

    @Test
    public void sendsAnSmsToTheTickedDevices() {
        // The SMS screen's template spinner and device field are used together. The message comes
        // from template 1, and the server records the chosen devices as a comma-joined list,
        // expected to be "1,3".
        SmsSendActivity first = open(R.id.tvSmsCommand, SmsSendActivity.class);
        Spinner templates = first.findViewById(R.id.sss_template);
        waitFor(() -> templates.getAdapter() != null);
        AutoCompleteTextView devices = first.findViewById(R.id.actv_deviceName);
        ListView list = dropDown(devices);
        for (int position : new int[]{0, 2}) {
            View device = list.getChildAt(position);
            // Marking the row as pressed before the click makes it count as a tap.
            device.setPressed(true); // a tap
            device.performClick();
        }
        list.performItemClick(list.getChildAt(4), 4, 4); // a tap on the fifth device's row
        templates.setSelection(1);
        waitFor(() -> ((EditText) first.findViewById(R.id.et_message)).getText().toString().equals("where#"));
        first.findViewById(R.id.send).performClick();
        waitFor(first::isFinishing);
        Map<String, String> sent = server.sentSmsCommands().get(0);
        assertEquals("where#", sent.get("message"));
        assertEquals("1,3", sent.get("devices"));

        // A fresh SMS screen with no message is refused with the empty-message toast.
        SmsSendActivity sms = open(R.id.tvSmsCommand, SmsSendActivity.class);
        sms.findViewById(R.id.send).performClick();
        assertEquals(sms.getString(R.string.message_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
