/*
 * Application interceptor that sets cache rules by connectivity: offline, requests are forced to
 * the cache; online, a request without Cache-control gets max-age=0, so a cached copy must be
 * revalidated.
 */
package com.dornelio.tv.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class OfflineCacheInterceptor implements Interceptor {

    private Context context;

    public OfflineCacheInterceptor(Context context) {
        this.context = context;
    }

    /**
     * False when the manager is missing, no network is active, or any lookup throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return (info != null) && info.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 无网络时强制使用缓存
        if (!isNetworkAvailable(context)) {
            // FORCE_CACHE makes OkHttp answer only from the cache, returning a 504 response when
            // nothing is stored.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        } else if (request.header("Cache-control") == null) {
            request = request.newBuilder()
                    .addHeader("Cache-control", "public, max-age=" + 0)
                    .build();
        }

        return chain.proceed(request);
    }
}
