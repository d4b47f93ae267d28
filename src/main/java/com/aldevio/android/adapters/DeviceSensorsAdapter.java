/*
 * Binds a list of Sensor models to RecyclerView rows, each showing an icon glyph, a title and a
 * value. The adapter keeps the caller's list and uses it for item lookup, the row count and the
 * last-row check, and clear/addAll change that same list and then redraw everything. Each
 * ViewHolder is created once from the row layout and then rebound as it is recycled. Binding first
 * resets every view to defaults and then overwrites them from the item. The icon is a glyph string
 * from a string resource, chosen from the sensor type and, for battery and gsm, from its scale
 * value, and drawn with the icomoon.ttf typeface.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.utils.FontManager;

import java.util.ArrayList;

public class DeviceSensorsAdapter extends RecyclerView.Adapter<DeviceSensorsAdapter.ViewHolder>
{
    private static final String    TAG    = DeviceSensorsAdapter.class.getSimpleName();

    /**
     * This holds the list passed to the constructor, not a copy, so clear() and addAll() also
     * change the caller's list.
     */
    private final ArrayList<Sensor> mList;
    private final Context           mContext;


    public DeviceSensorsAdapter(ArrayList<Sensor> list, Context context)
    {
        mList         = list;
        mContext      = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the layout params are resolved against it.
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_sensor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceSensorsAdapter.ViewHolder holder, int i)
    {
        // The position indexes straight into mList, and a null entry is passed through for bind to
        // handle.
        holder.bind(mList.get(i));
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    public void clear()
    {
        mList.clear();
        // There is no changed range here, so every visible row is redrawn.
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Sensor> list)
    {
        // A null argument keeps the current contents instead of emptying the list.
        if(list == null)
            return;

        // The list is cleared before copying, so passing the adapter's own backing list leaves it
        // empty.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * This is an inner, non-static class so that bind can read the adapter's mContext and mList.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvImage;
        TextView tvTitle;
        TextView tvValue;
        View     vSeparator;

        ViewHolder(View view)
        {
            super(view);
            tvImage    = (TextView) view.findViewById(R.id.textView_sensor_icon);
            tvTitle    = (TextView) view.findViewById(R.id.textView_sensor_label);
            tvValue    = (TextView) view.findViewById(R.id.textView_sensor_value);
            vSeparator = view.findViewById(R.id.view_separator);
        }

        void bind(Sensor item)
        {
            // Defaults are set on every bind because holders are recycled; without this, a row
            // whose item or fields are null would keep the icon and text of the previous item
            // bound to it.
            String label = mContext.getString(R.string.icon_moon_signal);
            tvImage.setTypeface(FontManager.getTypeface(mContext, "icomoon.ttf"));
            tvImage.setText(label);
            tvTitle.setText(Html.fromHtml("-"));
            tvValue.setText("-");

            // Only the last row hides its separator; recycled holders must show it again
            if(getAdapterPosition() == mList.size() -1)
                vSeparator.setVisibility(View.GONE);
            else
                vSeparator.setVisibility(View.VISIBLE);

            // Returning here leaves the row on its defaults: the signal glyph and "-" for both
            // texts.
            if(item == null) {
                Log.d(TAG, "getView: item == null");
                return;
            }

            if(item.type == null) {
                Log.d(TAG, "getView: item.type == null");
                return;
            }

            // The String switch matches exactly and is case-sensitive, so any type not listed,
            // such as "Engine", falls to the default signal glyph.
            switch (item.type)
            {
                case "engine":
                    label = mContext.getString(R.string.icon_moon_engine);
                    break;

                case "ignition":
                    label = mContext.getString(R.string.icon_moon_ignition);
                    break;

                case "acc":
                    label = mContext.getString(R.string.icon_moon_ignition);
                    break;

                case "door":
                    label = mContext.getString(R.string.icon_moon_doors);
                    break;

                case "temperature":
                    label = mContext.getString(R.string.icon_moon_temperature);
                    break;

                case "battery":

                    // This break leaves the outer type switch, not just this case, so a battery
                    // sensor without a scale keeps the signal glyph set at the start of bind.
                    if (item.scale_value == null) {
                        Log.d(TAG, "getView: item.scale_value == null");
                        break;
                    }

                    // The Integer is unboxed here, which is why null is checked first; values 0 to
                    // 5 select a level glyph and any other value, for example 7 or -1, gets the
                    // generic battery glyph.
                    switch (item.scale_value) {

                        case 0:
                            label = mContext.getString(R.string.icon_moon_battery_0);
                            break;

                        case 1:
                            label = mContext.getString(R.string.icon_moon_battery_1);
                            break;

                        case 2:
                            label = mContext.getString(R.string.icon_moon_battery_2);
                            break;

                        case 3:
                            label = mContext.getString(R.string.icon_moon_battery_3);
                            break;

                        case 4:
                            label = mContext.getString(R.string.icon_moon_battery_4);
                            break;

                        case 5:
                            label = mContext.getString(R.string.icon_moon_battery_5);
                            break;

                        default:
                            label = mContext.getString(R.string.icon_moon_battery);
                            break;
                    }
                    break;

                case "gsm":

                    if (item.scale_value == null) {
                        Log.d(TAG, "getView: item.scale_value == null");
                        break;
                    }

                    // Unlike battery, values outside 0 to 5 reuse the level-5 glyph, so a scale of
                    // 9 looks the same as 5.
                    switch (item.scale_value) {

                        case 0:
                            label = mContext.getString(R.string.icon_moon_gsm_0);
                            break;

                        case 1:
                            label = mContext.getString(R.string.icon_moon_gsm_1);
                            break;

                        case 2:
                            label = mContext.getString(R.string.icon_moon_gsm_2);
                            break;

                        case 3:
                            label = mContext.getString(R.string.icon_moon_gsm_3);
                            break;

                        case 4:
                            label = mContext.getString(R.string.icon_moon_gsm_4);
                            break;

                        case 5:
                            label = mContext.getString(R.string.icon_moon_gsm_5);
                            break;

                        default:
                            label = mContext.getString(R.string.icon_moon_gsm_5);
                            break;
                    }
                    break;

                case "numerical":
                    label = mContext.getString(R.string.icon_moon_odometer);
                    break;

                case "textual":
                    label = mContext.getString(R.string.icon_moon_textual);
                    break;

                case "satellites":
                    label = mContext.getString(R.string.icon_moon_signal);
                    break;

                case "speed":
                    label = mContext.getString(R.string.icon_moon_speed);
                    break;

                case "odometer":
                    label = mContext.getString(R.string.icon_moon_odometer);
                    break;

                case "engine_hours":
                    label = mContext.getString(R.string.icon_moon_engine_hours);
                    break;

                case "fuel_tank":
                    label = mContext.getString(R.string.icon_moon_fuel);
                    break;

                case "fuel_tank_calibration":
                    label = mContext.getString(R.string.icon_moon_fuel);
                    break;

                case "harsh_aAcceleration":
                    label = mContext.getString(R.string.icon_moon_speed);
                    break;

                case "harsh_breaking":
                    label = mContext.getString(R.string.icon_moon_rpm);
                    break;

                case "seatbelt":
                    label = mContext.getString(R.string.icon_moon_seatbelt);
                    break;

                case "tachometer":
                    label = mContext.getString(R.string.icon_moon_tachometer);
                    break;

                // "none" and any unknown type share the signal glyph, the same one used as the
                // default.
                case "none":
                default:
                    label = mContext.getString(R.string.icon_moon_signal);
                    break;
            }

            // Only one setText call is needed after the switch, because every case just picks the
            // label.
            tvImage.setText(label);

            // The name keeps its HTML styling as a Spanned, while a null name leaves "-".
            if(item.name != null)
                tvTitle.setText(Html.fromHtml(item.name));

            // toString() drops the markup styling, so a value like "<b>12</b> V" is shown as plain
            // "12 V".
            if(item.value != null)
                tvValue.setText(Html.fromHtml(item.value).toString());

        }
    }

}
