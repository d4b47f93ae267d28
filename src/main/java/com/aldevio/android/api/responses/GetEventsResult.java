package com.aldevio.android.api.responses;

import com.aldevio.android.models.Event;

import java.util.ArrayList;

/** A page of api/get_events. */
public class GetEventsResult {

    public Items items;

    public static class Items {
        public ArrayList<Event> data;
    }
}
