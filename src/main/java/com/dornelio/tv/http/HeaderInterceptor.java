/*
 * Interceptor that stamps every outgoing request with fixed client-identifying headers, the
 * device's MAC addresses and build fields, the SDK level and the current locale. Because
 * HttpHelper registers it as a network interceptor, it runs only for requests that reach the
 * network, not for answers served from the cache.
 */
package com.dornelio.tv.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.dornelio.tv.base.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HeaderInterceptor implements Interceptor {
    private Context context;

    HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Locale string such as en_US, read on each request, so a language change shows up in the
        // next call.
        String language = context.getResources().getConfiguration().locale.toString();
        // addHeader appends rather than replaces, so a Cache-control header already set upstream
        // stays alongside this one.
        Request.Builder builder = request.newBuilder()
                .addHeader("Cache-control", "max-age=60")
                .addHeader("User-Agent", "android/client")
                .addHeader("generation", "com.dorvivia.live.pie")
                .addHeader("appVerCode", "23")
                .addHeader("appVerName", "1.2.1")
                .addHeader("marketChannelName", "dalsaria")
                .addHeader("platform", "1")
                .addHeader("ethMac", encode(NetworkUtils.getEthMacAddress()))
                .addHeader("hwMac", encode(NetworkUtils.getWlanMacAddress()))
                .addHeader("hwDevice", encode(Build.DEVICE))
                .addHeader("hwBrand", encode(Build.BRAND))
                .addHeader("hwModel", encode(Build.MODEL))
                .addHeader("hwHardware", encode(Build.HARDWARE))
                .addHeader("Accept-Encoding", "gzip,deflate")
                .addHeader("systemSdkVersion", "" + Build.VERSION.SDK_INT)
                .addHeader("language", language);
        return chain.proceed(builder.build());
    }

    /**
     * Null or empty input becomes the literal text null; other values are URL-encoded in UTF-8,
     * e.g. My Box becomes My+Box, so header values stay ASCII.
     */
    private String encode(String value) {
        String encoded = "null";
        if (TextUtils.isEmpty(value)) {
            return encoded;
        }

        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        return encoded;
    }
}
