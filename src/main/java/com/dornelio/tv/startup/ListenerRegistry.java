/*
 * Fetches the off-program list and keeps it in a static list that getPrograms returns. The
 * listener's onReady is called on both success and failure, so the splash caller hears back on
 * either outcome. On failure the list keeps its previous contents, which are empty at first.
 */
package com.dornelio.tv.startup;

import okhttp3.Request;

import com.b.a.b.e;
import com.dornelio.tv.activity.SplashActivity;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.model.OffProgramEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载下架节目列表，完成后通知监听者
 */
public class ListenerRegistry {

    private static List<OffProgramEntity> programs = new ArrayList<OffProgramEntity>();

    public static void loadPrograms(final SplashActivity.OnFinishListener listener) {
        Request request = new Request.Builder().url("http://api.tvapp.example/api/offProgram/list").get().build();
        HttpHelper.getOldList(request, OffProgramEntity.class, new e() {
            @Override
            public void a(Object response) {
                programs = (List<OffProgramEntity>) response;
                listener.onReady();
            }

            @Override
            public void a(Exception e) {
                listener.onReady();
            }
        });
    }

    public static List<OffProgramEntity> getPrograms() {
        return programs;
    }

}
