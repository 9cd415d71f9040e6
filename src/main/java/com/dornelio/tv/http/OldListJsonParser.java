/*
 * Old-envelope parser whose first action's data string is a JSON array; parseData returns it as a
 * List of the element class.
 */
package com.dornelio.tv.http;

import java.util.List;

public class OldListJsonParser<T> extends OldResponseParser {
    private Class<T> type;

    @Override
    public Object parseData(String dataJson) {
        return parseList(dataJson);
    }

    public OldListJsonParser(Class<T> type) {
        this.type = type;
    }

    public List<T> parseList(String json) {
        return JsonUtil.listFromJson(json, type);
    }
}
