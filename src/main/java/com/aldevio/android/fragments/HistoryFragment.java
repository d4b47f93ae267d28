/*
 * Offers four preset ranges (today, yesterday, last 7 days and last 30 days) and opens
 * HistoryDetail for the selected device. Each click turns a pair of day offsets into from and to
 * dates, adds fixed whole-day times and passes them as the DetailPresenter extras. DetailPresenter
 * then sends them to getHistory.
 */
package com.aldevio.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.utils.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HistoryFragment extends Fragment {

    private static final String TAG = HistoryFragment.class.getSimpleName();
    /**
     * Locale.US keeps the digits in ASCII whatever the device language, giving the yyyy-MM-dd form
     * sent to the server.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @BindView(R.id.tvToday)
    TextView tvToday;
    @BindView(R.id.tvYesterday)
    TextView tvYesterday;
    @BindView(R.id.tvLast7Days)
    TextView tvLast7Days;
    @BindView(R.id.tvLast30Days)
    TextView tvLast30Days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, root);

        tvToday.setOnClickListener(view -> showHistory(0, 0));
        // Both offsets are -1, so the range starts and ends on yesterday's date.
        tvYesterday.setOnClickListener(view -> showHistory(-1, -1));
        // Going from seven days back through today spans eight calendar dates, today included.
        tvLast7Days.setOnClickListener(view -> showHistory(-7, 0));
        tvLast30Days.setOnClickListener(view -> showHistory(-30, 0));
        return root;
    }

    /** Opens the history from the start of today + fromDays to the end of today + toDays. */
    private void showHistory(int fromDays, int toDays) {
        Calendar from = Calendar.getInstance();
        // Calendar.add crosses month and year ends, so the 3rd minus 7 days falls in the previous
        // month.
        from.add(Calendar.DATE, fromDays);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, toDays);

        Log.d(TAG, "showHistory: fromDays=" + fromDays + ", toDays=" + toDays);
        Intent intent = new Intent(getActivity(), HistoryDetail.class);
        intent.putExtra(DetailPresenter.EXTRA_DEVICE_ID, MainApplication.get().getPrefManager().getSelectedDeviceID());
        intent.putExtra(DetailPresenter.EXTRA_FROM_DATE, DATE_FORMAT.format(from.getTime()));
        // The times are fixed, so every range covers whole days.
        intent.putExtra(DetailPresenter.EXTRA_FROM_TIME, "00:00");
        intent.putExtra(DetailPresenter.EXTRA_TO_DATE, DATE_FORMAT.format(to.getTime()));
        intent.putExtra(DetailPresenter.EXTRA_TO_TIME, "23:59");
        startActivity(intent);
    }
}
