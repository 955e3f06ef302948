// Stand-in for the ad aggregator SDK's video player factory: the players it gives play nothing.
package com.ak.torch.shell.player;

import android.app.Activity;

public final class TorchPlayer {
    private TorchPlayer() {
    }

    public static TorchVideoAdPlayer getVideoAdPlayer(Activity activity, String adId, boolean mute) {
        return new TorchVideoAdPlayer(activity);
    }
}
