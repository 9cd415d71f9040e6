/*
 * Parses a whole response body straight into one object of the given class, without reading the
 * errcode envelope its parent uses.
 */
package com.dornelio.tv.http;

import android.text.TextUtils;

import okhttp3.Response;

import com.b.a.b.d;

import java.io.IOException;

public class BeanJsonParser<T> extends ErrcodeResponseParser<T> {
    private Class<T> type;

    public BeanJsonParser(Class<T> type) {
        this.type = type;
    }

    /**
     * Unlike the parent, a parse failure raises d with an invalid-content message instead of
     * returning null.
     */
    @Override
    public T a(Response response) throws d, IOException {
        String json = response.body().string();
        if (TextUtils.isEmpty(json)) {
            throw new d("The json content is empty");
        }
        T parsed = null;
        try {
            parsed = parseData(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw new d("The json content is invalid");
        }
        return parsed;
    }

    @Override
    public T parseData(String dataJson) {
        return JsonUtil.fromJson(dataJson, type);
    }
}
