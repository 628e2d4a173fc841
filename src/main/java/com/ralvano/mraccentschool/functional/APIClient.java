package com.ralvano.mraccentschool.functional;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the app's server. The server address is one setting, the
 * "mraccentschool.server" system property, with 127.0.0.1:8089 as its default.
 */
public class APIClient {

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static String getBaseUrl() {
        return System.getProperty("mraccentschool.server", "http://127.0.0.1:8089/");
    }

    /**
     * The client is kept while the setting stays the same and rebuilt when it changes.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            // Lenient, so replies that are not strict JSON still parse.
            Gson gson = new GsonBuilder().setLenient().create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // Callbacks run on the main thread, as Retrofit does on Android by itself.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
