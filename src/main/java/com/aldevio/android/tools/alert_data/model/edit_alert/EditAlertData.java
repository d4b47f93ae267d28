package com.aldevio.android.tools.alert_data.model.edit_alert;

import com.aldevio.android.tools.alert_data.model.add_alert.AlertData;

/** What api/edit_alert_data returns: the lists of api/add_alert_data plus the alert itself. */
public class EditAlertData extends AlertData {

    private AlertItem item;

    public AlertItem getItem() {
        return item;
    }
}
