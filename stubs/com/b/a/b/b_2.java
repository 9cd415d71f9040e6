/*
 * Stand-in for com.b.a.b.b_2, the maker's small HTTP helper, because that helper library is not
 * served by any registry. It hands every call on to okhttp3: the call is enqueued, the response is
 * parsed on the okhttp thread and the answer is delivered on the main thread.
 */
package com.b.a.b;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class b_2 {
    private static b_2 instance;

    private OkHttpClient client;
    private Handler mainHandler;

    private b_2() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /**
     * Keeps the client used by later calls.
     */
    public synchronized void a(OkHttpClient client) {
        this.client = client;
    }

    private synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Runs the request; a non-2xx response is a failure.
     */
    public <T> void a(Request request, final c_2<T> parser, final e callback) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                deliverFailure(callback, ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callback, new d("HTTP " + response.code()));
                        return;
                    }
                    T parsed = parser.a(response);
                    deliverSuccess(callback, parsed);
                } catch (Exception ex) {
                    deliverFailure(callback, ex);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverSuccess(final e callback, final Object parsed) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(parsed);
            }
        });
    }

    private void deliverFailure(final e callback, final Exception ex) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(ex);
            }
        });
    }
}
