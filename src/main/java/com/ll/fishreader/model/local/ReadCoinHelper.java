package com.ll.fishreader.model.local;

import android.app.Activity;

import com.airbnb.lottie.LottieAnimationView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Plays the coin animation while reading earns coins.
 */
public class ReadCoinHelper {
    private final Activity mActivity;
    private final LottieAnimationView mAnimationView;
    private final CompositeDisposable mDisposable;
    private final String mBookId;

    public ReadCoinHelper(Activity activity, LottieAnimationView animationView,
                          CompositeDisposable disposable, String bookId) {
        mActivity = activity;
        mAnimationView = animationView;
        mDisposable = disposable;
        mBookId = bookId;
    }

    public void onResume() {
        // GAP: reading coin rewards and their animation
    }

    public void onPause() {
        mAnimationView.cancelAnimation();
    }

    public void onDestroy() {
        mAnimationView.cancelAnimation();
    }
}
