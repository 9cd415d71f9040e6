/*
 * Supplies the rows of the decoder-choice list, each a text label with a check box that is ticked
 * only at the selected position. setSelectedPosition moves the tick and redraws only on a real
 * change, so the settings dialog can set it each time the tab opens without extra redraws.
 */
package com.dornelio.tv.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvivia.live.pie.R;

import java.util.ArrayList;

/**
 * 解码类别适配器
 */
public class DecodeTypeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    /**
     * Starts at 0, which ticks the first row until the dialog loads the saved choice. It is not
     * bounds-checked, and a value outside the list ticks no row.
     */
    int selectedPosition = 0;

    public DecodeTypeAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so the click handlers rely on position alone.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_decode_type, null);
            if (convertView == null) return null;
            holder.text = (TextView) convertView.findViewById(R.id.text_decode_types);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_decode_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String value = items.get(position);
        // A null or empty label keeps whatever text the recycled view held.
        if (!TextUtils.isEmpty(value)) {
            holder.text.setText(value);
        }
        // The box is set both ways because a recycled row would otherwise keep the tick state of
        // the row it last showed.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        CheckBox checkBox;

    }
}
