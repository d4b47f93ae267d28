/*
 * Contract for choosing an alert type and its attribute. View shows types, errors, loading state
 * and the custom-event layout. Presenter tracks the selected type, its attribute value or checked
 * items, and ids pre-checked from an edited alert. TypesPresenter calls View.setPresenter from its
 * constructor, and calls createCustomItemsLayout once custom events have loaded.
 */
package com.aldevio.android.tools.alert_data.types;

import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;

import java.util.ArrayList;
import java.util.List;

public interface TypesContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        /**
         * position is the type's index in the Presenter's type list.
         */
        void createCustomItemsLayout(Type type, int position);

        Presenter getPresenter();

        void updateUi();

        void onLoadingStarted();

        void onLoadingFinished();

        boolean isFilterApplied();

        void setTypes(ArrayList<Type> types);
    }

    interface Presenter {

        void onResume();

        void onCreate();

        void setTypes(ArrayList<Type> types);

        List<Type> getTypes();

        void setSelectedTypePosition(int position);

        /** -1 = none. */
        int getSelectedTypePosition();

        /** The integer attribute's value: -1 until one is set, then the String set. */
        Object getSelectedAttributeValue();

        void setSelectedAttributeValue(String value);

        /**
         * Builds the checkable options of the type at position. In TypesPresenter,
         * getCheckableItemList returns null for any position not built yet.
         */
        void generateCheckableItemList(int position);

        List<CheckableItemDTO> getCheckableItemList(int position);

        /** Loads the custom events of the selected devices into the type, then view.createCustomItemsLayout. */
        void getCustomEventsByDevices(Type type, int position);

        /** "-" = none. */
        String getSelectedTypeName();

        void toggleCheckableItemList(boolean isChecked);

        void toggleCheckableItem(int position, boolean isChecked);

        void setSelectedType(String type);

        void findOutSelectedTypePosition();

        /**
         * These three setters each record the same checked ids. TypesPresenter ties those ids to
         * the type selected at the time of the call.
         */
        void setCheckedGeofences(ArrayList<Integer> ids);

        void setCheckedDriversChanged(ArrayList<Integer> ids);

        void setCheckedCustomEvents(ArrayList<Integer> ids);

        String getSelectedAttributeName();

        /** The checked ids of a multiselect attribute. */
        ArrayList<Integer> getSelectedAttributeValues();

        /** "integer" or "multiselect". */
        String getSelectedAttributeType();
    }
}
