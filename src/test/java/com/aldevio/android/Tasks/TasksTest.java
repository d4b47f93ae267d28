/*
 * Drives the task screens through Robolectric against the test server that ServerTestBase
 * provides. Each test logs in and walks map, then Tools, then the task list; each screen is built
 * from the Intent that startedActivity returns for the previous one. The add flow fills
 * AddTaskActivity, picks two places in PlacePickerActivity and four times in date and time
 * dialogs, then saves. It checks the stored JSON through server.tasks() and passes results back by
 * hand with receiveResult, in the order each screen was opened. Both failure tests check that the
 * add screen stays open, shows a toast and shows its save button again.
 */
package com.aldevio.android.Tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask.AddEditTaskFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldevio.android.MapActivity;
import com.aldevio.android.R;
import com.aldevio.android.ServerTestBase;
import com.aldevio.android.Tasks.addTask.AddTaskActivity;
import com.aldevio.android.ToolsActivity;
import com.aldevio.android.utils.DataSaver;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The task list and adding a task, opened from the map's dashboard through Tools. */
public class TasksTest extends ServerTestBase {

    private TasksActivity mTasks;
    private RecyclerView mList;

    @Before
    public void openTasks() throws Exception {
        // Logging in comes first, because the map and every later screen read the session from it.
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        ((GridView) map.findViewById(R.id.gridview)).performItemClick(null, 3, 3); // Tools
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, startedActivity(map, ToolsActivity.class)).setup().get();
        tools.findViewById(R.id.tvTasks).performClick();
        mTasks = Robolectric.buildActivity(TasksActivity.class, startedActivity(tools, TasksActivity.class)).setup().get();
        mList = mTasks.findViewById(R.id.rvTasks);
        // The list fills only after the server answers, so the test waits for its five rows before
        // any test touches them.
        waitFor(() -> mList.getAdapter().getItemCount() == 5);
    }

    /**
     * Gives null while position 0 has no laid-out row, so the callers below can poll this inside
     * waitFor without a null check.
     */
    private String firstTitle() {
        RecyclerView.ViewHolder row = mList.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tvTaskTitle)).getText().toString();
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        assertEquals("Return empty pallets", firstTitle());
        NestedScrollView scroll = mTasks.findViewById(R.id.nsvContainer);
        // Scrolling by the list's full height moves the NestedScrollView to its bottom edge, which
        // is what asks for more rows.
        scroll.scrollTo(0, mList.getHeight());
        // the view tree reports scrolls when a frame is drawn on a surface, which Robolectric has not
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The count going from five to seven shows that the scroll appended two tasks rather than
        // replacing the list.
        waitFor(() -> mList.getAdapter().getItemCount() == 7);
        mTasks.findViewById(R.id.fabExit).performClick();
        assertEquals(true, mTasks.isFinishing());
    }

    @Test
    public void theAddEditTaskSheetShows() {
        AddEditTaskFragment sheet = AddEditTaskFragment.Companion.newInstance();
        // DialogFragment.show only queues a transaction, so getDialog would not yet be showing
        // without the executePendingTransactions call below.
        sheet.show(mTasks.getSupportFragmentManager(), null);
        mTasks.getSupportFragmentManager().executePendingTransactions();
        assertEquals(true, sheet.getDialog().isShowing());
    }

    /**
     * The request that started AddTaskActivity, kept so that its result can be handed back to
     * mTasks in addsATaskThatTheListThenShows with the same Intent.
     */
    private Intent mAddRequest;

    private AddTaskActivity openAddTask() {
        mTasks.findViewById(R.id.fabAdd).performClick();
        mAddRequest = startedActivity(mTasks, AddTaskActivity.class);
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, mAddRequest).setup().get();
        // The device and priority spinners fill from server calls; selecting positions before they
        // hold five and three entries would pick nothing.
        waitFor(() -> ((Spinner) add.findViewById(R.id.spTaskDevice)).getCount() == 5 && ((Spinner) add.findViewById(R.id.spTaskPriority)).getCount() == 3);
        return add;
    }

    /** Taps the picker's map, takes (or edits) the address looked up there, OK. */
    private LatLng pickPlace(AddTaskActivity add, int button, String edited) {
        add.findViewById(button).performClick();
        Intent request = startedActivity(add, PlacePickerActivity.class);
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, request).setup().get();
        EditText address = picker.findViewById(R.id.etPlaceAddress);
        // The first lookup fills the address for the picker's starting point. Clearing it
        // afterwards means the second wait only ends once the lookup for the tapped point has
        // answered.
        waitFor(() -> address.length() > 0);
        address.setText("");
        View map = picker.getSupportFragmentManager().findFragmentById(R.id.mapPlacePicker).getView();
        // A down and an up at the same point (100, 120) make a tap, which puts the marker read on
        // the next line.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 120, 0));
        LatLng point = mapOf(picker, R.id.mapPlacePicker).getMarkers().get(0).getPosition();
        waitFor(() -> address.length() > 0);
        if (edited != null)
            address.setText(edited);
        picker.findViewById(R.id.btnPlaceOk).performClick();
        // The picker was built separately from add, so its result is delivered by hand with the
        // request that started it.
        shadowOf(add).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return point;
    }

    private void pickDateTime(AddTaskActivity add, int button, Calendar when) {
        add.findViewById(button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog only opens after the date is confirmed, so the latest dialog is still
        // the date picker until then.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsATaskThatTheListThenShows() {
        AddTaskActivity add = openAddTask();
        ((EditText) add.findViewById(R.id.etTaskTitle)).setText("Boxes to Zirmunai");
        ((EditText) add.findViewById(R.id.etTaskComment)).setText("Call first");
        ((EditText) add.findViewById(R.id.etTaskInvoiceNumber)).setText("INV-2001");
        ((Spinner) add.findViewById(R.id.spTaskDevice)).setSelection(3);
        ((Spinner) add.findViewById(R.id.spTaskPriority)).setSelection(2);
        // Device position 3 and priority position 2 come back from the server as device_id 4 and
        // priority 3, as the assertion further down shows.
        LatLng pickup = pickPlace(add, R.id.cvBtnTaskPickupAddress, null);
        pickPlace(add, R.id.cvBtnTaskDeliveryAddress, "Zirmunu g. 68, Vilnius");
        // Tomorrow at 08:30. Each button gets a time one hour later than the one before: pickup
        // from 08:30, pickup to 09:30, deliver from 10:30, deliver to 11:30. The assertion on
        // pickup_time_from and delivery_time_to therefore reads "08:30 11:30".
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 8);
        when.set(Calendar.MINUTE, 30);
        int[] buttons = {R.id.cvBtnTaskPickFromTime, R.id.cvBtnTaskPickToTime, R.id.cvBtnTaskDeliverFromTime, R.id.cvBtnTaskDeliverToTime};
        for (int button : buttons) {
            pickDateTime(add, button, when);
            when.add(Calendar.HOUR_OF_DAY, 1);
        }
        add.findViewById(R.id.fabSave).performClick();
        waitFor(add::isFinishing);

        // Index 7 is where this test expects the new task, after the tasks the server already
        // held.
        JsonObject task = server.tasks().get(7).getAsJsonObject();
        assertEquals("Boxes to Zirmunai|Call first|INV-2001", task.get("title").getAsString() + "|" + task.get("comment").getAsString() + "|" + task.get("invoice_number").getAsString());
        assertEquals("4 3", task.get("device_id").getAsInt() + " " + task.get("priority").getAsInt());
        assertEquals(String.valueOf(pickup.latitude), task.get("pickup_address_lat").getAsString());
        // The pickup address is whatever the lookup returned, so it is compared with the text the
        // screen shows rather than with a literal. The delivery address was typed over and is
        // compared exactly.
        assertEquals(((TextView) add.findViewById(R.id.tvSelectedPickUpAddressValue)).getText().toString(), task.get("pickup_address").getAsString());
        assertEquals("Zirmunu g. 68, Vilnius", task.get("delivery_address").getAsString());
        assertEquals("08:30 11:30", task.get("pickup_time_from").getAsString().substring(11) + " " + task.get("delivery_time_to").getAsString().substring(11));

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Returning RESULT_OK to the list makes it reload, and the new task is then expected as
        // the first row.
        shadowOf(mTasks).receiveResult(mAddRequest, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> "Boxes to Zirmunai".equals(firstTitle()));
    }

    @Test
    public void aSaveTheServerDoesNotAnswerShowsTheErrorAndTheSaveButton() {
        AddTaskActivity add = openAddTask();
        // Changed after the screen has loaded, so only the save goes to port 1 on the local host,
        // where the request cannot reach the test server.
        DataSaver.getInstance(add).save("server_base", "http://127.0.0.1:1/");
        View save = add.findViewById(R.id.fabSave);
        save.performClick();
        // The save button must be visible again once the toast appears, and the screen must not
        // finish.
        waitFor(() -> ShadowToast.getLatestToast() != null && save.getVisibility() == View.VISIBLE);
        assertEquals(false, add.isFinishing());
    }

    @Test
    public void aSaveTheServerRejectsShowsTheErrorAndTheSaveButton() {
        AddTaskActivity add = openAddTask();
        View save = add.findViewById(R.id.fabSave);
        save.performClick(); // no title: the server answers 422 with a message
        waitFor(() -> ShadowToast.getLatestToast() != null && save.getVisibility() == View.VISIBLE);
        assertEquals(false, add.isFinishing());
    }
}
