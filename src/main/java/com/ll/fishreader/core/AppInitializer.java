package com.ll.fishreader.core;

import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdManager;

/**
 * App-wide start-up work that no screen starts itself: the ad manager the reader pages ask for
 * ads.
 */
public class AppInitializer {

    public static void init() {
        AdManager.getInstance().init(App.getContext());
    }

    /** Nothing started in init needs stopping. */
    public static void release() {
    }
}
