/*
 * Shows the summary of one history result: totals for distance, top speed, moving and stopped time
 * and fuel, followed by a list of its history items. The result comes in as a Serializable
 * fragment argument under DetailPresenter.KEY_HISTORY_RESULT. It is read once, while the view is
 * created, after ButterKnife has bound the six views.
 */
package com.aldevio.android.history.fragment_log;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.history.fragment_route.HistoryItemsAdapter;

public class HistoryLogFragment extends Fragment {

    @BindView(R.id.tvDistanceSum)
    TextView tvDistanceSum;
    @BindView(R.id.tvTopSpeed)
    TextView tvTopSpeed;
    @BindView(R.id.tvMoveDuration)
    TextView tvMoveDuration;
    @BindView(R.id.tvStopDuration)
    TextView tvStopDuration;
    @BindView(R.id.tvFuelConsumption)
    TextView tvFuelConsumption;
    @BindView(R.id.lvHistoryLog)
    ListView lvHistoryLog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_log, container, false);
        // Binding must happen before any of the fields below are used, because the @BindView
        // fields stay null until then.
        ButterKnife.bind(this, view);

        // Whoever creates this fragment must set the arguments with the result under this key.
        // Without arguments, or without the key, this line or the first setText fails with a
        // NullPointerException.
        GetHistoryResult getHistoryResult = (GetHistoryResult) getArguments().getSerializable(DetailPresenter.KEY_HISTORY_RESULT);
        tvDistanceSum.setText(getHistoryResult.distance_sum);
        tvTopSpeed.setText(getHistoryResult.top_speed);
        tvMoveDuration.setText(getHistoryResult.move_duration);
        tvStopDuration.setText(getHistoryResult.stop_duration);
        tvFuelConsumption.setText(getHistoryResult.fuel_consumption);
        // Uses the same row adapter as the route tab, so both lists render history items the same
        // way.
        lvHistoryLog.setAdapter(new HistoryItemsAdapter(getContext(), getHistoryResult));
        return view;
    }
}
