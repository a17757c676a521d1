// Stands in for the Parse query: the conditions a push is aimed by.
package com.parse;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParseQuery<T> {
    public final Map<String, Object> where = new LinkedHashMap<String, Object>();

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }
}
