/*
 * Hosts a scheduling grid: a list is passed in as JSON in the fragment arguments, read back into
 * Schedule objects in onCreate and handed to the presenter, which shapes it into column titles,
 * row titles and cells for the ExcelPanel adapter. Button clicks and adapter cell callbacks each
 * go to a presenter toggle method, and the adapter is refreshed only when that method reports a
 * change. The presenter must be injected through setPresenter before onCreate runs, and the
 * adapter exists only after onCreateView, so setData and updateUi must not be called earlier.
 */
package com.aldevio.android.tools.alert_data.schedules;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zhouchaoyuan.excelpanel.ExcelPanel;

import com.google.android.gms.common.internal.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SchedulesFragment extends BaseFragment implements SchedulesContract.View,
        ExcelPanel.OnLoadMoreListener,
        SchedulesContract.AdapterView,
        View.OnClickListener {

    private static final String TAG = SchedulesFragment.class.getSimpleName();

    /**
     * Argument key to get and send params to the fragment
     */
    private static final String ARGUMENT_DATA = "data";

    private Button bToggleWorkdays;
    private Button bToggleWeekends;
    private Button bToggleAlways;
    private Button bEnableScheduling;
    private CardView cvEnableScheduling;

    private ExcelPanel epSchedules;

    private SchedulesAdapter mAdapter;

    private SchedulesContract.Presenter mPresenter;

    /**
     * Gson turns the list into a string so it can travel in the Bundle; onCreate reads the same
     * key back.
     */
    public static SchedulesFragment newInstance(ArrayList<Notification> data) {

        final String serializedData = new Gson().toJson(data);

        final SchedulesFragment fragment = new SchedulesFragment();
        final Bundle args = new Bundle();
        args.putString(ARGUMENT_DATA, serializedData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(SchedulesContract.Presenter presenter) {
        // Stored before any lifecycle callback uses it; a null presenter throws here instead of
        // failing later in onCreate or onResume.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 is treated as "no resource" and skipped; a detached fragment has no view to anchor a
        // Snackbar, so it only logs.
        if (getView() == null ||
                errorResourceId == -1) {
            Log.e(TAG, "onError: getView() == null ||                 errorResourceId == null");
            return;
        }

        Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onError(String errorMessage) {
        // The string "-" is treated like null, so no Snackbar is shown for it.
        if (getView() == null ||
                errorMessage == null ||
                errorMessage.equals("-")) {
            Log.e(TAG, "onError: getView() == null ||                 errorMessage == null");
            return;
        }

        Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the arguments are checked, so the presenter is told about creation even when
        // no data was supplied.
        mPresenter.onCreate();

        if (getArguments() == null ||
                !getArguments().containsKey(ARGUMENT_DATA)) {
            Log.e(TAG, "onCreate: getArguments() == null || " +
                    "ARGUMENT_DATA need to be passed as argument");

            onError(R.string.errorHappened);
            return;
        }

        final String serializedList = getArguments().getString(ARGUMENT_DATA);

        // A parameterized TypeToken is needed because the generic element type of ArrayList is
        // lost at runtime; without it Gson would not build Schedule objects.
        final Type type = TypeToken.getParameterized(ArrayList.class, Schedule.class).getType();
        ArrayList<Schedule> scheduleArrayList = new Gson().fromJson(serializedList, type);

        mPresenter.setData(scheduleArrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every button is bound to this fragment as its click listener, and onClick dispatches on
        // the view id.
        final View v = inflater.inflate(R.layout.fragment_schedules, container, false);

        epSchedules = v.findViewById(R.id.excelPanel_schedules);
        bToggleWorkdays = v.findViewById(R.id.button_workdays);
        bToggleWorkdays.setOnClickListener(this);
        bToggleWeekends = v.findViewById(R.id.button_weekends);
        bToggleWeekends.setOnClickListener(this);
        bToggleAlways = v.findViewById(R.id.button_always);
        bToggleAlways.setOnClickListener(this);
        bEnableScheduling = v.findViewById(R.id.button_enable_scheduling);
        bEnableScheduling.setOnClickListener(this);
        cvEnableScheduling = v.findViewById(R.id.cardView_enable_scheduling);

        initViews();

        return v;
    }

    private void initViews() {
        epSchedules.setOnLoadMoreListener(this);

        mAdapter = new SchedulesAdapter(getContext(), this);
        // Header and footer are switched on before the adapter is attached to the panel.
        mAdapter.enableFooter();
        mAdapter.enableHeader();

        epSchedules.setAdapter(mAdapter);
    }

    @Override
    public void onLoadHistory() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void setData(ArrayList<Schedule> list) {
        // A null list is logged and dropped, leaving the presenter's current data and the grid
        // unchanged.
        if (list == null) {
            Log.e(TAG, "setData: list == null");

            return;
        }

        mPresenter.setData(list);
        // The presenter stores the list, builds the three grid collections from it, and then all
        // three are pushed to the adapter together so titles and cells stay aligned.
        mPresenter.prepareDataForExcelPanel();
        mAdapter.setAllData(mPresenter.getItemsColumnTitles(),
                mPresenter.getItemsRowsTitles(),
                mPresenter.getItemsForContent());
    }

    @Override
    public void onToggleWorkdays() {
        // The grid is redrawn only when the presenter returns true, so a toggle that changes
        // nothing costs no refresh; the same pattern holds for the other toggles below.
        if (mPresenter.toggleWorkdays()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onToggleWeekends() {
        if (mPresenter.toggleWeekends()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onToggleAlways() {
        if (mPresenter.toggleAlways()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onToggleSchedulingClicked() {
        // The state is flipped first, then read back, so the styling always reflects the
        // presenter's new value rather than the previous one.
        mPresenter.toggleScheduling();

        if (mPresenter.isSchedulingEnabled()) {
            // Enabled and disabled looks swap the two colors between the button text and the card
            // background, and the label changes with them.
            bEnableScheduling.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvEnableScheduling.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
            bEnableScheduling.setText(R.string.scheduling_enabled);
        } else {
            bEnableScheduling.setTextColor(getResources().getColor(R.color.btnTextColor));
            cvEnableScheduling.setBackgroundColor(getResources().getColor(R.color.cardBackgroundColor));
            bEnableScheduling.setText(R.string.scheduling_disabled);
        }
    }

    @Override
    public boolean isSchedulingEnabled() {
        return mPresenter.isSchedulingEnabled();
    }

    @Override
    public SelectedSchedules getSelectedSchedules() {
        return mPresenter.getSelectedSchedules();
    }

    @Override
    public SchedulesContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void updateUi() {
        // Only the enabled look is applied here; when scheduling is off, the button keeps whatever
        // styling it already has.
        if (mPresenter.isSchedulingEnabled()) {
            bEnableScheduling.setTextColor(getResources().getColor(R.color.cardBackgroundColor));
            cvEnableScheduling.setBackgroundColor(getResources().getColor(R.color.btnTextColor));
            bEnableScheduling.setText(R.string.scheduling_enabled);
        }

        // Rebuilds the grid from the presenter's current data, the same way setData does after
        // storing a new list.
        mPresenter.prepareDataForExcelPanel();
        mAdapter.setAllData(mPresenter.getItemsColumnTitles(),
                mPresenter.getItemsRowsTitles(),
                mPresenter.getItemsForContent());
    }

    @Override
    public void onTopItemToggled(int position) {
        // The position comes from a header cell, which toggles a whole day at once.
        if (mPresenter.toggleDay(position)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemToggled(int position, int innerPosition) {
        // The pair of positions identifies one cell; the presenter decides whether the toggle
        // applies.
        if (mPresenter.toggleScheduleItem(position, innerPosition)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not matched by any case are ignored.
        switch (view.getId()) {
            case R.id.button_workdays:
                onToggleWorkdays();
                break;
            case R.id.button_weekends:
                onToggleWeekends();
                break;
            case R.id.button_always:
                onToggleAlways();
                break;
            case R.id.button_enable_scheduling:
                onToggleSchedulingClicked();
                break;
        }
    }
}
