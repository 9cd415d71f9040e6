package com.dornelio.tv.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import b.s;
import b.x;
import b.z;

import java.io.IOException;

public class OfflineCacheInterceptor implements s {

    private Context context;

    public OfflineCacheInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the service is missing or throws, which forces cached responses.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                boolean result = (info != null) && info.isAvailable();
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public z a(s.a_2 chain) throws IOException {
        x request = chain.a();
        // 无网络时强制使用缓存
        if (!isNetworkAvailable(context)) {
            request = request.e()
                    .a(b.d.b_4)
                    .b();
        } else if (request.a("Cache-control") == null) {
            request = request.e()
                    .a("Cache-control", "public, max-age=" + 0)
                    .b();
        }

        return chain.a(request);
    }
}
