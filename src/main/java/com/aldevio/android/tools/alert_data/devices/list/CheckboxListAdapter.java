/*
 * Shows a list of CheckableItemDTO rows, each with a checkbox and a name label, and narrows that
 * list by a text filter. The adapter keeps two lists. The original list is the full data, and the
 * filtered list is what getCount, getItem and getView read. Both point to the same list until a
 * filter runs. CustomFilter builds a new filtered list from the original, and publishResults swaps
 * it in and asks the ListView to redraw. Filtered entries are the same objects as the originals,
 * so a checked state set through either list shows in both.
 */
package com.aldevio.android.tools.alert_data.devices.list;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;

import java.util.ArrayList;
import java.util.List;

public class CheckboxListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Backs every row the ListView shows. It is replaced only by publishResults.
     */
    private List<CheckableItemDTO> mFilteredCheckableItemDTOs;
    /**
     * Full data set that each filter pass searches. It is never replaced after construction.
     */
    private List<CheckableItemDTO> mOriginalCheckableItemDTOs;

    /**
     * This Adapter generates Item for ListView. each item contains a checkbox and Textview for item name.
     * as of no children Views, we use Holder pattern for better performance and minimum memory usage.
     *
     * @param context             AppContext.
     * @param checkableItemDTOS list of CheckableItemDTO items
     */
    public CheckboxListAdapter(Context context, final List<CheckableItemDTO> checkableItemDTOS) {
        this.context = context;
        this.mOriginalCheckableItemDTOs = checkableItemDTOS;
        this.mFilteredCheckableItemDTOs = checkableItemDTOS;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view rather than an exception.
        if (mFilteredCheckableItemDTOs != null)
            return mFilteredCheckableItemDTOs.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mFilteredCheckableItemDTOs != null)
            return mFilteredCheckableItemDTOs.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the current filtered position, so the same item can get a different id after
        // filtering.
        return position;
    }

    /**
     * generate Item from custom layout into ListView
     *
     * @param position    position of the item.
     * @param convertView View.
     * @return the item View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItemViewHolder holder;
        if (convertView != null) {
            // A recycled row already holds its holder as a tag, so it skips inflating and the view
            // lookups.
            holder = (ListViewItemViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_device_list_checkbox, null);
            CheckBox checkBox = convertView.findViewById(R.id.list_view_item_checkbox);
            TextView textView = convertView.findViewById(R.id.list_view_item_text);
            Typeface face = ResourcesCompat.getFont(context, R.font.opensans_regular);
            textView.setTypeface(face);
            holder = new ListViewItemViewHolder(convertView);
            holder.setItemCheckbox(checkBox);
            holder.setItemTextView(textView);
            convertView.setTag(holder);
        }

        // Every styling property set below is assigned in both branches. A recycled row may have
        // been drawn in the other style, and any property left unset would carry over.
        CheckableItemDTO checkableItemDTO = mFilteredCheckableItemDTOs.get(position);

        // Items with id 99 or 98 are drawn as centered bold rows with the checkbox hidden. All
        // other items are drawn as normal checkable rows.
        if (checkableItemDTO.getId() == 99 || checkableItemDTO.getId() == 98) {
            Typeface faceBold = ResourcesCompat.getFont(context, R.font.opensans_bold);
            holder.getItemCheckbox().setVisibility(View.GONE);
            holder.getItemTextView().setText(checkableItemDTO.getItemText());
            holder.getItemTextView().setTypeface(faceBold);
            holder.getItemTextView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.getItemTextView().setPadding(0, 5, 0, 5);
        } else {
            holder.getItemCheckbox().setVisibility(View.VISIBLE);
            holder.getItemCheckbox().setChecked(checkableItemDTO.isChecked());
            holder.getItemTextView().setText(checkableItemDTO.getItemText());
            holder.getItemTextView().setTypeface(ResourcesCompat.getFont(context, R.font.opensans_regular));
            holder.getItemTextView().setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
            holder.getItemTextView().setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * Create filter for list view.
     */
    public Filter getFilter() {
        // Each call returns a new filter, but every filter writes to the same filtered list on
        // this adapter.
        return new CustomFilter();
    }

    /**
     * Apply filter to list view.
     */
    public class CustomFilter extends Filter {

        /**
         * function for filter
         *
         * @param constraint CharSequence.
         * @return FilterResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case on both sides. For example, constraint "HO" becomes "ho" and
            // matches an item whose text is "Home".
            String filterString = constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            // An empty constraint restores the full original list instead of matching every item.
            if (filterString != null && filterString.length() > 0) {
                ArrayList<CheckableItemDTO> tempList = new ArrayList<>();

                // search content in items
                for (int i = 0; i < mOriginalCheckableItemDTOs.size(); i++) {

                    // This is a substring match, not a prefix match. The original order is kept in
                    // the result.
                    if (mOriginalCheckableItemDTOs.get(i).getItemText().toLowerCase().contains(filterString)) {
                        tempList.add(mOriginalCheckableItemDTOs.get(i));
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = mOriginalCheckableItemDTOs.size();
                filterResults.values = mOriginalCheckableItemDTOs;
            }

            return filterResults;
        }

        /**
         * publish the result fo filter to list view.
         *
         * @param constraint CharSequence
         * @param results    FilterResults
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // Android calls this on the UI thread after performFiltering has run on a worker
            // thread. The list swap and notifyDataSetChanged therefore happen where the view can
            // be updated.
            mFilteredCheckableItemDTOs = (ArrayList<CheckableItemDTO>) results.values;
            notifyDataSetChanged();
        }
    }
}
