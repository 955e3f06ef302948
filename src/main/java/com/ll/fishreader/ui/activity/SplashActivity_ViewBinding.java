/*
 * Binds SplashActivity's views by id into its fields and routes clicks on four views to its two
 * click handlers, then undoes all of it in unbind. The constructor looks up each view in the given
 * root, failing if a required one is missing, and keeps the clickable ones so their listeners can
 * be removed later. unbind may run once: it nulls the activity's view fields and detaches each
 * listener, and a second call throws.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;

public class SplashActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; it becomes null in unbind, which is how a repeated unbind is
     * detected.
     */
    private SplashActivity target;

    /**
     * The four views given click listeners, kept only so unbind can remove those listeners.
     */
    private View instantViewClickTarget;
    private View recommendBookImgClickTarget;
    private View bookJumpRlClickTarget;
    private View jumpClickTarget;
    @UiThread
    public SplashActivity_ViewBinding(SplashActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity activity, View source) {
        this.target = activity;

        // txvJump is bound to jump_widget_3, while the clickable jump button further down is a
        // separate view with id jump.
        activity.txvJump = Utils.findRequiredViewAsType(source, R.id.jump_widget_3, "field 'txvJump'", AppCompatTextView.class);
        activity.ImgBook = Utils.findRequiredViewAsType(source, R.id.bookImg, "field 'ImgBook'", ImageView.class);
        activity.txvBookTitle = Utils.findRequiredViewAsType(source, R.id.bookTitle, "field 'txvBookTitle'", AppCompatTextView.class);
        // instant_view is both a field and a click source, so it is looked up untyped, cast for
        // the field, and kept for unbind.
        View instantViewButton = Utils.findRequiredView(source, R.id.instant_view, "field 'instantView' and method 'jumpToReadActivity'");
        activity.instantView = Utils.castView(instantViewButton, R.id.instant_view, "field 'instantView'", AppCompatTextView.class);
        this.instantViewClickTarget = instantViewButton;
        // The debouncing listener collapses near-simultaneous clicks into one call, so a double
        // tap does not run the handler twice.
        instantViewButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.jumpToReadActivity(view);
            }
        });
        activity.bookTags = Utils.findRequiredViewAsType(source, R.id.bookTags, "field 'bookTags'", AppCompatTextView.class);
        activity.tagsIV = Utils.findRequiredViewAsType(source, R.id.tags_iv, "field 'tagsIV'", ImageView.class);
        activity.bookImgShadow = Utils.findRequiredViewAsType(source, R.id.bookImgShadow, "field 'bookImgShadow'", ImageView.class);
        activity.bookLeftIv = Utils.findRequiredViewAsType(source, R.id.bookLeftIv, "field 'bookLeftIv'", ImageView.class);
        activity.bookImgRl = Utils.findRequiredViewAsType(source, R.id.bookImg_rl, "field 'bookImgRl'", RelativeLayout.class);
        activity.bookBgIv = Utils.findRequiredViewAsType(source, R.id.bookBgIv, "field 'bookBgIv'", AppCompatImageView.class);
        activity.radarIv = Utils.findRequiredViewAsType(source, R.id.radarIv, "field 'radarIv'", ImageView.class);
        View recommendBookImgView = Utils.findRequiredView(source, R.id.recommendBookImg, "field 'recommendBookImg' and method 'jumpToReadActivity'");
        activity.recommendBookImg = Utils.castView(recommendBookImgView, R.id.recommendBookImg, "field 'recommendBookImg'", ImageView.class);
        this.recommendBookImgClickTarget = recommendBookImgView;
        recommendBookImgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.jumpToReadActivity(view);
            }
        });
        // bookJumpRl has no field in the activity; it is only a click source.
        View bookJumpRlView = Utils.findRequiredView(source, R.id.bookJumpRl, "method 'jumpToReadActivity'");
        this.bookJumpRlClickTarget = bookJumpRlView;
        bookJumpRlView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.jumpToReadActivity(view);
            }
        });
        // The jump button calls jumpToNextActivity, the same method the countdown's last tick
        // calls.
        View jumpView = Utils.findRequiredView(source, R.id.jump, "method 'jumpToNextActivity'");
        this.jumpClickTarget = jumpView;
        jumpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.jumpToNextActivity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity activity = this.target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target marks the binding as released, so a later unbind call throws instead of
        // dereferencing the click targets nulled below.
        this.target = null;

        // After this the activity's view fields read null, which the null checks in its onDestroy
        // allow for.
        activity.txvJump = null;
        activity.ImgBook = null;
        activity.txvBookTitle = null;
        activity.instantView = null;
        activity.bookTags = null;
        activity.tagsIV = null;
        activity.bookImgShadow = null;
        activity.bookLeftIv = null;
        activity.bookImgRl = null;
        activity.bookBgIv = null;
        activity.radarIv = null;
        activity.recommendBookImg = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // listeners that reference the activity.
        this.instantViewClickTarget.setOnClickListener(null);
        this.instantViewClickTarget = null;
        this.recommendBookImgClickTarget.setOnClickListener(null);
        this.recommendBookImgClickTarget = null;
        this.bookJumpRlClickTarget.setOnClickListener(null);
        this.bookJumpRlClickTarget = null;
        this.jumpClickTarget.setOnClickListener(null);
        this.jumpClickTarget = null;
    }
}
