/*
 * Loads one device's history for the range carried in the launching Intent and shows it in one of
 * four fragments inside the history container. getIntentExtras must succeed first. It stores the
 * result in mGetHistoryResult, and every display method hands that same result to a new fragment
 * through its arguments. Outcomes with nothing to show go to the MainView callbacks, and progress
 * is shown only when the activity implements ProgressDisplay.
 */
package com.aldevio.android.history.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.fragment_graph.HistoryGraphFragment;
import com.aldevio.android.history.fragment_log.HistoryLogFragment;
import com.aldevio.android.history.fragment_map.HistoryMapFragment;
import com.aldevio.android.history.fragment_route.HistoryDetailFragment;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailPresenter {

    /**
     * Intent extra keys; HistoryFragment fills them when it starts HistoryDetail.
     */
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_FROM_DATE = "from_date";
    public static final String EXTRA_FROM_TIME = "from_time";
    public static final String EXTRA_TO_DATE = "to_date";
    public static final String EXTRA_TO_TIME = "to_time";

    /**
     * Argument keys under which each history fragment receives the result and the optional item.
     */
    public static final String KEY_HISTORY_RESULT = "get_history_result";
    public static final String KEY_HISTORY_ITEM = "history_item";

    private static final String TAG = DetailPresenter.class.getSimpleName();
    private Activity mActivity;
    private DetailContract.MainView mMainView;
    private FragmentManager mFragmentManager;
    /**
     * Stays null until a response with a non-empty items list arrives.
     */
    private GetHistoryResult mGetHistoryResult;

    public DetailPresenter(Activity activity, DetailContract.MainView mainView, FragmentManager fragmentManager) {
        this.mActivity = activity;
        this.mMainView = mainView;
        this.mFragmentManager = fragmentManager;
    }

    public void getIntentExtras(Intent intent) {
        // The key comes from DataSaver under api_key; the device id falls back to -1 when the
        // extra is missing.
        String apiKey = (String) DataSaver.getInstance(mActivity).load("api_key");
        // Shown before the request is enqueued and hidden in both callbacks unless the activity is
        // finishing.
        showProgress();
        API.get(mActivity).getHistory(apiKey, LanguageHelper.getLanguage(mActivity),
                intent.getIntExtra(EXTRA_DEVICE_ID, -1),
                intent.getStringExtra(EXTRA_FROM_DATE), intent.getStringExtra(EXTRA_FROM_TIME),
                intent.getStringExtra(EXTRA_TO_DATE), intent.getStringExtra(EXTRA_TO_TIME))
                .enqueue(new Callback<GetHistoryResult>() {
                    @Override
                    public void onResponse(Call<GetHistoryResult> call, Response<GetHistoryResult> response) {
                        // Skips all UI work once the activity is finishing, including hiding the
                        // progress.
                        if (mActivity.isFinishing()) return;
                        hideProgress();
                        if (response.isSuccessful()) {
                            GetHistoryResult result = response.body();
                            // A successful code with no parsed body counts as a search error,
                            // while a body with no items counts as no data.
                            if (result == null) {
                                Log.d(TAG, "onResponse: result=null");
                                mMainView.showSearchError();
                            } else if (result.items == null || result.items.isEmpty()) {
                                mMainView.showNoData();
                            } else {
                                mGetHistoryResult = result;
                                // Opens the map first, passing no single history item.
                                displayMapFragment(null);
                            }
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                            // A 403 toasts the permission message and closes the screen; other
                            // codes report a search error.
                            if (response.code() == 403) {
                                Toast.makeText(mActivity, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                mActivity.finish();
                            } else {
                                mMainView.showSearchError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetHistoryResult> call, Throwable t) {
                        // Logged before the finishing check, so the failure is recorded either
                        // way.
                        Log.e(TAG, "onFailure: ", t);
                        if (mActivity.isFinishing()) return;
                        hideProgress();
                        mMainView.showInterentError();
                    }
                });
    }

    /**
     * Accepts null, as the load path passes; the activity layout must contain the navigation view
     * with a navigation_map item.
     */
    public void displayMapFragment(HistoryItem historyItem) {
        // a route item opens the map: mark the map tab without firing its listener
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).getMenu()
                .findItem(R.id.navigation_map).setChecked(true);
        showFragment(new HistoryMapFragment(), historyItem);
    }

    public void displayDetailFragment() {
        // Like the other display methods, each call builds a fresh fragment with no history item.
        showFragment(new HistoryDetailFragment(), null);
    }

    public void displayHistoryStatisticsFragment() {
        showFragment(new HistoryLogFragment(), null);
    }

    public void displayGraphFragment() {
        showFragment(new HistoryGraphFragment(), null);
    }

    private void showFragment(Fragment fragment, HistoryItem historyItem) {
        if (mGetHistoryResult == null) return; // history not loaded yet
        Bundle bundle = new Bundle();
        // A null historyItem is stored as a null entry under KEY_HISTORY_ITEM.
        bundle.putSerializable(KEY_HISTORY_RESULT, mGetHistoryResult);
        bundle.putSerializable(KEY_HISTORY_ITEM, historyItem);
        fragment.setArguments(bundle);
        // replace keeps one fragment in the container. commitAllowingStateLoss lets a commit from
        // the network callback go through even after the activity has saved its state, where
        // commit would throw.
        mFragmentManager.beginTransaction()
                .replace(R.id.history_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    private void showProgress() {
        if (mActivity instanceof ProgressDisplay) {
            ((ProgressDisplay) mActivity).showProgress();
        }
    }

    private void hideProgress() {
        if (mActivity instanceof ProgressDisplay) {
            ((ProgressDisplay) mActivity).hideProgress();
        }
    }
}
