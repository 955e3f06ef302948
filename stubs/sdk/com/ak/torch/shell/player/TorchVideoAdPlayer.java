// Stand-in for the ad aggregator SDK's video player: an empty view that plays nothing.
package com.ak.torch.shell.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TorchVideoAdPlayer {
    private final View ui;

    TorchVideoAdPlayer(Context context) {
        ui = new FrameLayout(context);
    }

    public View getUI() {
        return ui;
    }

    /** Always 0: never playing. */
    public int getStatus() {
        return 0;
    }

    public void play(boolean mute) {
    }

    public void continuePlay(boolean mute) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
