/*
 * Holds the state of the weekly schedule grid: which time slots are chosen on which weekdays, plus
 * a scheduling on/off flag. setData supplies the weekdays, and setSelectedSchedules can supply an
 * edited alert's choices. prepareDataForExcelPanel turns both into the title lists and a [time
 * slot][weekday] Boolean grid for the view. Toggles then flip cells in place, and
 * getSelectedSchedules reads the grid back into a map keyed by weekday id.
 */
package com.aldevio.android.tools.alert_data.schedules;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchedulesPresenter implements SchedulesContract.Presenter {

    private static final String TAG = SchedulesPresenter.class.getSimpleName();

    private final Context mContext;
    private final SchedulesContract.View mView;

    private ArrayList<Schedule> mData = new ArrayList<>();
    private Map<String, List<String>> mSelectedSchedules;
    private boolean mSchedulingEnabled = false;

    private final List<String> mDays = new ArrayList<>();
    private final List<String> mTimeSlots = new ArrayList<>();
    private final List<List<Boolean>> mCells = new ArrayList<>();

    public SchedulesPresenter(Context context, SchedulesContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void setData(ArrayList<Schedule> list) {
        // Call prepareDataForExcelPanel after this. getSelectedSchedules pairs grid columns with
        // this list by index, so the two must stay in step.
        mData = list;
    }

    @Override
    public void prepareDataForExcelPanel() {
        // The lists are cleared and refilled rather than replaced, so anyone holding the returned
        // lists sees the new contents.
        mDays.clear();
        mTimeSlots.clear();
        mCells.clear();
        if (mData.isEmpty()) {
            return;
        }
        // Time slots come from the first weekday only, so every weekday is treated as offering the
        // same slots.
        mTimeSlots.addAll(mData.get(0).getItems());
        for (Schedule day : mData) {
            mDays.add(day.getTitle());
        }
        for (String timeSlot : mTimeSlots) {
            List<Boolean> row = new ArrayList<>();
            for (Schedule day : mData) {
                // A cell starts checked only when the weekday's id is in the selected map and that
                // id's list holds this slot. For example, {id1: [slotA]} checks only slotA under
                // the weekday with id1.
                row.add(mSelectedSchedules != null && mSelectedSchedules.containsKey(day.getId())
                        && mSelectedSchedules.get(day.getId()).contains(timeSlot));
            }
            mCells.add(row);
        }
    }

    @Override
    public List<String> getItemsColumnTitles() {
        return mTimeSlots;
    }

    @Override
    public List<String> getItemsRowsTitles() {
        return mDays;
    }

    @Override
    public List<List<Boolean>> getItemsForContent() {
        return mCells;
    }

    @Override
    public boolean toggleWorkdays() {
        // Columns 0 to 4 count as workdays and 5 to 6 as the weekend, so the order of weekdays in
        // the data matters.
        return toggleDays(0, 5);
    }

    @Override
    public boolean toggleWeekends() {
        return toggleDays(5, 7);
    }

    @Override
    public boolean toggleAlways() {
        return toggleDays(0, mDays.size());
    }

    @Override
    public boolean toggleDay(int position) {
        return toggleDays(position, position + 1);
    }

    /** Checks every slot of the days [from, to), or unchecks them when all are checked already. */
    private boolean toggleDays(int from, int to) {
        // The upper bound is capped at the number of weekdays. With six weekdays, toggleWeekends
        // touches only column 5.
        to = Math.min(to, mDays.size());
        boolean allChecked = true;
        for (List<Boolean> row : mCells) {
            for (int day = from; day < to; day++) {
                allChecked &= row.get(day);
            }
        }
        for (List<Boolean> row : mCells) {
            for (int day = from; day < to; day++) {
                // If one weekend cell is unchecked, allChecked is false and every cell in the
                // range becomes checked. Toggling again unchecks them all.
                row.set(day, !allChecked);
            }
        }
        // Reports a change whenever any rows exist, even when the range was empty.
        return !mCells.isEmpty();
    }

    @Override
    public boolean toggleScheduleItem(int position, int innerPosition) {
        // position is the weekday column and innerPosition the time-slot row. Each call flips one
        // cell and always reports a change.
        List<Boolean> row = mCells.get(innerPosition);
        row.set(position, !row.get(position));
        return true;
    }

    @Override
    public void toggleScheduling() {
        mSchedulingEnabled = !mSchedulingEnabled;
    }

    @Override
    public void enableScheduling() {
        mSchedulingEnabled = true;
    }

    @Override
    public boolean isSchedulingEnabled() {
        return mSchedulingEnabled;
    }

    @Override
    public SelectedSchedules getSelectedSchedules() {
        SelectedSchedules selectedSchedules = new SelectedSchedules();
        for (int day = 0; day < mDays.size(); day++) {
            ArrayList<String> timeSlots = new ArrayList<>();
            for (int slot = 0; slot < mTimeSlots.size(); slot++) {
                if (mCells.get(slot).get(day)) {
                    timeSlots.add(mTimeSlots.get(slot));
                }
            }
            if (!timeSlots.isEmpty()) {
                // Only weekdays with at least one checked slot get an entry. They appear in
                // weekday order, because the map keeps insertion order.
                selectedSchedules.getSchedules().put(mData.get(day).getId(), timeSlots);
            }
        }
        return selectedSchedules;
    }

    @Override
    public void setSelectedSchedules(Map<String, List<String>> schedules) {
        mSelectedSchedules = schedules;
    }
}
