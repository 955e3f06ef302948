/*
 * Connects SexChoiceActivity to its layout. The constructor finds the male and female image views
 * and stores them in the activity's fields, and routes their clicks to onViewPressed. It also
 * routes clicks on the skip view to onViewJump. unbind clears the two fields and detaches all
 * three listeners, and it may run only once.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;

public class SexChoiceActivity_ViewBinding implements Unbinder {
  private SexChoiceActivity target;

  private View view2131230919;

  private View view2131230918;

  /**
   * This field holds the skip view only for detaching its listener. The activity has no field for
   * that view.
   */
  private View view2131231121;

  @UiThread
  public SexChoiceActivity_ViewBinding(SexChoiceActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SexChoiceActivity_ViewBinding(final SexChoiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout. The description string names
    // the field and method that need it.
    view = Utils.findRequiredView(source, R.id.cb_male, "field 'maleView' and method 'onViewPressed'");
    target.maleView = Utils.castView(view, R.id.cb_male, "field 'maleView'", ImageView.class);
    view2131230919 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_female, "field 'femaleView' and method 'onViewPressed'");
    target.femaleView = Utils.castView(view, R.id.cb_female, "field 'femaleView'", ImageView.class);
    view2131230918 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jump, "method 'onViewJump'");
    view2131231121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewJump();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SexChoiceActivity target = this.target;
    // After the first call target is null, so a repeated call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maleView = null;
    target.femaleView = null;

    view2131230919.setOnClickListener(null);
    view2131230919 = null;
    view2131230918.setOnClickListener(null);
    view2131230918 = null;
    view2131231121.setOnClickListener(null);
    view2131231121 = null;
  }
}
