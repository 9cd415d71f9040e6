/*
 * Lists a channel's streams as rows labelled with a localized prefix, a 1-based number and the
 * stream's definition in brackets. The selected row is coloured with the press colour and all the
 * others white. The first highlight comes from the stream index given to the constructor;
 * setSelectedPosition moves it and redraws only on a real change.
 */
package com.dornelio.tv.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.model.Stream;

import java.util.ArrayList;

/**
 * Stream 视频流适配器
 */
public class StreamAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Stream> streams;
    private int selectedPosition = 0;

    public StreamAdapter(Context context, ArrayList<Stream> streams, int streamIndex) {
        this.context = context;
        this.streams = streams;
        // Taken as given, with no bounds check; an out-of-range index highlights no row.
        this.selectedPosition = streamIndex;
    }

    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView never reads from it.
        return streams != null ? streams.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return streams != null ? streams.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String value = context.getResources().getString(R.string.yuan);
        // Numbers start at 1: position 2 with definition "HD" shows the prefix followed by
        // "3(HD)".
        int streamNum = position + 1;

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_choose_stream, null);
            if (convertView == null) {
                return null;
            }
            holder.text = (TextView) convertView.findViewById(R.id.text_stream_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Stream stream = streams.get(position);
        holder.text.setText(value + streamNum + "(" + stream.getDefinition() + ")");
        // The colour is set both ways because a recycled row keeps the colour it had for its
        // earlier position.
        if (selectedPosition == position) {
            holder.text.setTextColor(context.getResources().getColor(R.color.text_press_color));
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
    }
}
