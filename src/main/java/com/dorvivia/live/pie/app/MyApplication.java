/*
 * Application subclass that sets up shared services when the process starts. onCreate initializes,
 * in order, the scale-view helper, statistics, configuration, the Fresco image pipeline and the
 * network helper. attachBaseContext can install MultiDex through reflection before any of that
 * runs.
 */
package com.dorvivia.live.pie.app;

import android.app.Application;
import android.content.Context;

import com.dorvivia.live.pie.config.ConfigManager;
import com.dorvivia.live.pie.base.util.Logger;
import com.dorvivia.live.pie.stats.StatisticsManager;
import com.dorvivia.live.pie.net.NetworkHelper;
import com.dorvivia.live.pie.scaleview.ScaleViewHelper;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ScaleViewHelper.init(getApplicationContext());
        StatisticsManager.getInstance().init(getApplicationContext());
        ConfigManager.getInstance().init(this, true);
        // Fresco must be initialized before any SimpleDraweeView is inflated, such as the splash
        // and exit-dialog images.
        Fresco.initialize(this);
        NetworkHelper.init(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is only installed for debug builds
        if ("release".equals("debug")) {
            try {
                // MultiDex is looked up by name, so there is no compile-time dependency on that
                // library; each reflection failure is only logged.
                Class multiDexClass = Class.forName("android.support.multidex.MultiDex");
                Method install = multiDexClass.getMethod("install", Context.class);
                install.invoke(null, this);
            } catch (ClassNotFoundException e) {
                Logger.error("MyApplication", "", e);
            } catch (NoSuchMethodException e) {
                Logger.error("MyApplication", "", e);
            } catch (IllegalAccessException e) {
                Logger.error("MyApplication", "", e);
            } catch (InvocationTargetException e) {
                Logger.error("MyApplication", "", e);
            }
        }
    }
}
