/*
 * Lets the user pick a device and a time window, then opens the history detail screen for them. On
 * creation it wires up the buttons, preselects today from 00:00 to 23:59, and loads the device
 * list from the API into a spinner. If that load fails, the activity closes. Two Calendars, mFrom
 * and mTo, hold the period. The quick-period buttons and the date and time pickers change them,
 * and every change redraws the four period fields. The Show button sends the device id and the
 * four displayed strings, not the Calendars, as Intent extras.
 */
package com.aldevio.android.history.search;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.models.Device;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistorySearch extends AppCompatActivity {

    private static final String TAG = HistorySearch.class.getSimpleName();
    /**
     * Locale.US keeps the digits and separators in these patterns ASCII whatever the device locale
     * is. The strings these formats produce are exactly what showHistory sends.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.spDevice)
    Spinner spDevice;
    @BindView(R.id.tvFromDate)
    TextView tvFromDate;
    @BindView(R.id.tvFromTime)
    TextView tvFromTime;
    @BindView(R.id.tvToDate)
    TextView tvToDate;
    @BindView(R.id.tvToTime)
    TextView tvToTime;

    /**
     * Filled in the same order as the spinner's names, so a spinner position indexes this list
     * directly.
     */
    private ArrayList<Device> mDevices = new ArrayList<>();
    /**
     * Assigned by setQuickPeriod during onCreate, before any listener can fire, so the pickers and
     * showHistory can rely on both being non-null.
     */
    private Calendar mFrom;
    private Calendar mTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search);
        ButterKnife.bind(this);

        mBackButton.setOnClickListener(v -> finish());
        findViewById(R.id.btnToday).setOnClickListener(this::setQuickPeriod);
        findViewById(R.id.btnYesterday).setOnClickListener(this::setQuickPeriod);
        findViewById(R.id.btnThisWeek).setOnClickListener(this::setQuickPeriod);
        findViewById(R.id.btnThisMonth).setOnClickListener(this::setQuickPeriod);
        tvFromDate.setOnClickListener(v -> pickDate(mFrom));
        tvFromTime.setOnClickListener(v -> pickTime(mFrom));
        tvToDate.setOnClickListener(v -> pickDate(mTo));
        tvToTime.setOnClickListener(v -> pickTime(mTo));
        findViewById(R.id.btnShow).setOnClickListener(v -> showHistory());

        // Fills the period fields right away. The device list arrives later, asynchronously.
        setQuickPeriod(findViewById(R.id.btnToday));
        loadDevices();
    }

    private void loadDevices() {
        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        // Retrofit delivers enqueue callbacks on the main thread on Android, so the callbacks
        // below update the spinner and show toasts directly.
        API.get(this).getDevices(apiKey, LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<GetDevicesItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ArrayList<String> names = new ArrayList<>();
                    // The response is a list of groups. Devices from every group are flattened
                    // into one list, in response order, and their names are kept alongside.
                    for (GetDevicesItem group : response.body()) {
                        for (Device device : group.items) {
                            mDevices.add(device);
                            names.add(device.name);
                        }
                    }
                    spDevice.setAdapter(new ArrayAdapter<>(HistorySearch.this, R.layout.spinner_item, names));
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // Any unsuccessful status, or a successful one with an empty body, closes the
                    // screen after a toast. A 403 shows a permission message; every other case
                    // shows a generic error.
                    if (response.code() == 403) {
                        Toast.makeText(HistorySearch.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HistorySearch.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                // A failure with no response at all also closes the screen, this time with a
                // network hint.
                Log.e(TAG, "onFailure: ", t);
                Toast.makeText(HistorySearch.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Starts both ends at the current moment and moves the start back according to the button. It
     * then sets the start to 00:00 and the end to 23:59. Any other id, including btnToday, leaves
     * both ends on today. Example: on a Wednesday in a locale whose week starts on Sunday, This
     * week runs from that Sunday at 00:00 to Wednesday at 23:59. This month runs from the 1st at
     * 00:00 to today at 23:59.
     */
    private void setQuickPeriod(View button) {
        mFrom = Calendar.getInstance();
        mTo = Calendar.getInstance();
        switch (button.getId()) {
            case R.id.btnYesterday:
                mFrom.add(Calendar.DATE, -1);
                mTo.add(Calendar.DATE, -1);
                break;
            case R.id.btnThisWeek:
                // Setting DAY_OF_WEEK moves the date within the current week, to the locale's
                // first day of the week.
                mFrom.set(Calendar.DAY_OF_WEEK, mFrom.getFirstDayOfWeek());
                break;
            case R.id.btnThisMonth:
                mFrom.set(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        // Seconds and milliseconds are zeroed as well, so the end of the day is 23:59:00, not the
        // last millisecond of the day.
        setTime(mFrom, 0, 0);
        setTime(mTo, 23, 59);
        showPeriod();
    }

    /**
     * Opens a date picker at the calendar's current date and writes the chosen day back into that
     * same Calendar, keeping its time of day. The month is zero-based in both Calendar and
     * DatePickerDialog, so no shift is needed.
     */
    private void pickDate(Calendar calendar) {
        new DatePickerDialog(this, (view, year, month, day) -> {
            calendar.set(year, month, day);
            showPeriod();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Opens a 24-hour time picker. The chosen hour and minute replace the old ones, and setTime
     * also zeroes the seconds.
     */
    private void pickTime(Calendar calendar) {
        new TimePickerDialog(this, (view, hour, minute) -> {
            setTime(calendar, hour, minute);
            showPeriod();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private static void setTime(Calendar calendar, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * These four TextViews are what showHistory sends, so they must be redrawn after every change
     * to mFrom or mTo.
     */
    private void showPeriod() {
        tvFromDate.setText(DATE_FORMAT.format(mFrom.getTime()));
        tvFromTime.setText(TIME_FORMAT.format(mFrom.getTime()));
        tvToDate.setText(DATE_FORMAT.format(mTo.getTime()));
        tvToTime.setText(TIME_FORMAT.format(mTo.getTime()));
    }

    /**
     * Checks run in order. First a device must be chosen: the position is -1 when nothing is
     * selected, and the upper bound also guards against an empty list. Then the end must not be
     * before the start; equal times pass.
     */
    private void showHistory() {
        int position = spDevice.getSelectedItemPosition();
        if (position < 0 || position >= mDevices.size()) {
            Toast.makeText(this, R.string.history_no_device, Toast.LENGTH_SHORT).show();
        } else if (mTo.before(mFrom)) {
            Toast.makeText(this, R.string.history_wrong_period, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, HistoryDetail.class);
            // The device id comes from the parallel mDevices list. The period is sent as
            // yyyy-MM-dd and HH:mm strings.
            intent.putExtra(DetailPresenter.EXTRA_DEVICE_ID, mDevices.get(position).id);
            intent.putExtra(DetailPresenter.EXTRA_FROM_DATE, tvFromDate.getText().toString());
            intent.putExtra(DetailPresenter.EXTRA_FROM_TIME, tvFromTime.getText().toString());
            intent.putExtra(DetailPresenter.EXTRA_TO_DATE, tvToDate.getText().toString());
            intent.putExtra(DetailPresenter.EXTRA_TO_TIME, tvToTime.getText().toString());
            startActivity(intent);
        }
    }
}
