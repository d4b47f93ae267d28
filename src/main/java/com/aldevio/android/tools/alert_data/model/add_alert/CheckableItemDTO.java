/*
 * One row of a checkable list: the label text, the id of the item it stands for, and whether it is
 * ticked. These start as null, 0 and false.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class CheckableItemDTO {

    private boolean checked;
    private String itemText;
    private int id;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
