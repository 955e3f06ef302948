/*
 * Binds the intro fragment's annotated view fields to views found in the inflated layout, and
 * clears them again on unbind. The constructor fills every field from the given source view, and
 * unbind nulls them all.
 */
package com.ll.fishreader.bookdetail.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.widget.FlowLayout;

public class BookDetailBriefIntroFragment_ViewBinding implements Unbinder {
  private BookDetailBriefIntroFragment target;

  @UiThread
  public BookDetailBriefIntroFragment_ViewBinding(BookDetailBriefIntroFragment target, View source) {
    // Keeps the target so that unbind can reach the same fragment later.
    this.target = target;

    // Each lookup requires the view to exist under its id and to be of the stated class. The field
    // name is passed for the error message when a view is missing or has the wrong type.
    target.mRvContent = Utils.findRequiredViewAsType(source, R.id.book_detail_recommend_rv, "field 'mRvContent'", RecyclerView.class);
    target.mMoreIv = Utils.findRequiredViewAsType(source, R.id.book_detail_brief_intro_more_iv, "field 'mMoreIv'", ImageView.class);
    target.mMoreText = Utils.findRequiredViewAsType(source, R.id.book_detail_relative_book_text, "field 'mMoreText'", TextView.class);
    target.mTagsFl = Utils.findRequiredViewAsType(source, R.id.book_detail_tags_fl, "field 'mTagsFl'", FlowLayout.class);
    target.mPopulationValueTv = Utils.findRequiredViewAsType(source, R.id.book_detail_population_value_tv, "field 'mPopulationValueTv'", TextView.class);
    target.mScoreTv = Utils.findRequiredViewAsType(source, R.id.book_detail_score_tv, "field 'mScoreTv'", TextView.class);
    target.mNumberReadersTv = Utils.findRequiredViewAsType(source, R.id.book_detail_number_readers_tv, "field 'mNumberReadersTv'", TextView.class);
    target.mCatalogueRl = Utils.findRequiredViewAsType(source, R.id.book_detail_catalogue_rl, "field 'mCatalogueRl'", RelativeLayout.class);
    target.mCatalogueUpdateTimeTv = Utils.findRequiredViewAsType(source, R.id.book_detail_catalogue_update_time_tv, "field 'mCatalogueUpdateTimeTv'", TextView.class);
    target.mCatalogueNumTv = Utils.findRequiredViewAsType(source, R.id.book_detail_catalogue_num_tv, "field 'mCatalogueNumTv'", TextView.class);
    target.mTvSpot = Utils.findRequiredViewAsType(source, R.id.book_detail_spot_tv, "field 'mTvSpot'", TextView.class);
    target.mBriefIntroTv = Utils.findRequiredViewAsType(source, R.id.book_detail_brief_intro_tv, "field 'mBriefIntroTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailBriefIntroFragment target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field stops the fragment from holding on to views after unbinding.
    target.mRvContent = null;
    target.mMoreIv = null;
    target.mMoreText = null;
    target.mTagsFl = null;
    target.mPopulationValueTv = null;
    target.mScoreTv = null;
    target.mNumberReadersTv = null;
    target.mCatalogueRl = null;
    target.mCatalogueUpdateTimeTv = null;
    target.mCatalogueNumTv = null;
    target.mTvSpot = null;
    target.mBriefIntroTv = null;
  }
}
