// Stand-in for Mojang's DataFixerUpper, written from how vsie calls it; not the real code.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gson's JSON tree as a data format. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement emptyMap() {
        return new JsonObject();
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    @Override
    public String getStringValue(JsonElement input) {
        // A number gives null here; Mojang's JsonOps returns a number primitive's text as its
        // string value.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString() ? input.getAsString() : null;
    }

    @Override
    public Map<String, JsonElement> getMap(JsonElement input) {
        if (!input.isJsonObject()) return null;
        Map<String, JsonElement> map = new LinkedHashMap<>();
        input.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue()));
        return map;
    }

    @Override
    public List<JsonElement> getList(JsonElement input) {
        return input.isJsonArray() ? input.getAsJsonArray().asList() : null;
    }

    @Override
    public Number getNumberValue(JsonElement input) {
        // A boolean gives null here, where Mojang's JsonOps reads true and false as 1 and 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber() ? input.getAsNumber() : null;
    }

    @Override
    public Boolean getBooleanValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean() ? input.getAsBoolean() : null;
    }
}
