/*
 * Holds one lazily built Retrofit instance for the app. getInstance creates it on first use with
 * double-checked locking, and services built from it parse bodies with Gson and return RxJava 2
 * types.
 */
package com.ll.fishreader.network.api;

import com.ll.fishreader.App;
import com.ll.fishreader.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client. Its base URL is the string resource api_base_url.
 */
public class ApiClient {
    /**
     * volatile makes the unlocked read in getInstance see a fully constructed client.
     */
    private static volatile ApiClient sInstance;
    private final Retrofit mRetrofit;

    private ApiClient() {
        // Connecting gives up after 15 seconds and each read after 20.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The base URL is read from resources, so App's context must be ready before the first
        // getInstance call. Retrofit rejects a base URL that does not end in "/".
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static ApiClient getInstance() {
        if (sInstance == null) {
            synchronized (ApiClient.class) {
                if (sInstance == null) {
                    sInstance = new ApiClient();
                }
            }
        }
        return sInstance;
    }

    /** The server all requests and web pages go to, ending in "/". */
    public static String getBaseUrl() {
        // Every call reads the string resource again; only the Retrofit instance stores the value
        // it got at construction.
        return App.getContext().getString(R.string.api_base_url);
    }

    public static Retrofit getAppRetrofit() {
        return getInstance().mRetrofit;
    }

    public <T> T createService(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Behaves the same as createService.
     */
    public <T> T create(Class<T> service) {
        return createService(service);
    }
}
