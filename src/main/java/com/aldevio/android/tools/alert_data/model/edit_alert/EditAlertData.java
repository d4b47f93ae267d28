/*
 * Alert form data inherited from AlertData, plus the AlertItem being edited, read through getItem.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

import com.aldevio.android.tools.alert_data.model.add_alert.AlertData;

public class EditAlertData extends AlertData {

    private AlertItem item;

    public AlertItem getItem() {
        return item;
    }
}
