/*
 * Serializes a request object into a UTF-8 JSON body with the given Gson adapter; convert casts
 * the untyped value to T and passes it to serialize.
 */
package com.pelmebex.experimentalprediction.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter {

  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  @Override
  public RequestBody convert(Object value) throws IOException {
    return serialize((T) value);
  }

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public RequestBody serialize(T value) throws IOException {
      Buffer buffer = new Buffer();
      Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
      JsonWriter jsonWriter = gson.newJsonWriter(writer);
      adapter.write(jsonWriter, value);
      // Closing the JsonWriter flushes the OutputStreamWriter's buffered characters into the okio
      // Buffer; reading the buffer before this could drop the end of the JSON.
      jsonWriter.close();

      return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
  }
}
