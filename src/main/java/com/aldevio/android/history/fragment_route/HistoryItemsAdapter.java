/*
 * Renders each HistoryItem of a history result as one list row: its status title, start, duration
 * and distance. The result's item list backs the ArrayAdapter. The result's item classes are kept
 * so that each numeric status can be turned into its title.
 */
package com.aldevio.android.history.fragment_route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemClass;

import java.util.ArrayList;

public class HistoryItemsAdapter extends ArrayAdapter<HistoryItem> {

    /**
     * Lookup table that getHint searches to turn a status id into its title.
     */
    private ArrayList<HistoryItemClass> mItemClasses;

    public HistoryItemsAdapter(Context context, GetHistoryResult getHistoryResult) {
        // A layout resource of 0 is passed because getView inflates every row itself and never
        // uses a resource from the base class.
        super(context, 0, getHistoryResult.items);
        mItemClasses = getHistoryResult.item_class;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates item_history only when none is.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history, parent, false);
        }
        // The status text is an empty string when no item class has a matching id. The distance is
        // filled into the history_distance format string.
        HistoryItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvHistoryStatus)).setText(item.getHint(mItemClasses));
        ((TextView) convertView.findViewById(R.id.tvHistoryStart)).setText(item.show);
        ((TextView) convertView.findViewById(R.id.tvHistoryDuration)).setText(item.time);
        ((TextView) convertView.findViewById(R.id.tvHistoryDistance)).setText(getContext().getString(R.string.history_distance, item.distance));
        return convertView;
    }
}
