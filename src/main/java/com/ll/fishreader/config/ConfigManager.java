/*
 * Fetches a named remote config. loadConfig looks up the Java type registered for the key and
 * requests the JSON on an io thread. It reads the data member with Gson as that type and delivers
 * the result on the main thread through the callback's isValid and onSuccess.
 */
package com.ll.fishreader.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ll.fishreader.model.bean.ShareConfigBean;
import com.ll.fishreader.network.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads named remote configs from GET /Config/get?key=KEY ({"data": config}). A failed request
 * or an invalid config reaches no callback.
 */
public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();
    /** Config key to the type its data is read as. */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    static {
        // Only keys registered here can be loaded; loadConfig returns at once for any other key.
        TYPES.put("DETAIL_SHARE_CONFIG", ShareConfigBean.DetailConfig.class);
        TYPES.put("READ_SHARE_CONFIG", ShareConfigBean.Config.class);
    }

    interface ConfigApi {
        @GET("/Config/get")
        Single<JsonObject> getConfig(@Query("key") String key);
    }

    public static ConfigManager getInstance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> void loadConfig(Context context, String key, ConfigCallback<T> callback) {
        Class<?> type = TYPES.get(key);
        if (type == null) {
            return;
        }
        // The cast to T is unchecked: the callback's type must match the class registered for the
        // key, or a ClassCastException can arise inside the callback.
        ApiClient.getInstance().createService(ConfigApi.class).getConfig(key)
                .map(json -> (T) new Gson().fromJson(json.get("data"), type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    if (callback.isValid(config)) {
                        callback.onSuccess(config);
                    }
                }, error -> {
                });
    }
}
