/*
 * Feeds a weekday-by-time-slot grid to an ExcelPanel: weekday names across the top, time slots
 * down the left, and one coloured cell per slot and weekday. It keeps the three lists given to
 * setAllData and reads them while binding. Taps on a cell or a weekday header go to the
 * SchedulesContract.AdapterView listener, and this adapter never changes the lists itself.
 */
package com.aldevio.android.tools.alert_data.schedules;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zhouchaoyuan.excelpanel.BaseExcelPanelAdapter;

import com.aldevio.android.R;
import com.aldevio.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SchedulesAdapter extends BaseExcelPanelAdapter<String, String, Boolean> {

    private final Context mContext;
    private final SchedulesContract.AdapterView mListener;

    private List<String> mTimeSlots = new ArrayList<>();
    private List<String> mDays = new ArrayList<>();
    private List<List<Boolean>> mCells = new ArrayList<>();

    public SchedulesAdapter(Context context, SchedulesContract.AdapterView listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    public void setAllData(List<String> leftData, List<String> topData, List<List<Boolean>> majorData) {
        // Kept so the bind methods can index them. Cells are [time slot][weekday], with rows
        // matching leftData and columns matching topData.
        mTimeSlots = leftData;
        mDays = topData;
        mCells = majorData;
        super.setAllData(leftData, topData, majorData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(createCell());
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition) {
        // vertical is the time-slot row and horizontal the weekday column. For example, (2, 5)
        // reads the third slot of the sixth weekday.
        boolean checked = mCells.get(verticalPosition).get(horizontalPosition);
        // A checked cell uses the primary colour and an unchecked one the lightest grey.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, checked ? R.color.primary : R.color.greyLightest));
        // The listener takes the weekday first and the slot second, the reverse of the cells'
        // index order.
        holder.itemView.setOnClickListener(v -> mListener.onItemToggled(horizontalPosition, verticalPosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(createCell());
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CellHolder) holder).mText.setText(mDays.get(position));
        // A header tap passes the weekday index, so the listener can toggle that whole column.
        holder.itemView.setOnClickListener(v -> mListener.onTopItemToggled(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(createCell());
    }

    /**
     * Time-slot labels get no click listener, so a whole row cannot be toggled from here.
     */
    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CellHolder) holder).mText.setText(mTimeSlots.get(position));
    }

    @Override
    public View onCreateTopLeftView() {
        // The top-left corner is an empty cell of the same size as the others.
        return createCell();
    }

    private TextView createCell() {
        TextView cell = new TextView(mContext);
        // Every cell is 56 by 32 dp, converted to pixels, so headers, labels and cells line up.
        cell.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(mContext, 56), Utils.dpToPx(mContext, 32)));
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    private static class CellHolder extends RecyclerView.ViewHolder {

        final TextView mText;

        CellHolder(TextView itemView) {
            super(itemView);
            mText = itemView;
        }
    }
}
