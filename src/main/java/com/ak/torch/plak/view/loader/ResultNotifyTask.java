/*
 * Runnable that passes the holder's referenced object to AdDataLoader.notify with the fixed
 * arguments 6 and 0.
 */
package com.ak.torch.plak.view.loader;

final class ResultNotifyTask implements Runnable {
    private AdDataLoader.DataHolder holder;

    ResultNotifyTask(AdDataLoader.DataHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        AdDataLoader.notify(this.holder.ref.get(), 6, 0);
    }
}
