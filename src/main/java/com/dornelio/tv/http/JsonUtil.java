/*
 * Thin wrappers over fastjson that turn a JSON string into one object or a list of the given
 * class.
 */
package com.dornelio.tv.http;

import java.util.List;

public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> type) {
        return com.alibaba.fastjson.JSON.parseObject(json, type);
    }

    public static <T> List<T> listFromJson(String json, Class<T> type) {
        return com.alibaba.fastjson.JSON.parseArray(json, type);
    }
}
