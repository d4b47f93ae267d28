/*
 * Shows a list of events fetched from the server, with a spinner, a pull-to-refresh layout and
 * separate empty and failure messages. getData picks a loading mode through handleType, switches
 * the views in onLoadingStarted, then enqueues an asynchronous request whose callback refills the
 * adapter and calls onLoadingFinished with a state code. The callback captures the mode chosen at
 * the start, so the finish step clears the same indicator the start step showed. Every view change
 * is skipped while the fragment is not visible. The host activity must implement
 * IEventClickListener, which is handed to the adapter for item clicks.
 */
package com.aldevio.android.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.adapters.AllEventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllEventsFragment extends Fragment {

    public static final String TAG = AllEventsFragment.class.getSimpleName();

    @BindView(R.id.pbLoading) ProgressBar pbLoading;
    @BindView(R.id.srlContainer) SwipeRefreshLayout srlContainer;
    @BindView(R.id.rvList) RecyclerView rvList;
    @BindView(R.id.tvFailedToDownloadData) TextView tvFailedToDownloadData;
    @BindView(R.id.tvNoData) TextView tvNoData;
    /**
     * Host activity, assigned in onAttach; it must be set before setupRecyclerView passes it to
     * the adapter, and the lifecycle runs onAttach before onCreateView.
     */
    private IEventClickListener mCallback;
    private MyPreferenceManager prefs;
    private AllEventsAdapter mAdapter;
    /**
     * Starts as the adapter's backing list, then is replaced by each successful response's list
     * while the adapter itself is cleared and refilled.
     */
    private ArrayList<Event> mList;
    /**
     * Set true by any load that finishes while the fragment is visible, including errors and
     * connection failures, not only successful ones.
     */
    private boolean mIsDataDownloaded = false;

    public AllEventsFragment() {
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        // Casting here makes a host without the interface fail at attach time with a clear message
        // rather than later at the first click.
        try {
            mCallback = (IEventClickListener) myActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(myActivity.toString()
                    + " must implement IEventClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = MainApplication.get().getPrefManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.all_events_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);
        setupLoadingIndicators();
        setupRecyclerView();
        onLoadingStarted(1);
        return rootView;
    }

    private void setupLoadingIndicators() {
        // Before Lollipop the indeterminate drawable is tinted by hand to the primary color; on
        // newer versions it is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pbLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
        }
        // A pull always asks for mode 2, so only the swipe layout's own spinner shows, and
        // onLoadingFinished later stops it.
        srlContainer.setOnRefreshListener(() -> getData(2));
        srlContainer.setColorSchemeResources(R.color.primary);
    }

    private void setupRecyclerView() {
        mList = new ArrayList<>();
        mAdapter = new AllEventsAdapter(mList, mCallback);
        rvList.setAdapter(mAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    // mode: 1 = small indicator on empty screen, 2 = pull-to-refresh
    private void onLoadingStarted(int mode) {
        // Mode 2 hides the centred bar because the swipe layout already shows its spinner, and it
        // leaves the other views as they were, so the old list stays on screen during a refresh.
        if (isVisible()) {
            switch (mode) {
                case 1:
                    pbLoading.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                    tvFailedToDownloadData.setVisibility(View.GONE);
                    rvList.setVisibility(View.GONE);
                    break;
                case 2:
                    pbLoading.setVisibility(View.GONE);
                    break;
            }
        }
    }

    // state: 1 = data, 2 = error, 3 = connection failure, 4 = no data
    private void onLoadingFinished(int state, int mode) {
        if (isVisible()) {
            mIsDataDownloaded = true;
            // Only the indicator that the matching start step turned on is cleared: mode 1 hides
            // the bar, mode 2 stops the swipe animation.
            if (mode == 1) {
                pbLoading.setVisibility(View.GONE);
            }
            if (mode == 2) {
                srlContainer.setRefreshing(false);
            }
            switch (state) {
                case 1:
                    tvFailedToDownloadData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                    rvList.setVisibility(View.VISIBLE);
                    break;
                // States 2 and 3 show the same failure text and differ only in the toast: a server
                // or empty-body error versus a call that threw before returning a response.
                case 2:
                    tvNoData.setVisibility(View.GONE);
                    tvFailedToDownloadData.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    tvFailedToDownloadData.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                    rvList.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    tvFailedToDownloadData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void getData(int loadingMode) {
        if (isVisible()) {
            int mode = handleType(loadingMode);
            onLoadingStarted(mode);
            API.get(getContext()).getEvents(prefs.getAPIKey(), LanguageHelper.getLanguage(getActivity()), 0)
                    .enqueue(new Callback<GetEventsResult>() {
                        @Override
                        public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                            Log.d(TAG, "onResponse: ");
                            if (response.isSuccessful()) {
                                GetEventsResult result = response.body();
                                // Any missing level of the body counts as an error (state 2), the
                                // same as a non-2xx status below.
                                if (result != null && result.items != null && result.items.data != null) {
                                    mList = result.items.data;
                                    // The adapter is emptied before refilling, so a refresh
                                    // replaces the rows rather than appending to them; this runs
                                    // even if the fragment is no longer visible.
                                    mAdapter.clear();
                                    mAdapter.addAll(mList);
                                    // A present but empty list is state 4 (no data), not an error.
                                    if (mList.size() > 0) {
                                        onLoadingFinished(1, mode);
                                    } else {
                                        onLoadingFinished(4, mode);
                                    }
                                } else {
                                    Log.d(TAG, "onResponse: result=null");
                                    onLoadingFinished(2, mode);
                                }
                            } else {
                                Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                onLoadingFinished(2, mode);
                            }
                        }

                        @Override
                        public void onFailure(Call<GetEventsResult> call, Throwable t) {
                            Log.e(TAG, "onFailure: ");
                            // Reached when the call throws instead of returning a response, such
                            // as on a network error, and reported as state 3.
                            onLoadingFinished(3, mode);
                        }
                    });
        }
    }

    /**
     * This method is called to decide which loading mode to use (small or refresh). It is needed because if the
     * data was downloaded before then we should just display the refresh indicator instead.
     */
    private int handleType(int loadingMode) {
        int mode;
        // Example: getData(3) before any load has finished gives mode 1 and the full-screen
        // spinner; after one has finished, even with an error, it gives mode 2 and keeps the
        // current views.
        if (loadingMode == 3) {
            if (mIsDataDownloaded) {
                mode = 2;
            } else {
                mode = 1;
            }
        } else {
            mode = loadingMode;
        }
        return mode;
    }

    /**
     * Exposes the flag so callers can tell whether a load has finished while the fragment was
     * visible.
     */
    public boolean isDataDownloaded() {
        return mIsDataDownloaded;
    }

    /**
     * Implemented by the host activity and passed to AllEventsAdapter so item taps can reach the
     * activity.
     */
    public interface IEventClickListener {
        void onEventClick(Event event);
    }
}
