/*
 * An activity that shows one history record in four tabs chosen from a bottom navigation bar,
 * handing each tab switch to a DetailPresenter built in onCreate. The presenter is created only
 * after the views are bound and is given the launching intent. The error and empty-data callbacks
 * show a toast and close the screen, and showProgress and hideProgress toggle the progress bar. A
 * fragment can open the map for a chosen item through displayMap.
 */
package com.aldevio.android.history.details;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.history.fragment_route.HistoryDetailFragment;
import com.aldevio.android.models.HistoryItem;

public class HistoryDetail extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        DetailContract.MainView,
        HistoryDetailFragment.OpenMap,
        ProgressDisplay {

    /**
     * Assigned in onCreate, so it is null until an instance has been created and then holds the
     * resources of the latest one.
     */
    public static Resources mResources;
    private DetailPresenter mDetailPresenter;
    @BindView(R.id.navigation)
    BottomNavigationView navigation;
    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        // Binding must follow setContentView and come before any bound view is used, or the
        // annotated fields stay null.
        ButterKnife.bind(this);
        mResources = getResources();


        mDetailPresenter = new DetailPresenter(this, this, getSupportFragmentManager());
        mDetailPresenter.getIntentExtras(getIntent());

        // The presenter is assigned before this listener is set, so a tab selection never reaches
        // a null presenter.
        navigation.setOnNavigationItemSelectedListener(this);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the bar mark the item as selected, and an unknown id returns false
        // and leaves the selection unchanged.
        switch (item.getItemId()) {
            case R.id.navigation_map:
                // Passes null, while displayMap passes the item a fragment picked.
                mDetailPresenter.displayMapFragment(null);
                return true;
            case R.id.navigation_route:
                mDetailPresenter.displayDetailFragment();
                return true;
            case R.id.navigation_history_log:
                mDetailPresenter.displayHistoryStatisticsFragment();
                return true;
            case R.id.navigation_graph:
                mDetailPresenter.displayGraphFragment();
                return true;
        }
        return false;
    }


    @Override
    public void showSearchError() {
        Toast.makeText(this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        // The toast stays visible after finish closes the screen.
        finish();
    }

    @Override
    public void showInterentError() {
        Toast.makeText(this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showNoData() {
        Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void displayMap(HistoryItem historyItem) {
        mDetailPresenter.displayMapFragment(historyItem);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's layout space, so nearby views do not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
