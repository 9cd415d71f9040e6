/*
 * Bridges to classes loaded at runtime from spider.jar in the app's private dex directory, calling
 * their static methods by reflection. init keeps the application context and loads the classes;
 * the Class references are static, so they are shared by all instances. startService, stopService,
 * crawl and decoderType catch any Throwable, so a missing class or failing call yields an empty
 * string, 0 or nothing instead of an exception.
 */
package com.ralredor.spider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.util.DexClassLoaders;

import java.io.File;
import java.lang.reflect.Method;

/**
 * SpiderProxy
 */
 class SpiderProxy {

    /**
     * Null until loadClasses succeeds; while null, the service calls do nothing and crawl returns
     * an empty string.
     */
    private static Class spiderAgentClass;
    private static Class playbackStrategyClass;
    private Context context;

    void init(Context context) {
        // Keeps the application context, which lives as long as the process rather than the
        // caller's screen.
        this.context = context.getApplicationContext();
        loadClasses();
    }//init(1)

    void startService(final Bundle params) {
        try {
            if (spiderAgentClass != null) {
                Method method = spiderAgentClass.getMethod("startService", Context.class, Bundle.class);
                method.invoke(null, context, params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }//startService()

    void stopService(){
        try {
            if (spiderAgentClass != null) {
                Method method = spiderAgentClass.getMethod("stopService");
                method.invoke(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    String crawl(String url) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        try {
            if (spiderAgentClass != null) {
                Method method = spiderAgentClass.getMethod("crawl", Context.class, String.class);
                result = (String) method.invoke(null, context, url);
            } else {
                // This pass only retries loading and still returns an empty string; a later crawl
                // can use the class if loading worked.
                loadClasses();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }//crawl(1)

    int decoderType(String url){
        int result = 0;
        try {
            if (playbackStrategyClass != null) {
                Method method = playbackStrategyClass.getMethod("decoderType", String.class);
                // invoke returns a boxed Integer, unboxed by the cast.
                result = (int) method.invoke(null, url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }//decoderType(1)

    /**
     * Each class loads in its own try, so one failing still leaves the other usable; when no
     * loader can be made both fields keep their earlier values.
     */
    private void loadClasses() {
        File file = new File(context.getDir("dex", Context.MODE_PRIVATE), "spider.jar");
        ClassLoader classLoader = DexClassLoaders.createLoader(context, file);
        if (classLoader == null) {
            Log.e("SpiderProxy", "Create classLoader failed");
        } else {
            try {
                spiderAgentClass = classLoader.loadClass("com.elinkway.spider.SpiderAgent");
            } catch (Throwable e) {
                Log.e("SpiderProxy", "Load SpiderAgent class failed");
            }

            try {
                playbackStrategyClass = classLoader.loadClass("com.elinkway.play.PlaybackStrategy");
            } catch (Throwable e) {
                Log.e("SpiderProxy", "Load PlaybackStrategy class failed");
            }
        }
    }//loadClasses()

}//SpiderProxy
