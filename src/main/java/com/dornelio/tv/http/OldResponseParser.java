/*
 * Reads a response body as an older envelope holding a list of actions and passes the first
 * action's data string to a subclass's parseData.
 */
package com.dornelio.tv.http;

import android.text.TextUtils;

import okhttp3.Response;

import com.b.a.b.c_2;
import com.b.a.b.d;
import com.dornelio.tv.model.ActionEntity;
import com.dornelio.tv.model.OldResponseEntity;

import java.io.IOException;
import java.util.List;

public abstract class OldResponseParser<T> implements c_2<T> {
    @Override
    public T a(Response response) throws d, IOException {
        String json = response.body().string();
        if (TextUtils.isEmpty(json)) {
            throw new d("The json content is empty");
        }
        T parsed = null;
        try {
            OldResponseEntity obj = JsonUtil.fromJson(json, OldResponseEntity.class);
            if (obj == null) {
                return null;
            }
            List<ActionEntity> actions = obj.getActions();
            if (actions != null && actions.size() > 0) {
                ActionEntity actionEntity = actions.get(0);
                if (!TextUtils.isEmpty(actionEntity.getData())) {
                    parsed = parseData(actionEntity.getData());
                } else {
                    parsed = null;
                }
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
