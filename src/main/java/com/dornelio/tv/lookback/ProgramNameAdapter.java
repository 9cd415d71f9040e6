/*
 * List adapter that shows one program name per row and paints the row at selectedPosition in the
 * pressed color, every other row white. Rows reuse recycled views through a holder kept in the
 * view's tag.
 */
package com.dornelio.tv.lookback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.live.pie.R;

import java.util.ArrayList;
import java.util.List;

public class ProgramNameAdapter extends BaseAdapter {
    private List<String> names = new ArrayList<>();

    private Context context;

    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selectedPosition = -1;

    public ProgramNameAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list; a null name is returned as null.
        return names.get(position) != null ? names.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameViewHolder holder;
        if (convertView == null) {
            holder = new NameViewHolder();
            // Inflated with no parent, so the layout params of the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lookback_name_list, null);
            if (convertView == null) {
                return null;
            }
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_program_name);
            convertView.setTag(holder);
        } else {
            holder = (NameViewHolder) convertView.getTag();
        }

        holder.nameView.setText(names.get(position));

        if(position == selectedPosition){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_press_color));
        }else{
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    /**
     * Only stores the index; rows change color on the next redraw, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    private static class NameViewHolder {
        TextView nameView;
    }
}
