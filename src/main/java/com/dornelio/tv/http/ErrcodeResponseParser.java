/*
 * Reads a response body as an envelope with an errcode and a data string, and hands the data to a
 * subclass's parseData only when errcode is 0.
 */
package com.dornelio.tv.http;

import android.text.TextUtils;

import okhttp3.Response;

import com.b.a.b.c_2;
import com.b.a.b.d;
import com.dornelio.tv.model.ResponseJsonEntity;

import java.io.IOException;

public abstract class ErrcodeResponseParser<T> implements c_2<T> {
    /**
     * Returns null for a null envelope, a nonzero errcode, absent data, or any exception while
     * parsing, including one from parseData; only an empty body raises d.
     */
    @Override
    public T a(Response response) throws d, IOException {
        String json = response.body().string();
        if (TextUtils.isEmpty(json)) {
            throw new d("The json content is empty");
        }
        T parsed = null;
        try {
            ResponseJsonEntity obj = JsonUtil.fromJson(json, ResponseJsonEntity.class);
            if (obj == null) {
                return null;
            }
            if(obj.getErrcode() == 0 && obj.getData() != null) {
                parsed = parseData(obj.getData());
            } else {
                parsed = null;
            }
        } catch (Exception e) {
            //ignore
        }
        return parsed;
    }

    public abstract T parseData(String dataJson);
}
