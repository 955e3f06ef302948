/*
 * Binds the notice activity's six views by id, searching the given root, or the decor view by
 * default, and assigning each one to the matching activity field. Utils fails at once if a view is
 * missing or has an unexpected type. unbind sets all six fields back to null and may run only
 * once.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.RoundedImageView;

public class NoticeActivity_ViewBinding implements Unbinder {
  private NoticeActivity target;

  @UiThread
  public NoticeActivity_ViewBinding(NoticeActivity target) {
    // Without an explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticeActivity_ViewBinding(NoticeActivity target, View source) {
    this.target = target;

    target.mIv = Utils.findRequiredViewAsType(source, R.id.book_iv, "field 'mIv'", RoundedImageView.class);
    target.mReadTv = Utils.findRequiredViewAsType(source, R.id.read_tv, "field 'mReadTv'", AppCompatTextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.book_title_tv, "field 'mTitleTv'", AppCompatTextView.class);
    target.mDesTv = Utils.findRequiredViewAsType(source, R.id.book_des_tv, "field 'mDesTv'", AppCompatTextView.class);
    target.mContentRl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'mContentRl'", RelativeLayout.class);
    target.mParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mParent'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIv = null;
    target.mReadTv = null;
    target.mTitleTv = null;
    target.mDesTv = null;
    target.mContentRl = null;
    target.mParent = null;
  }
}
