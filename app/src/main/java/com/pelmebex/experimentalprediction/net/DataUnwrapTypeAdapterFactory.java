/*
 * Gson factory that lets any type be read straight out of a response's data field. Reading parses
 * the whole value into a JSON tree. If the tree is an object holding data, that member is swapped
 * in, and the result goes to the next adapter in line. Writing is left to that adapter unchanged,
 * and nullSafe passes JSON null through as null in both directions.
 */
package com.pelmebex.experimentalprediction.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DataUnwrapTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate does not loop back into the
        // unwrapping.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            // Reads the payload from the "data" field when the response is wrapped in an object holding it
            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element.isJsonObject()) {
                    JsonObject responseObject = element.getAsJsonObject();
                    if (responseObject.has("data")) {
                        element = responseObject.get("data");
                    }
                }
                return delegate.fromJsonTree(element);
            }
        }.nullSafe();
    }
}
