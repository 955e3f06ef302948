/*
 * Singleton that starts the reader config request when first created and keeps the result for
 * synchronous reads. getConfig and both reward getters return null until the request has returned.
 */
package com.ll.fishreader.reader;

import com.ll.fishreader.App;
import com.ll.fishreader.login.UserManager;
import com.ll.fishreader.reader.data.repository.BookRepository;
import com.ll.fishreader.reader.model.bean.ReadConfig;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.LogUtil;

import io.reactivex.schedulers.Schedulers;

/**
 * The reader's server configuration (loaded once, on first use) and the key that daily limits
 * are counted under.
 */
public class ReaderManager {
    private static final String TAG = "ReaderManager";
    private static volatile ReaderManager sInstance;

    private volatile ReadConfig mConfig;

    /**
     * The request runs on the io scheduler and only stores the result. An error is logged and
     * leaves mConfig null, since nothing here asks again.
     */
    private ReaderManager() {
        BookRepository.getInstance().getConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(config -> mConfig = config, throwable -> LogUtil.error(TAG, throwable));
    }

    /**
     * Double-checked locking on the volatile field, so only one instance, and one config request,
     * is ever made.
     */
    public static ReaderManager getInstance() {
        if (sInstance == null) {
            synchronized (ReaderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReaderManager();
                }
            }
        }
        return sInstance;
    }

    /** The signed-in user's id, else the device id. */
    public String getUserKey() {
        if (UserManager.getInstance().isLogin()) {
            // E.g. a signed-in user with uid 42 gives "42".
            return String.valueOf(UserManager.getInstance().getAccount().getUid());
        }
        return DeviceUtils.getDeviceId(App.getContext());
    }

    /** The configuration, or null until it has loaded. */
    public ReadConfig getConfig() {
        return mConfig;
    }

    public com.ll.fishreader.reader.config.bean.ReadConfig getCoinRewardConfig() {
        // Also null when the loaded config carries no such offer.
        return mConfig != null ? mConfig.getCoinReward() : null;
    }

    public com.ll.fishreader.reader.config.bean.ReadConfig getFreeAdRewardConfig() {
        return mConfig != null ? mConfig.getFreeAdReward() : null;
    }
}
