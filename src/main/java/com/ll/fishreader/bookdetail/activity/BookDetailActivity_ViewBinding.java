/*
 * Looks up each of the book detail screen's views in a source view by id and stores it in the
 * matching field of the activity. unbind later sets all those fields back to null. A binding is
 * made once and cleared once: a second unbind throws.
 */
package com.ll.fishreader.bookdetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.RefreshLayout;
import com.ll.fishreader.widget.ShadowImageView;

/**
 * Keeps the activity only between construction and unbind; a null target marks the binding as
 * cleared.
 */
public class BookDetailActivity_ViewBinding implements Unbinder {
    private BookDetailActivity target;

    /**
     * Searches the window's decor view, so the activity's content view must already be set or
     * every lookup fails.
     */
    @UiThread
    public BookDetailActivity_ViewBinding(BookDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookDetailActivity_ViewBinding(BookDetailActivity target, View source) {
        // Stored so unbind can reach the same activity later.
        this.target = target;

        // Each findRequiredViewAsType throws when no view has the id or when the view is not of
        // the given class; the quoted field text names the field in that error. One missing id
        // therefore stops the whole binding, leaving earlier fields set and later ones unset.
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.book_detail_appbarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mBookDetailContentFl = Utils.findRequiredViewAsType(source, R.id.book_detail_fl, "field 'mBookDetailContentFl'", FrameLayout.class);
        target.mCtl = Utils.findRequiredViewAsType(source, R.id.book_detail_ctl, "field 'mCtl'", CollapsingToolbarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.book_detail_toolbar, "field 'mToolbar'", Toolbar.class);
        // The activity's field type must accept the class given here: mTopRv takes a
        // RelativeLayout, and mShareIv below takes a LinearLayout.
        target.mTopRv = Utils.findRequiredViewAsType(source, R.id.book_detail_top_rl, "field 'mTopRv'", RelativeLayout.class);
        target.mCoverIv = Utils.findRequiredViewAsType(source, R.id.book_detail_cover_iv, "field 'mCoverIv'", ShadowImageView.class);
        target.mTopBgIv = Utils.findRequiredViewAsType(source, R.id.book_detail_top_bg_iv, "field 'mTopBgIv'", ImageView.class);
        target.mTypeTv = Utils.findRequiredViewAsType(source, R.id.book_detail_type, "field 'mTypeTv'", TextView.class);
        target.mIsOverTv = Utils.findRequiredViewAsType(source, R.id.book_detail_status_isover, "field 'mIsOverTv'", TextView.class);
        target.mWordCountTv = Utils.findRequiredViewAsType(source, R.id.book_detail_word_count_tv, "field 'mWordCountTv'", TextView.class);
        target.mAddShelfBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_add_book_shelf_btn, "field 'mAddShelfBtn'", Button.class);
        target.mReadBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_read_btn, "field 'mReadBtn'", Button.class);
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.book_detail_back_iv, "field 'mBackIv'", ImageView.class);
        target.mShuquanIv = Utils.findRequiredViewAsType(source, R.id.book_detail_shuquan_iv, "field 'mShuquanIv'", ImageView.class);
        target.mShareIv = Utils.findRequiredViewAsType(source, R.id.book_detail_share_iv, "field 'mShareIv'", LinearLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.book_detail_title_tv, "field 'mTitleTv'", TextView.class);
        target.mAuthorTv = Utils.findRequiredViewAsType(source, R.id.book_detail_author_tv, "field 'mAuthorTv'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
        // These three are required like the rest, so the layout must include active_notice_fl,
        // active_share_tv and active_share_iv whether or not they are used.
        target.mActiveNoticeFl = Utils.findRequiredViewAsType(source, R.id.active_notice_fl, "field 'mActiveNoticeFl'", FrameLayout.class);
        target.mActiveShareTv = Utils.findRequiredViewAsType(source, R.id.active_share_tv, "field 'mActiveShareTv'", TextView.class);
        target.mActiveShareIv = Utils.findRequiredViewAsType(source, R.id.active_share_iv, "field 'mActiveShareIv'", ImageView.class);
        // findRequiredView does no class check, so mBookVideoPlayBtn only needs to be a View; any
        // widget class in the layout is accepted.
        target.mBookVideoPlayBtn = Utils.findRequiredView(source, R.id.book_video_play_btn, "field 'mBookVideoPlayBtn'");
        // From here the legal-bottom views are bound. mBookDetailLegalCacheLi is bound as an
        // ImageView, and bookDetailLegalAddBookShelfLi has no m prefix; both names must match the
        // activity's fields exactly.
        target.mBookDetailLegalBottomFl = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_bottom_fl, "field 'mBookDetailLegalBottomFl'", LinearLayout.class);
        target.mBookDetailLegalCacheLi = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_li, "field 'mBookDetailLegalCacheLi'", ImageView.class);
        target.mBookDetailLegalCacheImage = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_image, "field 'mBookDetailLegalCacheImage'", ImageView.class);
        target.mBookDetailLegalCacheTv = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_tv, "field 'mBookDetailLegalCacheTv'", TextView.class);
        // CirclePercentView is the app's own widget, so the view with this id in the layout must
        // be that exact type or a subclass.
        target.mBookDetailLegalCacheCircleView = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_circle_view, "field 'mBookDetailLegalCacheCircleView'", CirclePercentView.class);
        target.bookDetailLegalAddBookShelfLi = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_add_book_shelf_li, "field 'bookDetailLegalAddBookShelfLi'", LinearLayout.class);
        target.mBookDetailLegalAddBookShelfTv = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_add_book_shelf_tv, "field 'mBookDetailLegalAddBookShelfTv'", TextView.class);
        target.mBookDetailLegalReadBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_read_btn, "field 'mBookDetailLegalReadBtn'", Button.class);
    }

    /**
     * CallSuper means a subclass that overrides unbind must still call this version, or its fields
     * stay bound.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Reads and clears target before nulling the fields, so a second call finds null and
        // throws instead of nulling twice.
        BookDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to views of the torn-down layout, so
        // code reading them after unbind sees null.
        target.mAppBarLayout = null;
        target.mBookDetailContentFl = null;
        target.mCtl = null;
        target.mToolbar = null;
        target.mTopRv = null;
        target.mCoverIv = null;
        target.mTopBgIv = null;
        target.mTypeTv = null;
        target.mIsOverTv = null;
        target.mWordCountTv = null;
        target.mAddShelfBtn = null;
        target.mReadBtn = null;
        target.mBackIv = null;
        target.mShuquanIv = null;
        target.mShareIv = null;
        target.mTitleTv = null;
        target.mAuthorTv = null;
        target.mRefreshLayout = null;
        target.mActiveNoticeFl = null;
        target.mActiveShareTv = null;
        target.mActiveShareIv = null;
        target.mBookVideoPlayBtn = null;
        target.mBookDetailLegalBottomFl = null;
        target.mBookDetailLegalCacheLi = null;
        target.mBookDetailLegalCacheImage = null;
        target.mBookDetailLegalCacheTv = null;
        target.mBookDetailLegalCacheCircleView = null;
        target.bookDetailLegalAddBookShelfLi = null;
        target.mBookDetailLegalAddBookShelfTv = null;
        target.mBookDetailLegalReadBtn = null;
    }
}
