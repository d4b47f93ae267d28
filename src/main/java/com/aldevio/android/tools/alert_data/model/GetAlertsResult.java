package com.aldevio.android.tools.alert_data.model;

import com.aldevio.android.tools.alert_data.model.edit_alert.AlertItem;

import java.util.ArrayList;

/** What api/get_alerts returns: the account's alerts. */
public class GetAlertsResult {

    private ArrayList<AlertItem> items;

    public ArrayList<AlertItem> getItems() {
        return items;
    }
}
