package com.dornelio.tv.lookback;

import okhttp3.Request;

import com.b.a.b.e;
import com.dornelio.tv.base.util.Logger;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.model.LookBackProgramEntity;

public class LookBackProgramLoader {
    /**
     * One static callback shared by all callers; a later load replaces it, so an earlier pending
     * request reports to the newest caller.
     */
    private static LoadCallback callback;
    /**
     * Any non-null value short-circuits later loads, whatever the channel id.
     */
    private static LookBackProgramEntity cachedProgram;

    public interface LoadCallback {
        void onLoaded();

        void onLoadFailed();
    }

    public static void load(String channelId, LoadCallback callback) {
        LookBackProgramLoader.callback = callback;
        // Served from cache synchronously, without a request.
        if(cachedProgram != null){
            callback.onLoaded();
        }else{
            String url = "http://api.tvservice.example/api/v1/programListHistory/" + channelId;
            Logger.logDebug("RequestUrl:", url);

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            HttpHelper.getObject(request, LookBackProgramEntity.class, new e() {
                @Override
                public void a(Exception e) {
                    LookBackProgramLoader.callback.onLoadFailed();
                }

                @Override
                public void a(Object obj) {
                    // Stored before validation, so an empty result is still cached and later loads
                    // report success without reloading.
                    cachedProgram = (LookBackProgramEntity) obj;
                    if(cachedProgram == null || cachedProgram.getData() == null || cachedProgram.getData().size() == 0){
                        LookBackProgramLoader.callback.onLoadFailed();
                    }else{
                        LookBackProgramLoader.callback.onLoaded();
                    }
                }
            });
        }
    }

    public static LookBackProgramEntity getCachedProgram() {
        return cachedProgram;
    }

    public static void setCachedProgram(LookBackProgramEntity cachedProgram) {
        LookBackProgramLoader.cachedProgram = cachedProgram;
    }
}
