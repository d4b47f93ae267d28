/*
 * Builds and caches one Retrofit instance for the server base stored under server_base and hands
 * out typed service proxies from it. Both getters go through retrofit(context), so every proxy
 * shares the same cache, which is rebuilt when the stored base changes.
 */
package com.aldevio.android.api;

import android.content.Context;

import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;

import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class API {

    private static Retrofit retrofit;
    private static String retrofitBase;

    /**
     * Reads the base on every call; a cached instance is reused unless the condition below asks
     * for a new one.
     */
    private static Retrofit retrofit(Context context) {
        String base = (String) DataSaver.getInstance(context).load("server_base");
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (base.equals("")) {
            // no server chosen yet (before the first login): calls fail without leaving the device
            base = "http://server.invalid/";
            client.dns(hostname -> {
                throw new UnknownHostException(hostname);
            });
        }
        // Retrofit rejects a base URL whose path does not end in a slash.
        if (!base.endsWith("/"))
            base += "/";
        if (retrofit == null || !base.equals(retrofitBase) || MainApplication.isApiRegenerationNeeded()) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBase = base;
        }
        return retrofit;
    }

    public static ApiInterface get(Context context) {
        return retrofit(context).create(ApiInterface.class);
    }

    public static AlertsApiInterface getAlertsApi(Context context) {
        return retrofit(context).create(AlertsApiInterface.class);
    }
}
