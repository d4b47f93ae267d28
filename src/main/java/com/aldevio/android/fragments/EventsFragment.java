/*
 * Shows the events reported for one device, chosen by the "eventId" argument, and lets the user
 * narrow them to today, yesterday, the last week or the last month. After the view is created,
 * makeCall fetches all events and keeps those whose device_id matches. It then applies the TODAY
 * filter. Each interval click rebuilds sortedEvents from originalEventsArray, so filters never
 * stack. Clicking an event either hands its JSON to EventsActivity or passes the event on to a
 * host that implements the click interface.
 */
package com.aldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldevio.android.EventsActivity;
import com.aldevio.android.R;
import com.aldevio.android.adapters.EventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class EventsFragment extends Fragment implements AllEventsFragment.IEventClickListener {
    private static final String TAG = EventsFragment.class.getSimpleName();

    /**
     * Set in onCreateView and used by makeCall to supply the API key, so the view must be created
     * before the request is sent.
     */
    MyPreferenceManager prefs;

    EventsAdapter adapter;
    /**
     * Device id that events must match; stays 0 when the fragment has no arguments.
     */
    private int markerId;


    @BindView(R.id.events_list)
    ListView list;

    @Override
    public void onEventClick(Event eventModel) {
        // Only EventsActivity gets the event as a Gson JSON string; any other host must implement
        // IEventClickListener, or the cast throws ClassCastException.
        if (getActivity() instanceof EventsActivity)
            onEventSelected(new Gson().toJson(eventModel));
        else
            ((AllEventsFragment.IEventClickListener) getActivity()).onEventClick(eventModel);
    }


    @BindView(R.id.content_layout)
    RelativeLayout content_layout;
    @BindView(R.id.loading_layout)
    RelativeLayout loading_layout;
    @BindView(R.id.nodata_layout)
    RelativeLayout nodata_layout;

    @BindView(R.id.today)
    TextView todayLabel;
    @BindView(R.id.yesterday)
    TextView yesterdayLabel;
    @BindView(R.id.week)
    TextView weekLabel;
    @BindView(R.id.month)
    TextView monthLabel;
    @BindView(R.id.interval)
    TextView intervalLabel;

    @BindView(R.id.title)
    TextView titleText;

    @BindView(R.id.from_to_layout)
    FrameLayout fromToLayout;
    @BindView(R.id.from_date)
    TextView fromDateTextView;
    @BindView(R.id.to_date)
    TextView toDateTextView;


    /**
     * Full list as returned by the server, before filtering by device.
     */
    ArrayList<Event> eventsArray;
    /**
     * The list currently shown. filterEventsByDate removes entries from it in place.
     */
    ArrayList<Event> sortedEvents = new ArrayList<>();
    /**
     * Baseline of this device's events. Each interval change copies it into a fresh sortedEvents
     * before filtering.
     */
    ArrayList<Event> originalEventsArray;


    View startSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.events_fragment_layout, container, false);
        // Binding has to happen before any @BindView field is touched, including the list and
        // labels used just below.
        ButterKnife.bind(this, root);


        // The fragment itself is passed in, so it receives the adapter's event clicks through
        // onEventClick.
        adapter = new EventsAdapter(getContext(), this);
        list.setAdapter(adapter);

        prefs = MainApplication.get().getPrefManager();

        titleText.setText(getString(R.string.device_events));
        // The custom interval label is hidden, so only the four fixed ranges can be picked.
        intervalLabel.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            Log.e("onViewCreated", "markerId is null");
        } else {
            // Reads the device id from the "eventId" key. getInt gives 0 if the key is absent.
            markerId = getArguments().getInt("eventId");
            Log.i("onViewCreated", "Marker id:  " + markerId);
        }
        makeCall();
        setOnClickListeners();
    }

    private void makeCall() {
        if (isAdded()) {
            loading_layout.setVisibility(View.VISIBLE);
            // Requests events with the stored API key, the current app language and a fixed 0
            // argument. The response arrives asynchronously on the callback below.
            Call<GetEventsResult> call = API.get(getContext()).getEvents(prefs.getAPIKey(), LanguageHelper.getLanguage(getActivity()), 0);

            call.enqueue(new Callback<GetEventsResult>() {
                @Override
                public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                    Log.d(TAG, "onResponse: ");
                    // The response can arrive after the fragment has been detached. Without this
                    // guard, getContext and getString would fail.
                    if (!isAdded()) return;

                    if (response.isSuccessful()) {
                        GetEventsResult result = response.body();

                        if (result != null && result.items != null && result.items.data != null) {
                            eventsArray = result.items.data;
                            Event event = new Event();
                            // Keeps only the events of this device. For example, with markerId 5
                            // and server device_ids 5, 7, 5, two events are appended.
                            for (int i = 0; i < eventsArray.size(); i++) {
                                if (eventsArray.get(i).device_id == markerId) {
                                    event = eventsArray.get(i);
                                    sortedEvents.add(event);
                                }
                            }
                            // This is the same list object as sortedEvents, not a copy. The
                            // changeInterval call below replaces sortedEvents with a copy before
                            // it removes anything.
                            originalEventsArray = sortedEvents;

                            if (!sortedEvents.isEmpty()) {
                                adapter.setArray(sortedEvents);
                            }

                            // The loading view is hidden only on this path, once data has been
                            // parsed. Exactly one of the content and no-data views is then shown.
                            loading_layout.setVisibility(View.GONE);
                            if (!sortedEvents.isEmpty()) {
                                content_layout.setVisibility(View.VISIBLE);
                            } else {
                                nodata_layout.setVisibility(View.VISIBLE);
                            }
                            // Applies the default range so the first screen shows only today's
                            // events of this device.
                            changeInterval(Intervals.TODAY);
                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GetEventsResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Log.d(TAG, "makeCall: fragment not visible!");
        }
    }

    private void setOnClickListeners() {
        if (isAdded()) {
            // Each label re-runs changeInterval, which always restarts from the full device list
            // rather than from the previous filter's result.
            todayLabel.setOnClickListener(view -> changeInterval(Intervals.TODAY));
            yesterdayLabel.setOnClickListener(view -> changeInterval(Intervals.YESTERDAY));
            weekLabel.setOnClickListener(view -> changeInterval(Intervals.WEEK));
            monthLabel.setOnClickListener(view -> changeInterval(Intervals.MONTH));
            intervalLabel.setOnClickListener(view -> changeInterval(Intervals.INTERVAL));

        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

    private void filterEventsByDate(Date start, Date end) {
        if (isVisible()) {
            // Uses the iterator's remove so entries can be dropped while the list is being walked,
            // which would otherwise throw ConcurrentModificationException.
            Iterator<Event> i = sortedEvents.iterator();
            while (i.hasNext()) {
                Event event = i.next(); // must be called before you can call i.remove()
                String eventTime = event.time;
                // Event times are expected as text in this pattern. The hh field is the 1–12 hour,
                // and English locale keeps parsing independent of the device language.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                Date date = null;

                try {
                    date = format.parse(eventTime);
                    Log.d("test", date.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Date.compareTo returns -1, 0 or 1, so this drops events strictly before start or
                // strictly after end. Both bounds are inclusive.
                if (date.compareTo(start) == -1 || date.compareTo(end) == 1) {
                    i.remove();
                }
            }
            // Hands the filtered list to the adapter and triggers a redraw.
            adapter.setArray(sortedEvents);
            adapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

    private void changeInterval(Intervals interval) {
        if (isVisible()) {
            // Clears every label's highlight first, so after the switch only the chosen range
            // appears selected.
            disableAllIntervalButtons();
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            if (originalEventsArray != null) {
                // Starts each filter from a copy of the device's events, so switching from TODAY
                // to MONTH can bring back events TODAY removed.
                sortedEvents = new ArrayList<>(originalEventsArray);
            }
            switch (interval) {
                case TODAY:
                    todayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    todayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    //Set start date:
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);

                    //Set end date:
                    end.set(Calendar.HOUR_OF_DAY, 23);
                    end.set(Calendar.MINUTE, 59);
                    end.set(Calendar.SECOND, 59);
                    break;
                case YESTERDAY:
                    yesterdayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    //Set start date:
                    start.add(Calendar.DATE, -1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);

                    //Set end date:
                    end.add(Calendar.DATE, -1);
                    end.set(Calendar.HOUR_OF_DAY, 23);
                    end.set(Calendar.MINUTE, 59);
                    end.set(Calendar.SECOND, 59);
                    break;
                case WEEK:
                    weekLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    weekLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    //Set start date:
                    start.add(Calendar.DATE, -7);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);

                    //Set end date:
                    end.set(Calendar.HOUR_OF_DAY, 23);
                    end.set(Calendar.MINUTE, 59);
                    end.set(Calendar.SECOND, 59);
                    break;
                case MONTH:
                    monthLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    monthLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    //Set start date:
                    start.add(Calendar.DATE, -30);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);

                    //Set end date:
                    end.set(Calendar.HOUR_OF_DAY, 23);
                    end.set(Calendar.MINUTE, 59);
                    end.set(Calendar.SECOND, 59);
                    break;
                case INTERVAL:
                    // No bounds are set and no label is highlighted. Start and end both stay at
                    // the moment their calendars were created.
                    break;
            }
            if (sortedEvents != null) {
                filterEventsByDate(start.getTime(), end.getTime());
            }
        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

    void onEventSelected(String event) {
        // Reached from onEventClick only when the host is EventsActivity, so this cast matches
        // that path.
        EventsActivity activity = (EventsActivity) getActivity();

        if (activity != null) {
            activity.onEventSelected(event);
        } else {
            Log.d(TAG, "onEventSelected: activity == null");
        }
    }

    private enum Intervals {
        TODAY,
        YESTERDAY,
        WEEK,
        MONTH,
        INTERVAL,
    }

    /**
     * Gives all five labels a transparent background and the platform tertiary text colour, and
     * hides the from/to date row. It does nothing if the fragment is not visible or has no
     * context.
     */
    private void disableAllIntervalButtons() {
        if (isVisible() && getContext() != null) {
            todayLabel.setBackgroundColor(Color.TRANSPARENT);
            todayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            yesterdayLabel.setBackgroundColor(Color.TRANSPARENT);
            yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            weekLabel.setBackgroundColor(Color.TRANSPARENT);
            weekLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            monthLabel.setBackgroundColor(Color.TRANSPARENT);
            monthLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            intervalLabel.setBackgroundColor(Color.TRANSPARENT);
            intervalLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            fromToLayout.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "fragment not visible!");
        }
    }

}
