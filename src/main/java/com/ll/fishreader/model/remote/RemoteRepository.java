/*
 * Lazily created singleton over RemoteApi that exposes only the id conversion, unwrapping its
 * DataPackage so callers receive the id string or an error.
 */
package com.ll.fishreader.model.remote;

import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;

import io.reactivex.Single;

/**
 * Maps an external book id to the one the app uses.
 */
public class RemoteRepository {
    private static RemoteRepository sInstance;

    private final RemoteApi mApi;

    private RemoteRepository() {
        mApi = ApiClient.getInstance().createService(RemoteApi.class);
    }

    public static synchronized RemoteRepository getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteRepository();
        }
        return sInstance;
    }

    public Single<String> convertBookId(String externalId) {
        // The mapped id is the envelope's data; a failing reply surfaces as the Single's error.
        return mApi.convertBookId(externalId).map(DataPackage::getDataOrThrow);
    }
}
