/*
 * Builds a class loader for a jar, with the app's loader as parent so that parent delegation
 * resolves the app's classes first.
 */
package com.ralredor.util;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexClassLoaders {
    private DexClassLoaders() {
    }

    /**
     * A DexClassLoader over the jar with the app's class loader as parent; null on failure.
     */
    public static ClassLoader createLoader(Context context, File jar) {
        if (context == null || jar == null) {
            return null;
        }
        try {
            // Optimized dex output goes into the app-private directory named odex, which getDir
            // creates if needed.
            File optimizedDir = context.getDir("odex", Context.MODE_PRIVATE);
            return new DexClassLoader(jar.getAbsolutePath(), optimizedDir.getAbsolutePath(), null,
                    context.getClassLoader());
        } catch (Throwable e) {
            Log.e("DexClassLoaders", "Create loader failed: " + jar, e);
            return null;
        }
    }
}
