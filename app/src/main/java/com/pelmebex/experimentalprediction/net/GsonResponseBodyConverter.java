/*
 * Turns a response body into T in two passes over the same text. First, a plain Gson with no
 * custom adapters reads the status fields, saves tr and throws on failure or session expiry. Then
 * the injected Gson's adapter reads the full JSON. The body is closed before either exception and
 * after the final read.
 */
package com.pelmebex.experimentalprediction.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter {
  private final Gson gson;
  private final TypeAdapter<T> adapter;
  private final Gson envelopeGson;

  @Override
  public T convert(Object value) throws IOException {
    return parseBody((ResponseBody) value);
  }

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
    this.envelopeGson = new Gson();
  }

  public T parseBody(ResponseBody body) throws IOException {
    // The body can be read only once, so later steps work from this text rather than the stream.
    String json = body.string();

    Logger.d(json, new Object[0]);

    // Read the status envelope first; error statuses are turned into exceptions
    BaseResponse envelope = envelopeGson.fromJson(json, BaseResponse.class);
    AbTestReporter.saveAbTestTr(envelope.getTr());

    if (envelope.isFailed()) {
      body.close();
      throw new RuntimeException(envelope.getMsg());
    }

    if (envelope.isSessionExpired()) {
      body.close();
      // A session-expired response throws with its status code as the message, here "60000",
      // rather than the server's msg used for a failure.
      throw new RuntimeException(envelope.getStatus() + "");
    }

    MediaType contentType = body.contentType();
    Charset charset = contentType != null ? contentType.charset(Charset.forName("UTF-8"))
            : Charset.forName("UTF-8");

    ByteArrayInputStream bis = new ByteArrayInputStream(json.getBytes(charset));
    Reader streamReader = new InputStreamReader(bis, charset);

    JsonReader jsonReader = gson.newJsonReader(streamReader);
    try {
      return adapter.read(jsonReader);
    } finally {
      body.close();
    }
  }
}
