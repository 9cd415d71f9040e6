/*
 * Supplies the rows of a single-choice list of text labels, each row showing its label and a check
 * box. Only the row at the selected position is ticked. The caller passes the label list once and
 * moves the tick with setSelectedPosition, which redraws the list only when the position really
 * changes.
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
 * 开机启动类别
 */
public class BootSysAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    /**
     * Index of the ticked row. It starts at 0, so the first row is ticked until told otherwise. It
     * is not bounds-checked, so an index outside the list ticks no row.
     */
    private int selectedPosition = 0;

    public BootSysAdapter(Context context, ArrayList<String> items) {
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
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_boot_sys, null);
            if (convertView == null) return null;
            holder.text = (TextView) convertView.findViewById(R.id.text_boot_syses);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_boot_sys);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String value = items.get(position);
        // An empty or null label leaves the text a recycled row showed before.
        if (!TextUtils.isEmpty(value)) {
            holder.text.setText(value);
        }
        // The box is set both ways because rows are recycled, and a reused view would otherwise
        // keep the tick from its earlier position.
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
