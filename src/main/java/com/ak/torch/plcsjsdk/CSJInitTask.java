/*
 * Callable queued by CSJConfig.initSDK that runs doInit until one run succeeds. It holds the class
 * lock, so concurrent tasks run one at a time.
 */
package com.ak.torch.plcsjsdk;

import java.util.concurrent.Callable;

final class CSJInitTask implements Callable {
    private String appId;

    CSJInitTask(String appId) {
        this.appId = appId;
    }

    private Void runInit() {
        synchronized (CSJInitTask.class) {
            // A task queued while another ran finds the SDK initialised and does nothing.
            if (CSJConfig.isCSJInit.get()) {
                return null;
            }
            try {
                CSJConfig.doInit(this.appId);
                // The flag is raised only after doInit returns. An exception skips it, so the next
                // queued task retries.
                com.ak.torch.plcsjsdk.CSJConfig.isCSJInit.set(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public final Object call() {
        return this.runInit();
    }
}
