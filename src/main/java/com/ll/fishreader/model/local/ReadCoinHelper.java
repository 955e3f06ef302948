/*
 * Runs a claim timer on top of the reader's lifecycle: onResume starts it, onPause disposes it and
 * onDestroy stops any playing animation. Each tick asks BookFilterRepository for the coins of one
 * minute read; a success plays the Lottie animation, which its listener hides again at the end.
 * The subscription goes into the caller's CompositeDisposable, so disposing that container also
 * ends the claims.
 */
package com.ll.fishreader.model.local;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.model.remote.BookFilterRepository;
import com.ll.fishreader.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays the coin animation while reading earns coins: while the reader is in front, a signed-in
 * user claims coins for each minute read; the server grants them up to its daily limit.
 */
public class ReadCoinHelper {
    private static final String TAG = "ReadCoinHelper";
    /** Seconds read in front per claim. */
    private static final int CLAIM_SECONDS = 60;

    private final Activity mActivity;
    private final LottieAnimationView mAnimationView;
    private final CompositeDisposable mDisposable;
    private final String mBookId;
    private Disposable mClaims;

    public ReadCoinHelper(Activity activity, LottieAnimationView animationView,
                          CompositeDisposable disposable, String bookId) {
        mActivity = activity;
        mAnimationView = animationView;
        mDisposable = disposable;
        mBookId = bookId;
        // Added once, when the helper is built, so the view goes back to GONE after every play.
        mAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationView.setVisibility(View.GONE);
            }
        });
    }

    /** Starts claiming; a refused claim (the day's coins are all given) stops it until the next resume. */
    public void onResume() {
        // A signed-out user never claims. A live stream is not doubled when onResume is called
        // twice. A stream ended by an error or by onPause is already disposed, so it can be
        // started again.
        if (!LoginHelper.getInstance().isLoggedIn() || (mClaims != null && !mClaims.isDisposed())) {
            return;
        }
        // The first tick comes after 60 seconds and then one every 60 seconds. concatMapSingle
        // sends one claim at a time in order, and waits for the last one to finish. A claim error
        // ends the whole stream, and the error handler only logs it.
        mClaims = Observable.interval(CLAIM_SECONDS, CLAIM_SECONDS, TimeUnit.SECONDS)
                .concatMapSingle(tick -> BookFilterRepository.getInstance()
                        .claimReadCoin(mBookId, CLAIM_SECONDS).subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> playCoinAnimation(), throwable -> LogUtil.error(TAG, throwable));
        mDisposable.add(mClaims);
    }

    private void playCoinAnimation() {
        // Skips the animation when a claim answers while the activity is closing.
        if (mActivity.isFinishing()) {
            return;
        }
        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.playAnimation();
    }

    public void onPause() {
        if (mClaims != null) {
            // CompositeDisposable.remove also disposes the stream. Time since the last tick is not
            // carried over: after a resume the timer counts a full 60 seconds again.
            mDisposable.remove(mClaims);
        }
        mAnimationView.cancelAnimation();
    }

    /**
     * Only stops the animation; the subscription's end belongs to the caller's
     * CompositeDisposable.
     */
    public void onDestroy() {
        mAnimationView.cancelAnimation();
    }
}
