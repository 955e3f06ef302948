/*
 * Runs process-wide start-up from init: it initialises AdManager with the application context,
 * then starts ActiveService; release does nothing.
 */
package com.ll.fishreader.core;

import com.ll.fishreader.App;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.pangolin.AdManager;

/**
 * App-wide start-up work that no screen starts itself: the ad manager the reader pages ask for
 * ads, and the reading-card service (its notification and the operation notice).
 */
public class AppInitializer {

    public static void init() {
        // Reads App.getContext(), so App must be set up before init is called.
        AdManager.getInstance().init(App.getContext());
        ActiveService.startService(App.getContext());
    }

    /** Nothing started in init needs stopping: the card lives as long as the process. */
    public static void release() {
    }
}
