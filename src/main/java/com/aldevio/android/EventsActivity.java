/*
 * Hosts the event list and returns a chosen event to its caller. The fragment reports clicks
 * through IEventClickListener, and the event is serialized to JSON and set as this activity's
 * RESULT_OK data before it finishes.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;
import com.google.gson.Gson;

public class EventsActivity extends BaseActivity implements AllEventsFragment.IEventClickListener {

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.events_container)
    FrameLayout mEventsContainer;

    private AllEventsFragment mEventsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        ButterKnife.bind(this);

        mBackButton.setOnClickListener(view -> onBackPressed());

        // Looking the fragment up by tag reuses the one the fragment manager restores after
        // recreation, so a second copy is not added to the container.
        mEventsFragment = (AllEventsFragment) getSupportFragmentManager().findFragmentByTag(AllEventsFragment.TAG);
        if (mEventsFragment == null) {
            mEventsFragment = new AllEventsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.events_container, mEventsFragment, AllEventsFragment.TAG)
                    .commit();
        }
        // the fragment loads only once it is visible, i.e. after its view is attached
        mEventsContainer.post(() -> mEventsFragment.getData(3));
    }

    @Override
    public void onEventClick(Event event) {
        onEventSelected(new Gson().toJson(event));
    }

    /**
     * Also callable with ready-made JSON. The caller reads it back under MapActivity.EXTRA_EVENT
     * in its result.
     */
    public void onEventSelected(String eventJson) {
        Intent data = new Intent();
        data.putExtra(MapActivity.EXTRA_EVENT, eventJson);
        setResult(RESULT_OK, data);
        finish();
    }
}
