/*
 * Stand-in for com.elinkway.spider.SpiderAgent of the spider plug-in the app loads from
 * dex/spider.jar, because that plug-in is not served. It resolves a play URL by fetching it:
 * redirects are followed by hand (also across hosts, at most 5 hops) and the final URL is the
 * answer when the last status is 2xx; any failure or other status gives "". URLs of other schemes
 * (rtmp, rtsp, udp) cannot be fetched here and are handed on unchanged.
 */
package com.elinkway.spider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpiderAgent {
    private static final String TAG = "SpiderAgent";
    private static final int MAX_REDIRECTS = 5;

    private static volatile boolean running;
    private static Bundle params;

    private SpiderAgent() {
    }

    public static synchronized void startService(Context context, Bundle bundle) {
        params = bundle == null ? new Bundle() : new Bundle(bundle);
        running = true;
        Log.i(TAG, "spider service started");
    }

    public static synchronized void stopService() {
        running = false;
        Log.i(TAG, "spider service stopped");
    }

    public static String crawl(Context context, String url) {
        if (url == null || url.trim().length() == 0) {
            return "";
        }
        String current = url.trim();
        String lower = current.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            // rtmp, rtsp, udp... cannot be fetched here; they are handed on unchecked.
            return lower.indexOf("://") > 0 ? current : "";
        }
        try {
            for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
                URL target = new URL(current);
                String protocol = target.getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                    // A redirect to a scheme other than http(s) is not followed.
                    return "";
                }
                HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                try {
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        drain(conn);
                        return current;
                    }
                    if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                        String location = conn.getHeaderField("Location");
                        if (location == null || location.length() == 0) {
                            return "";
                        }
                        current = new URL(target, location).toString();
                        continue;
                    }
                    Log.w(TAG, "HTTP " + code + " for " + current);
                    return "";
                } finally {
                    conn.disconnect();
                }
            }
            Log.w(TAG, "too many redirects for " + url);
        } catch (Exception e) {
            Log.w(TAG, "crawl failed for " + current, e);
        }
        return "";
    }

    private static void drain(HttpURLConnection conn) {
        InputStream in = null;
        try {
            in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int total = 0;
            int length;
            // Only a little is read; a live stream never ends.
            while (total < 8192 && (length = in.read(buffer)) != -1) {
                total += length;
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }
}
