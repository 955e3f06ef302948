/*
 * Binds the views of the more-settings screen to fields of a MoreSettingActivity and routes clicks
 * on five setting rows to its handler methods. The constructor finds each view by id under a root
 * view, checks its type, and stores it on the activity. It keeps the five clickable rows in its
 * own fields so their listeners can be removed later. unbind reverses all of this and works once
 * per instance; a second call throws.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;

public class MoreSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private MoreSettingActivity target;

  private View viewVolume;

  private View viewFullScreen;

  private View viewFontTs;

  private View viewWakeLockTime;

  private View viewPageMode;

  @UiThread
  public MoreSettingActivity_ViewBinding(MoreSettingActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreSettingActivity_ViewBinding(final MoreSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.more_setting_rl_volume, "field 'mRlVolume' and method 'onVolumeClick'");
    // castView fails with the field name if the found view is not a RelativeLayout.
    target.mRlVolume = Utils.castView(view, R.id.more_setting_rl_volume, "field 'mRlVolume'", RelativeLayout.class);
    // Kept here because the activity field is nulled first in unbind, while this reference is
    // still needed to detach the listener.
    viewVolume = view;
    // ButterKnife's debouncing listener ignores a repeat click until the main thread has
    // re-enabled it, so a fast double tap calls onVolumeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVolumeClick();
      }
    });
    // The switch itself gets no listener; only a tap on its row reaches the activity.
    target.mScVolume = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_volume, "field 'mScVolume'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.more_setting_rl_full_screen, "field 'mRlFullScreen' and method 'onFullScreenClick'");
    target.mRlFullScreen = Utils.castView(view, R.id.more_setting_rl_full_screen, "field 'mRlFullScreen'", RelativeLayout.class);
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFullScreenClick();
      }
    });
    target.mScFullScreen = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_full_screen, "field 'mScFullScreen'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.more_setting_rl_font_ts, "field 'mRlConvertType' and method 'onFontTSClick'");
    target.mRlConvertType = Utils.castView(view, R.id.more_setting_rl_font_ts, "field 'mRlConvertType'", RelativeLayout.class);
    viewFontTs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFontTSClick();
      }
    });
    target.mScConvertType = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_font_ts, "field 'mScConvertType'", SwitchCompat.class);
    target.mWakeLockTimeTv = Utils.findRequiredViewAsType(source, R.id.wake_lock_time_tv, "field 'mWakeLockTimeTv'", TextView.class);
    // Same row pattern as volume: bind the field, remember the view, and attach a debounced click
    // that calls the activity's handler.
    view = Utils.findRequiredView(source, R.id.wake_lock_time_rl, "field 'mWakeLockTimeRl' and method 'onPageWakeTimeClick'");
    target.mWakeLockTimeRl = Utils.castView(view, R.id.wake_lock_time_rl, "field 'mWakeLockTimeRl'", RelativeLayout.class);
    viewWakeLockTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPageWakeTimeClick();
      }
    });
    target.mPageModeTv = Utils.findRequiredViewAsType(source, R.id.page_mode_tv, "field 'mPageModeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.page_mode_rl, "field 'mPageModeRl' and method 'onPageModeClick'");
    target.mPageModeRl = Utils.castView(view, R.id.page_mode_rl, "field 'mPageModeRl'", RelativeLayout.class);
    viewPageMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPageModeClick();
      }
    });
    // The toolbar and back image are bound as fields only, with no click wiring here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mReadBack = Utils.findRequiredViewAsType(source, R.id.read_back, "field 'mReadBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");;
    // Cleared before anything else, so any later call to unbind fails at the null check above.
    this.target = null;

    target.mRlVolume = null;
    target.mScVolume = null;
    target.mRlFullScreen = null;
    target.mScFullScreen = null;
    target.mRlConvertType = null;
    target.mScConvertType = null;
    target.mWakeLockTimeTv = null;
    target.mWakeLockTimeRl = null;
    target.mPageModeTv = null;
    target.mPageModeRl = null;
    target.toolbar = null;
    target.mReadBack = null;

    // Removing each listener drops the anonymous class that holds the activity, so the view no
    // longer keeps the activity reachable.
    viewVolume.setOnClickListener(null);
    viewVolume = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
    viewFontTs.setOnClickListener(null);
    viewFontTs = null;
    viewWakeLockTime.setOnClickListener(null);
    viewWakeLockTime = null;
    viewPageMode.setOnClickListener(null);
    viewPageMode = null;
  }
}
