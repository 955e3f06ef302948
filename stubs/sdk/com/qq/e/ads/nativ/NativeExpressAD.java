// Stand-in for the second ad SDK's native express ad loader: every load reports "no ad" on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {
    /** Error code passed to onNoAD. */
    public static final int NO_AD = 5004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId,
                           NativeExpressADListener listener) {
        this.listener = listener;
    }

    /**
     * The option is dropped here, whereas the real SDK applies it to the video ads it loads.
     */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * No request is made and count is ignored, whereas the real SDK fetches ads and can answer
     * with onADLoaded.
     */
    public void loadAD(int count) {
        if (listener != null) {
            MAIN.post(() -> listener.onNoAD(new AdError(NO_AD, "no ad")));
        }
    }

    public interface NativeExpressADListener {
        void onADClicked(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADLoaded(List<NativeExpressADView> views);

        void onADOpenOverlay(NativeExpressADView view);

        void onNoAD(AdError error);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);
    }
}
