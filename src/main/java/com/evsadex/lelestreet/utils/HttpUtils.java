package com.evsadex.lelestreet.utils;

import com.evsadex.lelestreet.bean.HttpCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp requests to the backend. Every reply is an envelope {"code": n, "obj": ...}: the callback
 * gets the code and the JSON text of obj.
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * When the JVM property lelestreet.server (such as http://127.0.0.1:8080) is set, it takes the
     * place of the URL's scheme and host; unset, the URL goes out as written.
     */
    public static String route(String url) {
        String server = System.getProperty("lelestreet.server");
        if (Utils.isEmpty(server)) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/?#]*", server);
    }

    /**
     * POSTs the JSON asynchronously. Callbacks run on OkHttp's thread; a transport error, an HTTP
     * error status or a body that is no envelope goes to onFailure.
     */
    public static void inithttp_data(String url, String json, final HttpCallback callback) {
        Request request = new Request.Builder().url(route(url))
                .post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject envelope;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    envelope = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    if (!envelope.has("code")) {
                        throw new IOException("no code in the reply");
                    }
                } catch (IOException e) {
                    callback.onFailure(call, e);
                    return;
                } catch (RuntimeException e) {
                    callback.onFailure(call, new IOException(e));
                    return;
                } finally {
                    response.close();
                }
                JsonElement obj = envelope.get("obj");
                callback.onResponse(envelope.get("code").getAsInt(), String.valueOf(obj));
            }
        });
    }

    /**
     * A blocking GET, for worker threads. Returns the body, or "" when the request fails.
     */
    public static String sendGet2(String url) {
        Request request = new Request.Builder().url(route(url)).get().build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
