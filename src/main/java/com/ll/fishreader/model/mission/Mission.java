/*
 * Base for reading missions, holding a progress value, a finished flag and a listener list.
 * Subclasses supply start, save and onEvent, and override the notifyProgress and beforeFinish
 * hooks.
 */
package com.ll.fishreader.model.mission;

import java.util.ArrayList;
import java.util.List;

public abstract class Mission<T> {

    protected final List<MissionListener> listeners = new ArrayList<>();
    protected boolean finished = false;
    protected T value;

    public abstract void start();

    public abstract void save();

    public abstract void onEvent(Object message);

    public void addListener(MissionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(MissionListener listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    protected void notifyProgress(T progress) {

    }

    protected void beforeFinish() {

    }

    public T getSnapshot() {
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Replays the current state: a finished mission runs finish again, hooks included, and any
     * other mission reports its current progress.
     */
    public void refresh() {
        if (finished) {
            finish();
        } else {
            notifyProgress(value);
        }
    }

    public final void finish() {
        // beforeFinish runs while finished is still false, so it can tell a first finish from a
        // repeat.
        beforeFinish();
        finished = true;
        save();
    }
}
