/*
 * RxBus message carrying one flag; true asks for a reload, false only for a check.
 */
package com.ll.fishreader.event;

/**
 * Asks the reward-video manager to check its preload; reload also clears its failure backoff.
 */
public class AdReloadEvent {
    public boolean reload;

    public AdReloadEvent(boolean reload) {
        this.reload = reload;
    }
}
