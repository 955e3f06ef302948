// Stand-in for the ad aggregator SDK's load callback; the stand-in only ever calls onAdLoadFailed.
package com.ak.torch.base.listener;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(T ads);

    void onAdLoadFailed(int code, String message);
}
