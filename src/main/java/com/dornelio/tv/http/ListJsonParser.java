/*
 * Errcode-envelope parser whose data string is a JSON array; parseData returns it as a List of the
 * element class.
 */
package com.dornelio.tv.http;

import java.util.List;

public class ListJsonParser<T> extends ErrcodeResponseParser {
    private Class<T> type;

    @Override
    public Object parseData(String dataJson) {
        return parseList(dataJson);
    }

    public ListJsonParser(Class<T> type) {
        this.type = type;
    }

    public List<T> parseList(String json) {
        return JsonUtil.listFromJson(json, type);
    }
}
