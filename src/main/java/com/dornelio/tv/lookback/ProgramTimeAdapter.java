/*
 * List adapter that shows one look-back program per row as its titleExtra followed by the start
 * date and time and the end time in parentheses, formatted by TimeUtil. The list is held by
 * reference and can be swapped with setPrograms.
 */
package com.dornelio.tv.lookback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.model.LookBackProgramEntity;
import com.dornelio.tv.util.TimeUtil;

import java.util.List;

public class ProgramTimeAdapter extends BaseAdapter {
    private List<LookBackProgramEntity.DataBean> programs;

    private Context context;

    public ProgramTimeAdapter(Context context, List<LookBackProgramEntity.DataBean> programs) {
        this.context = context;
        this.programs = programs;
    }

    /**
     * Replaces the list without notifying the view; callers refresh it themselves, e.g. with
     * notifyDataSetChanged.
     */
    public void setPrograms(List<LookBackProgramEntity.DataBean> programs){
        this.programs = programs;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return programs == null ? 0 : programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position) != null ? programs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeViewHolder holder;
        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lookback_time_list, null);
            if (convertView == null) {
                return null;
            }
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_program_time);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }

        // The start time is used twice, as a date and as a clock time, joined with no separator;
        // if formatDate gives D and formatTime gives S for the start and E for the end, the row
        // reads titleExtra(DS-E).
        String time = TimeUtil.formatDate(programs.get(position).getStartTime()) + TimeUtil.formatTime(programs.get(position).getStartTime()) + "-" + TimeUtil.formatTime(programs.get(position).getEndTime());
        holder.timeView.setText(programs.get(position).getTitleExtra() + "(" + time + ")");

        return convertView;
    }

    private static class TimeViewHolder {
        TextView timeView;
    }
}
