/*
 * Binds the tag screen's three clickable views and the tag list by id, assigning each to its
 * activity field. Each click calls the matching activity handler through a debouncing listener
 * that drops rapid repeat clicks. The clickable views are kept so that unbind can remove their
 * listeners as well as clear the fields.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;

public class PreferenceChoiceActivity_ViewBinding implements Unbinder {
  private PreferenceChoiceActivity target;

  private View backView;

  private View okView;

  private View jumpView;

  @UiThread
  public PreferenceChoiceActivity_ViewBinding(PreferenceChoiceActivity target) {
    // Without an explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreferenceChoiceActivity_ViewBinding(final PreferenceChoiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView fail at once if the view is missing or has another type,
    // naming the field and handler in the message.
    view = Utils.findRequiredView(source, R.id.activity_back_img, "field 'mBtnBack' and method 'onBack'");
    target.mBtnBack = Utils.castView(view, R.id.activity_back_img, "field 'mBtnBack'", ImageView.class);
    backView = view;
    // The debouncing listener forwards a click to onBack only when no other click was just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'onBtnClick'");
    target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_title_text, "field 'mTxvJump' and method 'onJumpClick'");
    target.mTxvJump = Utils.castView(view, R.id.activity_title_text, "field 'mTxvJump'", TextView.class);
    jumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJumpClick();
      }
    });
    // The list has no click handler, so only its field is assigned.
    target.mRvContent = Utils.findRequiredViewAsType(source, R.id.commend_rv, "field 'mRvContent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreferenceChoiceActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnOk = null;
    target.mTxvJump = null;
    target.mRvContent = null;

    // Detaching the listeners keeps the views from calling into an activity whose fields have been
    // cleared.
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
    jumpView.setOnClickListener(null);
    jumpView = null;
  }
}
