/*
 * Sends one blocking OkHttp call through a shared client, so callers must run it off the main
 * thread. The URL is first passed through AppUtils.serviceUrl.
 */
package unnamed;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP: a GET, or a form POST when params are given; returns the body, or null on failure.
 */
public class HttpRequester {

    private static final OkHttpClient client = new OkHttpClient();

    public static String request(String url, Map<String, String> params) {
        try {
            Request.Builder builder = new Request.Builder().url(AppUtils.serviceUrl(url));
            // Null params means GET; an empty map still makes a POST with an empty form.
            if (params != null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                builder.post(form.build());
            }
            Response response = client.newCall(builder.build()).execute();
            try {
                // Any non-2xx status returns null, the same as an exception does; the finally
                // closes the response either way.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
