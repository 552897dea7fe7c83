/*
 * Builds the Retrofit interface on the first get() and returns that same instance afterwards.
 * get() is synchronized, so two threads cannot each build one. Gson converts bodies, and
 * callbackExecutor posts every enqueue callback to the main looper, so callbacks may touch views
 * directly.
 */
package com.calsanor.setdriver.Retrofit;

import android.os.Handler;
import android.os.Looper;

import com.calsanor.setdriver.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one ApiFunctions built on App.API_URL; callbacks are delivered on the main thread.
 */
public class API {
    private static ApiFunctions api;

    public static synchronized ApiFunctions get() {
        if (api == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            // The Handler is bound to the main looper, so main::post runs callbacks on the UI
            // thread whatever thread enqueued the call.
            api = new Retrofit.Builder()
                    .baseUrl(App.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(ApiFunctions.class);
        }
        return api;
    }
}
