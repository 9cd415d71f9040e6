package com.dornelio.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.model.Channel;

import java.util.ArrayList;

/**
 * Rows of the channel list: a heart for favourites, the channel number and the name. The row root
 * is a horizontal LinearLayout whose first child is the heart, which the long-press handler
 * relies on.
 */
public class ChannelListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; changes to the list appear after notifyDataSetChanged.
     */
    private ArrayList<Channel> channels;

    public ChannelListAdapter(Context context, ArrayList<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    /**
     * Replaces the list without notifying; call notifyDataSetChanged afterwards.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Null only when no list is set; an out-of-range position throws from the list.
        return channels == null ? null : channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_list, parent, false);
            holder = new ChannelViewHolder();
            holder.loveView = (ImageView) convertView.findViewById(R.id.iv_channel_love);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_channel_num);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_channel_name);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        // channels is not null here: getCount returns 0 without a list, so no rows are requested.
        Channel channel = channels.get(position);
        // Every field is set on each call because recycled rows keep the previous row's state.
        holder.loveView.setImageResource(channel.isFavorite() ? R.mipmap.ic_loved : R.mipmap.ic_love);
        // A negative number, as the placeholder has, shows the 1-based position instead.
        holder.numView.setText(channel.getChannelNum() < 0 ? "" + (position + 1) : "" + channel.getChannelNum());
        // The concatenation shows a null name as the text "null" instead of throwing.
        holder.nameView.setText("" + channel.getName());
        return convertView;
    }

    private static class ChannelViewHolder {
        ImageView loveView;
        TextView numView;
        TextView nameView;
    }
}
