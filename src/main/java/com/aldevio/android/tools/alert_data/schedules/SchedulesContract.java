package com.aldevio.android.tools.alert_data.schedules;

import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface SchedulesContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        void setData(ArrayList<Schedule> list);

        void onToggleWorkdays();

        void onToggleWeekends();

        void onToggleAlways();

        void onToggleSchedulingClicked();

        boolean isSchedulingEnabled();

        SelectedSchedules getSelectedSchedules();

        Presenter getPresenter();

        void updateUi();
    }

    interface AdapterView {

        /** A weekday's header was tapped. */
        void onTopItemToggled(int position);

        /** The cell of weekday {@code position}, time slot {@code innerPosition} was tapped. */
        void onItemToggled(int position, int innerPosition);
    }

    interface Presenter {

        void onResume();

        void onCreate();

        void setData(ArrayList<Schedule> list);

        /** Builds the grid from the weekdays and the selected schedules. */
        void prepareDataForExcelPanel();

        /** The left column: the time slots. */
        List<String> getItemsColumnTitles();

        /** The top row: the weekdays. */
        List<String> getItemsRowsTitles();

        /** The cells, [time slot][weekday], true = checked. */
        List<List<Boolean>> getItemsForContent();

        /** The toggles return true when the grid changed. */
        boolean toggleWorkdays();

        boolean toggleWeekends();

        boolean toggleAlways();

        void toggleScheduling();

        boolean isSchedulingEnabled();

        SelectedSchedules getSelectedSchedules();

        boolean toggleDay(int position);

        boolean toggleScheduleItem(int position, int innerPosition);

        void enableScheduling();

        /** An edited alert's schedules: weekday id -> time slots. */
        void setSelectedSchedules(Map<String, List<String>> schedules);
    }
}
