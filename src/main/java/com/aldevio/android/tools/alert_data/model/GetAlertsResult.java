/*
 * The body of the alerts list request, holding only the items list. The list stays null if the
 * response has no items.
 */
package com.aldevio.android.tools.alert_data.model;

import com.aldevio.android.tools.alert_data.model.edit_alert.AlertItem;

import java.util.ArrayList;

public class GetAlertsResult {

    private ArrayList<AlertItem> items;

    public ArrayList<AlertItem> getItems() {
        return items;
    }
}
