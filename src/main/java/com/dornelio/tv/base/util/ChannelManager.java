/*
 * Holds the category and channel lists and the current position in them, and moves that position
 * for channel up and down, number entry and id lookup. setCategories must come first: it prunes
 * the list in place, and every other method reads categories, so loadChannels and the
 * first-category methods throw before it. channels is the channel list of the selected category,
 * refreshed by setCategoryIndex and loadChannels. channelIndex is a position inside that list,
 * checked only by setChannelIndex and getCurrentChannel. Stepping past either end of a category
 * moves into the neighbouring category, wrapping around the whole list.
 */
package com.dornelio.tv.base.util;

import android.text.TextUtils;

import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;

import java.util.ArrayList;

public class ChannelManager {
    private static ChannelManager instance;
    private ArrayList<Channel> channels;
    private ArrayList<Category> categories;
    private int categoryIndex;
    private int channelIndex;

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    public void loadChannels() {
        // Resets the working list to the first category without touching categoryIndex or
        // channelIndex.
        channels = categories.get(0).getChannels();
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<Channel> getFirstCategoryChannels() {
        return categories.get(0).getChannels();
    }

    public void setFirstCategoryChannels(ArrayList<Channel> channels) {
        categories.get(0).setChannels(channels);
    }

    public Channel getCurrentChannel() {
        Channel ret = null;
        if (channels == null || channels.size() == 0) {
            return ret;
        }

        // channelIndex is not checked when the category changes, so an index past the end of a
        // shorter list lands here and yields null.
        try {
            ret = channels.get(channelIndex);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public Category getCurrentCategory() {
        // An index left over from a longer list, after setCategories shrinks it, gives null.
        if (categories == null || categories.size() == 0 || categoryIndex >= categories.size()) {
            return null;
        }
        return categories.get(categoryIndex);
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int index) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        // Negative input selects the last category, and the modulo wraps values past the end: with
        // 3 categories, -1 gives 2 and 3 gives 0.
        if (index < 0) {
            index = categories.size() - 1;
        }
        categoryIndex = index % categories.size();
        channels = categories.get(categoryIndex).getChannels();
    }

    public boolean setChannelIndex(int index) {
        boolean ret = false;
        // An out-of-range index returns false and leaves the previous channelIndex in place.
        if (channels != null && index >= 0 && index <= channels.size() - 1) {
            ret = true;
            channelIndex = index;
        }
        return ret;
    }

    public boolean selectChannelByNum(String channelNum) {
        boolean ret = false;

        if (TextUtils.isEmpty(channelNum) || categories == null || categories.size() == 0) {
            return ret;
        }

        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category == null) {
                continue;
            }

            ArrayList<Channel> channels = category.getChannels();
            if (channels == null) {
                continue;
            }

            for (int j = 0; j < channels.size(); j++) {
                Channel channel = channels.get(j);
                if (channel == null) {
                    continue;
                }

                // The number is compared as text, ignoring case, and the first match across the
                // categories in list order wins.
                if (channelNum.equalsIgnoreCase("" + channel.getChannelNum())) {
                    setCategoryIndex(i);
                    channelIndex = j;
                    return true;
                }
            }
        }

        return ret;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public Channel nextChannel() {
        Channel ret = null;
        if (channels == null) {
            return ret;
        }

        // At the end of a category the position moves to the first channel of the next category;
        // from the last category, the modulo in setCategoryIndex wraps back to category 0.
        channelIndex += 1;
        if (channelIndex > channels.size() - 1) {
            channelIndex = 0;
            setCategoryIndex(++categoryIndex);
        }
        ret = getCurrentChannel();
        return ret;
    }

    public Channel previousChannel() {
        Channel ret = null;
        if (channels == null) {
            return ret;
        }

        channelIndex -= 1;
        // The category must switch before channelIndex is set, because setCategoryIndex replaces
        // channels and the new index is the last position of that new list. With 3 categories,
        // stepping back from channel 0 of category 0 lands on the last channel of category 2.
        if (channelIndex < 0) {
            setCategoryIndex(--categoryIndex);
            channelIndex = channels.size() - 1;
        }
        ret = getCurrentChannel();
        return ret;
    }

    public void selectChannelById(String channelId){
        if(TextUtils.isEmpty(channelId) || categories == null){
            return;
        }

        for(int i=0;i<categories.size();i++){
            Category category = categories.get(i);
            if(category == null){
                continue;
            }

            ArrayList<Channel> channels = category.getChannels();
            if(channels == null){
                continue;
            }

            for(int j = 0;j < channels.size();j++){
                Channel channel = channels.get(j);
                if(channel == null){
                    continue;
                }

                // The break leaves only the inner loop, so the search goes on through later
                // categories and the last category holding this id decides the selection. No match
                // leaves the position unchanged.
                if(channelId.equalsIgnoreCase(channel.getId())){
                    this.setCategoryIndex(i);
                    channelIndex = j;
                    break;
                }
            }
        }
    }

    /**
     * The caller's list is kept and pruned in place, and the current indices are not reset.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;

        if (this.categories == null) {
            return;
        }

        // Drop empty categories and channels without streams
        for (int i = 0; i < this.categories.size(); i++) {
            Category category = this.categories.get(i);

            if (category == null) {
                // Stepping i back after a removal makes the next pass read the element that
                // shifted into slot i.
                this.categories.remove(i);
                i--;
                continue;
            }

            if (category.getChannels() == null || category.getChannels().size() == 0) {
                this.categories.remove(i);
                i--;
            }

            ArrayList<Channel> channels = category.getChannels();
            if (channels == null) {
                continue;
            }

            // Channel pruning works on each category's own list, so the stored Category objects
            // also lose their null and streamless channels.
            for (int j = 0; j < channels.size(); j++) {
                Channel channel = channels.get(j);

                if (channel == null) {
                    channels.remove(j);
                    j--;
                    continue;
                }

                if (channel.getStreams() == null || channel.getStreams().size() == 0) {
                    channels.remove(j);
                    j--;
                    continue;
                }
            }
        }
    }

    public int getCategoryCount() {
        return categories == null ? 0 : categories.size();
    }
}
