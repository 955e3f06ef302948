/*
 * Connects SerialOrEndActivity to its layout. The constructor looks up the back button, the two
 * title tabs and the pager, stores them in the activity's fields, and routes clicks on the back
 * button and the tabs to the activity's handlers. unbind undoes all of this once: it clears the
 * fields and detaches each listener.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.base.BaseViewPager;

/**
 * The three View fields hold the clicked views, so unbind can remove their listeners after the
 * activity's fields are cleared.
 */
public class SerialOrEndActivity_ViewBinding implements Unbinder {
  private SerialOrEndActivity target;

  private View view2131230752;

  private View view2131230769;

  private View view2131230768;

  @UiThread
  public SerialOrEndActivity_ViewBinding(SerialOrEndActivity target) {
    // With no source given, views are looked up from the window's decor view, so the content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SerialOrEndActivity_ViewBinding(final SerialOrEndActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_back_img, "field 'mBack' and method 'onBackClick'");
    target.mBack = Utils.castView(view, R.id.activity_back_img, "field 'mBack'", ImageView.class);
    view2131230752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // Both tab views forward to the same onTabClick with the clicked view. That handler tells them
    // apart by id.
    view = Utils.findRequiredView(source, R.id.activity_title_text_male, "field 'mTabMale' and method 'onTabClick'");
    target.mTabMale = Utils.castView(view, R.id.activity_title_text_male, "field 'mTabMale'", TextView.class);
    view2131230769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_title_text_female, "field 'mTabFemale' and method 'onTabClick'");
    target.mTabFemale = Utils.castView(view, R.id.activity_title_text_female, "field 'mTabFemale'", TextView.class);
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_viewpager, "field 'mViewPager'", BaseViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SerialOrEndActivity target = this.target;
    // A second call throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mTabMale = null;
    target.mTabFemale = null;
    target.mViewPager = null;

    view2131230752.setOnClickListener(null);
    view2131230752 = null;
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
  }
}
