/*
 * Reads the bundled spider jar's version number and copies the bundled jar out of the app's assets
 * into a destination file. The version from the assets JSON is kept in a static cache so later
 * calls skip the asset read. The copy is written to a temporary file in the cache directory and
 * then renamed onto the destination.
 */
package com.ralredor.spider;

import android.content.Context;

import com.ralredor.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Utility class to get info and copy spider jar from assets
 */
 class SpiderAssets {

    /**
     * Zero means not read yet; a failed read leaves it at zero, so the next call tries the asset
     * again.
     */
    static int cachedVersionCode = 0;

    static int getVersionCode(Context context) {
        if (cachedVersionCode == 0) {
            try {
                InputStream is = context.getAssets().open("spider/version.json");
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                String json = new String(buffer);
                JSONObject obj = new JSONObject(json);
                cachedVersionCode = obj.getInt("versionCode");
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return cachedVersionCode;
    }//getVersionCode

    /**
     * Copy spider.jar file from assets and save to 'dest' file.<br/>
     * The file is firstly copied to cacheDir, and then renamed to 'dest'.
     */
    static void copyJarFromAssets(Context context, File dest) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        File cacheSpiderFile = new File(context.getCacheDir(), "spider.tmp");
        if (cacheSpiderFile.exists()) {
            cacheSpiderFile.delete();
        }
        try {

            is = context.getAssets().open("spider/spider.jar");
            os = new FileOutputStream(cacheSpiderFile);
            byte[] buff = new byte[2048];
            int bytes;
            while ((bytes = is.read(buff)) != -1) {
                os.write(buff, 0, bytes);
            }
            // The rename happens only after the loop has written every byte, so the destination
            // never holds a half-copied jar from this method.
            cacheSpiderFile.renameTo(dest);
        } finally {

            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }
}
