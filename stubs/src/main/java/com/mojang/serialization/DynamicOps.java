// Stand-in for Mojang's DataFixerUpper, written from how vsie calls it; not the real code.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * One data format (JSON, NBT): how to build and take apart maps, lists, strings, numbers and
 * booleans; convertTo walks a value of this format and rebuilds it in another.
 */
public interface DynamicOps<T> {
    T empty();

    T emptyMap();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    String getStringValue(T input);

    /** Null when the value is no map. */
    Map<String, T> getMap(T input);

    /** Null when the value is no list. */
    List<T> getList(T input);

    /** Null when the value is no number. */
    Number getNumberValue(T input);

    /** Null when the value is no boolean. */
    Boolean getBooleanValue(T input);

    /**
     * Mojang's interface leaves convertTo to each format, and its getters report a wrong kind
     * through DataResult, not null as in this stub.
     */
    default <U> U convertTo(DynamicOps<U> target, T input) {
        if (input == null) return target.empty();
        Map<String, T> map = getMap(input);
        if (map != null) {
            Map<String, U> converted = new java.util.LinkedHashMap<>();
            map.forEach((key, value) -> converted.put(key, convertTo(target, value)));
            return target.createMap(converted);
        }
        List<T> list = getList(input);
        if (list != null) return target.createList(list.stream().map(value -> convertTo(target, value)).toList());
        Boolean bool = getBooleanValue(input);
        if (bool != null) return target.createBoolean(bool);
        Number number = getNumberValue(input);
        if (number != null) return target.createNumeric(number);
        String string = getStringValue(input);
        return string == null ? target.empty() : target.createString(string);
    }
}
