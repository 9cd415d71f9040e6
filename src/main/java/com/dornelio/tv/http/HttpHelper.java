/*
 * Builds the shared HTTP client in init and offers shortcuts that pair a request with a parser for
 * a list, an old-style list or a single object, then pass request, parser and callback to b_2.
 */
package com.dornelio.tv.http;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.b.a.b.b_2;
import com.b.a.b.e;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static void init(Context context) {
        String httpCacheDirectory = getCacheDirPath(context);
        // 15 * 1024 * 1024 = 15,728,640 bytes of disk cache, kept under the app's files directory.
        int maxCacheSize = 15 * 1024 * 1024;
        Cache cache = new Cache(new File(httpCacheDirectory), maxCacheSize);
        // The offline interceptor runs as an application interceptor ahead of the cache, so it can
        // force cache use; the header interceptor runs only on real network calls. Connect waits 5
        // s and reads wait 10 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OfflineCacheInterceptor(context))
                .addNetworkInterceptor(new HeaderInterceptor(context))
                .cache(cache)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        b_2.a().a(client);
    }

    public static void getList(Request request, Class clazz, e callback) {
        b_2.a().a(request, new ListJsonParser(clazz), callback);
    }

    public static void getOldList(Request request, Class clazz, e callback) {
        b_2.a().a(request, new OldListJsonParser(clazz), callback);
    }

    public static void getObject(Request request, Class clazz, e callback) {
        b_2.a().a(request, new BeanJsonParser(clazz), callback);
    }

    public static void execute(Request request, e callback, com.b.a.b.c_2<?> jsonParser) {
        b_2.a().a(request, jsonParser, callback);
    }

    static String getCacheDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
    }
}
