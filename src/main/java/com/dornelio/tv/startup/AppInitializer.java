/*
 * Looks up the user's region from a remote IP lookup service at startup and keeps it in a static
 * field, saving each successful result to the AreaMessage preferences. On failure the last saved
 * region is read back instead, with a fixed default when none was saved. fetchRegion stores the
 * context that saveRegion also uses, so it has to run first.
 */
package com.dornelio.tv.startup;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Request;

import com.b.a.b.e;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.model.AreaEntity;

/**
 * 应用预初始化：获取用户所在地区
 */
public class AppInitializer {

    private static String regionId;
    private static Context appContext;

    /**
     * 获取用户所在地方
     */
    public static void fetchRegion(Context context) {
        appContext = context;
        Request request = new Request.Builder().url("http://ip.taobao.com/service/getIpInfo.php?ip=myip").get().build();
        // The override taking an Object expects an AreaEntity. A response without data leaves both
        // the field and the saved value unchanged.
        HttpHelper.getObject(request, AreaEntity.class, new e() {
            @Override
            public void a(Object response) {
                AreaEntity areaEntity = (AreaEntity) response;
                if (areaEntity != null && areaEntity.getData() != null) {
                    regionId = areaEntity.getData().getRegion_id();
                    saveRegion(regionId);
                }
            }

            @Override
            public void a(Exception e) {
                SharedPreferences preferences = appContext.getSharedPreferences("AreaMessage", Context.MODE_PRIVATE);
                regionId = preferences.getString("region_id", "110000");
            }
        });

    }

    private static void saveRegion(String regionId) {
        SharedPreferences preferences = appContext.getSharedPreferences("AreaMessage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clearing first leaves region_id as the only entry in the file.
        editor.clear();
        editor.putString("region_id", regionId);
        editor.apply();
    }
}
