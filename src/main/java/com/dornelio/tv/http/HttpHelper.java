package com.dornelio.tv.http;

import android.content.Context;

import b.u;
import b.x;

import com.b.a.b.b_2;
import com.b.a.b.e;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static void init(Context context) {
        String httpCacheDirectory = getCacheDirPath(context);
        // 15 * 1024 * 1024 = 15728640 bytes of disk cache.
        int maxCacheSize = 15 * 1024 * 1024;
        b.c_2 cache = new b.c_2(new File(httpCacheDirectory), maxCacheSize);
        // The offline interceptor and the header interceptor are registered through different
        // builder methods, so they run at different points in the chain.
        u client = new u.a_2()
                .a(new OfflineCacheInterceptor(context))
                .b(new HeaderInterceptor(context))
                .a(cache)
                .a(5000, TimeUnit.MILLISECONDS)
                .b(10000, TimeUnit.MILLISECONDS)
                .a();
        // Must run before any get or execute call, which use this shared client.
        b_2.a().a(client);
    }

    public static void getList(x request, Class clazz, e callback) {
        b_2.a().a(request, new ListJsonParser(clazz), callback);
    }

    public static void getOldList(x request, Class clazz, e callback) {
        b_2.a().a(request, new OldListJsonParser(clazz), callback);
    }

    public static void getObject(x request, Class clazz, e callback) {
        b_2.a().a(request, new BeanJsonParser(clazz), callback);
    }

    public static void execute(x request, e callback, com.b.a.b.c_2<?> jsonParser) {
        b_2.a().a(request, jsonParser, callback);
    }

    static String getCacheDirPath(Context context) {
        // Under internal files storage, so the cache survives cache clearing by the system.
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
        return cacheDirPath;
    }
}
