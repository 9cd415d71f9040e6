/*
 * Caches electronic programme guide data per channel id and answers which programme is on now and
 * which comes next. For one date, loadPrograms asks EpgAgent for the guide of each uncached
 * channel in a category. Each callback parses the JSON reply into a ProgramEntity and stores it
 * under the id that was requested. getProgram and getCurrentProgramTitles read only that cache, so
 * they return null until a reply has arrived. The singleton is created lazily without locking.
 */
package com.dornelio.tv.base.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.epg.loader.EpgAgent;
import com.ralredor.epg.loader.EpgCallback;
import com.dornelio.tv.http.JsonUtil;
import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;
import com.dornelio.tv.model.ContentEntity;
import com.dornelio.tv.model.ProgramEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramManager {
    private static ProgramManager instance;
    private HashMap<String, ProgramEntity> programs;
    private Handler handler;

    private ProgramManager() {
        programs = new HashMap<String, ProgramEntity>();
        handler = new Handler(Looper.getMainLooper());
    }

    public static ProgramManager getInstance() {
        if (instance == null) {
            instance = new ProgramManager();
        }
        return instance;
    }

    public void loadPrograms(Category category, String date) {
        if (category == null || category.getChannels() == null) {
            return;
        }

        final List<Channel> channels = category.getChannels();
        if (channels == null || channels.size() <= 0) {
            return;
        }

        for (Channel channel : channels) {
            final String id = channel.getId();

            // Channels already cached are skipped, so a later load for another date does not
            // replace a stored guide.
            if (TextUtils.isEmpty(id) || getProgram(id) != null) {
                continue;
            }

            EpgAgent.getInstance().requestEpg(id, date, new EpgCallback() {

                @Override
                public void onResult(String jsonStr) {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // Only a guide with entries is stored; without one the channel stays
                        // uncached and is asked for again by the next load.
                        ProgramEntity programEntity = JsonUtil.fromJson(jsonStr, ProgramEntity.class);
                        if (programEntity != null && programEntity.getContent() != null && programEntity.getContent().size() > 0) {
                            for (ContentEntity contentEntity : programEntity.getContent()) {
                                // Each entry is tagged with the id carried in the reply, while the
                                // cache key stays the requested id.
                                contentEntity.setChannelId(programEntity.getId());
                            }
                            programs.put(id, programEntity);
                        }
                    }
                }

                @Override
                public void onEmpty() {
                    Log.e("ProgramManager", "load program failed:" + id);
                }
            });
        }
    }

    public ProgramEntity getProgram(String channelId) {
        return programs == null ? null : programs.get(channelId);
    }

    public ArrayList<String> getCurrentProgramTitles(String channelId, long current) {
        if (programs.containsKey(channelId)) {
            List<ContentEntity> content = programs.get(channelId).getContent();
            ArrayList<String> titles = new ArrayList<String>();

            // Entries are scanned in list order, and current must use the same units as
            // getStartTime and getEndTime. A match includes the start time and excludes the end
            // time.
            for (int i = 0; i < content.size(); i++) {
                if (current >= content.get(i).getStartTime() && current < content.get(i).getEndTime()) {
                    titles.add(content.get(i).getTitle());
                    // The next title wraps around to the first entry: with three entries and
                    // current inside the third, the titles of the third and first entries come
                    // back.
                    titles.add(content.get((i + 1) % content.size()).getTitle());
                    return titles;
                }
            }
        }

        // Returns null when the channel is uncached or no entry covers current.
        return null;
    }
}
