/*
 * Sends a form-encoded POST to a given URL on a new background thread and passes the response text
 * to an OnWebResponse listener, tagged with the caller's serviceType. The constructor stores the
 * URL, a partly filled form builder and the listener. executeQuery adds fixed client fields and
 * the stored DOMAIN and TYPE preferences, builds and logs the request, then blocks on the call
 * inside that thread.
 */
package dalsafen.network;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import dalsafen.listeners.OnWebResponse;
import dalsafen.util.SharedPref;

import static dalsafen.util.Constants.DOMAIN;
import static dalsafen.util.Constants.TYPE;

public class CallAddr {
    String url;
    FormBody.Builder builder;
    int serviceType ;
    Request request;

    public CallAddr(String url, FormBody.Builder builder,  int serviceType, OnWebResponse webResponse) {
        this.url = url;
        this.builder = builder;
        this.serviceType = serviceType;
        this.webResponse = webResponse;
    }

    OnWebResponse webResponse;
    /**
     * The listener is called on the worker thread, not the caller's. Fields are appended to the
     * stored builder, so running the same instance twice would add them again.
     */
    public void executeQuery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    builder.add("platform", "java");
                    builder.add("device_id", "java");
                    builder.add("version", "1.0");
                    builder.add("app_name", "DESKTOP PTE TEST CLIENT");
                    // Preference values are sent only when non-empty, so an unset domain or type
                    // leaves that field out of the form.
                    if(!SharedPref.getPrefVal(DOMAIN).isEmpty())
                        builder.add(DOMAIN, SharedPref.getPrefVal(DOMAIN));

                    if(!SharedPref.getPrefVal(TYPE).isEmpty())
                        builder.add(TYPE, SharedPref.getPrefVal(TYPE));
                    RequestBody body = builder.build();
                    request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                    System.out.println("url "+url);
                    System.out.println(bodyToString(request));
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    // execute blocks this worker thread until a response arrives or a 60-second
                    // timeout ends it.
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    if (webResponse != null)
                        webResponse.onWebResponse(result, serviceType);
                    System.out.println("Response "+result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The empty-string fallback fires only when the failure came before the body
                    // was read. If the listener itself throws after getting a result, result is
                    // non-null and it is not called a second time.
                    if (webResponse != null && result == null)
                        webResponse.onWebResponse("", serviceType);
                }
            }
        }).start();
    }

    private static String bodyToString(final Request request) {
        try {
            // Writes the body into an in-memory buffer and decodes it as UTF-8 for logging; any
            // failure returns the text "did not work" instead.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }
}
