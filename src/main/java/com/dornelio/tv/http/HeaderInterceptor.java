package com.dornelio.tv.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import b.s;
import b.x;
import b.z;

import com.dornelio.tv.base.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HeaderInterceptor implements s {
    private Context context;

    HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public z a(s.a_2 chain) throws IOException {
        x request = chain.a();
        // Locale string form such as zh_CN.
        String language = context.getResources().getConfiguration().locale.toString();
        // Adds fixed client identity and device headers to every request; these are added
        // alongside any existing value of the same name.
        x.a_2 builder = request.e()
                .a("Cache-control", "max-age=60")
                .a("User-Agent", "android/client")
                .a("generation", "com.dorvivia.live.pie")
                .a("appVerCode", "23")
                .a("appVerName", "1.2.1")
                .a("marketChannelName", "dalsaria")
                .a("platform", "1")
                .a("ethMac", encode(NetworkUtils.getEthMacAddress()))
                .a("hwMac", encode(NetworkUtils.getWlanMacAddress()))
                .a("hwDevice", encode(Build.DEVICE))
                .a("hwBrand", encode(Build.BRAND))
                .a("hwModel", encode(Build.MODEL))
                .a("hwHardware", encode(Build.HARDWARE))
                .a("Accept-Encoding", "gzip,deflate")
                .a("systemSdkVersion", "" + Build.VERSION.SDK_INT)
                .a("language", language);
        return chain.a(builder.b());
    }

    /**
     * Empty or null input yields the literal text "null" so the header always has a value.
     */
    private String encode(String mac) {
        String encoded = "null";
        if (TextUtils.isEmpty(mac)) {
            return encoded;
        }

        try {
            // UTF-8 is always supported, so the catch is not expected to run.
            encoded = URLEncoder.encode(mac, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        return encoded;
    }
}
