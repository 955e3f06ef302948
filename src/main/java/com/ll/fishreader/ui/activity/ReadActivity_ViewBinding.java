/*
 * Wires ReadActivity's layout into the activity's view fields and click handlers, and later tears
 * that wiring down, as a ButterKnife Unbinder. The constructor looks up each view by resource ID
 * under a root view and stores it in the matching field of the activity. For clickable views it
 * also installs a DebouncingOnClickListener that forwards the click to a handler method on the
 * activity. Every view that gets a listener is also kept in a field here, so unbind can later
 * detach the listeners and drop the references. Construct this on the UI thread once the layout
 * exists, and call unbind at most once.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.ll.fishreader.R;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;

/**
 * The activity writes its view fields straight from this class, so those fields cannot be private
 * in ReadActivity. Each lookup throws if the ID is missing or the view has the wrong type, so a
 * layout change that drops or retypes one of these views fails here, when the object is built.
 */
public class ReadActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind, and doubles as the "still bound" flag: null means the
     * bindings were already cleared.
     */
    private ReadActivity activity;
    /**
     * Each of the following View fields keeps a view that received a click listener. These
     * references exist only so unbind can remove the listeners, because most clickable views are
     * also in activity fields that unbind nulls first.
     */
    private View storytellingView;
    private View briefView;
    private View topAdFreeView;
    private View reportErrorView;
    private View preChapterView;
    private View nextChapterView;
    private View categoryView;
    private View nightModeView;
    private View settingView;
    private View shuquanView;
    private View orderTextView;
    private View orderIconView;
    private View backView;
    private View cacheView;
    private View moreView;
    private View addBookShelfView;
    private View luckySubView;
    private View giftView;
    private View luckyCategoryCloseView;
    private View luckySubCloseView;

    /**
     * Convenience form that uses the window's decor view as the search root, so IDs are found
     * anywhere in the activity's window. It only works after the activity has set its content
     * view, or the required lookups throw.
     */
    @UiThread
    public ReadActivity_ViewBinding(ReadActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public ReadActivity_ViewBinding(final ReadActivity target, View source) {
        // Stored before any lookup, but if a lookup throws, no Unbinder is returned to the caller
        // and some activity fields stay half-assigned.
        this.activity = target;


        target.mDlSlide = Utils.findRequiredViewAsType(source, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
        target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.read_add_coin, "field 'mLottieAnimationView'", LottieAnimationView.class);
        target.mAblTopMenu = Utils.findRequiredViewAsType(source, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
        // Reused for each clickable view so that one lookup result serves three purposes: the cast
        // into the activity field, the local field kept for unbinding, and the target of
        // setOnClickListener.
        View view;
        view = Utils.findRequiredView(source, R.id.read_tv_storytelling, "field 'mTvStorytelling' and method 'onStorytellingClick'");
        // The cast comes after the untyped lookup because the listener needs only a plain View,
        // while the activity field needs the concrete widget type.
        target.mTvStorytelling = Utils.castView(view, R.id.read_tv_storytelling, "field 'mTvStorytelling'", TextView.class);
        storytellingView = view;
        // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick. The
        // handler therefore runs only for clicks that pass that filter, not for every tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onStorytellingClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_brief, "field 'mTvBrief' and method 'onBrirfClick'");
        target.mTvBrief = Utils.castView(view, R.id.read_tv_brief, "field 'mTvBrief'", TextView.class);
        briefView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBrirfClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_top_adfree, "field 'mTvTopAdFree' and method 'onNoAdClick'");
        target.mTvTopAdFree = Utils.castView(view, R.id.read_tv_top_adfree, "field 'mTvTopAdFree'", TextView.class);
        topAdFreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Unlike most handlers here, onNoAdClick takes no argument, so the clicked view is
                // not passed on.
                target.onNoAdClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_reoprterror, "field 'mTvReportError' and method 'onReportErrorClick'");
        target.mTvReportError = Utils.castView(view, R.id.read_tv_reoprterror, "field 'mTvReportError'", TextView.class);
        reportErrorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReportErrorClick(clickedView);
            }
        });
        // The page view and the bottom-menu containers are bound without listeners. The activity
        // attaches any behaviour to them itself.
        target.mPvPage = Utils.findRequiredViewAsType(source, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
        target.mTvPageTip = Utils.findRequiredViewAsType(source, R.id.read_tv_page_tip, "field 'mTvPageTip'", TextView.class);
        target.mLlBottomMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.read_tv_pre_chapter, "field 'mTvPreChapter' and method 'onPreChapterClick'");
        target.mTvPreChapter = Utils.castView(view, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", ImageView.class);
        preChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreChapterClick(clickedView);
            }
        });
        target.mSbChapterProgress = Utils.findRequiredViewAsType(source, R.id.read_sb_chapter_progress, "field 'mSbChapterProgress'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.read_tv_next_chapter, "field 'mTvNextChapter' and method 'onNextChapterClick'");
        target.mTvNextChapter = Utils.castView(view, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", ImageView.class);
        nextChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextChapterClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_category, "field 'mTvCategory' and method 'onCategoryClick'");
        target.mTvCategory = Utils.castView(view, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
        categoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCategoryClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_night_mode, "field 'mTvNightMode' and method 'onNightModeClick'");
        target.mTvNightMode = Utils.castView(view, R.id.read_tv_night_mode, "field 'mTvNightMode'", TextView.class);
        nightModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNightModeClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_setting, "field 'mTvSetting' and method 'onSettingClick'");
        target.mTvSetting = Utils.castView(view, R.id.read_tv_setting, "field 'mTvSetting'", TextView.class);
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSettingClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_shuquan, "field 'mTvShuquan' and method 'onShuquanClick'");
        target.mTvShuquan = Utils.castView(view, R.id.read_tv_shuquan, "field 'mTvShuquan'", TextView.class);
        shuquanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShuquanClick(clickedView);
            }
        });
        target.mTemplateViewContainer = Utils.findRequiredViewAsType(source, R.id.read_template_view_container, "field 'mTemplateViewContainer'", TemplateViewContainer.class);
        target.mCoverLayout = Utils.findRequiredViewAsType(source, R.id.read_cover_layout, "field 'mCoverLayout'", FrameLayout.class);
        // The chapter-order text and the order icon below both call onOrderChange with no
        // argument. A tap on either one therefore has exactly the same effect, and the handler
        // cannot tell which of the two was pressed.
        view = Utils.findRequiredView(source, R.id.read_tv_chapters_order, "field 'mTvOrder' and method 'onOrderChange'");
        target.mTvOrder = Utils.castView(view, R.id.read_tv_chapters_order, "field 'mTvOrder'", TextView.class);
        orderTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOrderChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.read_iv_chapters_order, "field 'mIvOrder' and method 'onOrderChange'");
        target.mIvOrder = Utils.castView(view, R.id.read_iv_chapters_order, "field 'mIvOrder'", ImageView.class);
        orderIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOrderChange();
            }
        });
        target.mRvCategory = Utils.findRequiredViewAsType(source, R.id.read_rv_category, "field 'mRvCategory'", RecyclerView.class);
        // ViewStub fields hold the stub itself, not the inflated layout. After inflation the stub
        // is replaced in the hierarchy, so these fields still point at the stub rather than the
        // new content.
        target.mReadGuideViewStub = Utils.findRequiredViewAsType(source, R.id.read_guide_viewStub, "field 'mReadGuideViewStub'", ViewStub.class);
        view = Utils.findRequiredView(source, R.id.read_back, "field 'mReadBack' and method 'onBackClick'");
        target.mReadBack = Utils.castView(view, R.id.read_back, "field 'mReadBack'", AppCompatImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mReadTvChapters = Utils.findRequiredViewAsType(source, R.id.read_tv_chapters, "field 'mReadTvChapters'", AppCompatTextView.class);
        target.mReadTvSlide = Utils.findRequiredViewAsType(source, R.id.read_tv_slide, "field 'mReadTvSlide'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.read_li_cache, "field 'mReadLiCache' and method 'onCacheClick'");
        target.mReadLiCache = Utils.castView(view, R.id.read_li_cache, "field 'mReadLiCache'", LinearLayout.class);
        cacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCacheClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.read_tv_more, "field 'mReadTvMore' and method 'onMoreClick'");
        target.mReadTvMore = Utils.castView(view, R.id.read_tv_more, "field 'mReadTvMore'", AppCompatTextView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMoreClick();
            }
        });
        target.mReadMoreLl = Utils.findRequiredViewAsType(source, R.id.read_more_ll, "field 'mReadMoreLl'", LinearLayout.class);
        target.mReadTvCacheCircleView = Utils.findRequiredViewAsType(source, R.id.read_tv_cache_circle_view, "field 'mReadTvCacheCircleView'", CirclePercentView.class);
        target.mReadTvCacheImage = Utils.findRequiredViewAsType(source, R.id.read_tv_cache_image, "field 'mReadTvCacheImage'", AppCompatImageView.class);
        target.mReadTvCacheTv = Utils.findRequiredViewAsType(source, R.id.read_tv_cache_tv, "field 'mReadTvCacheTv'", AppCompatTextView.class);
        target.mReadMenuLi = Utils.findRequiredViewAsType(source, R.id.read_menu_li, "field 'mReadMenuLi'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.read_add_bookshelf_tv, "field 'mReadAddBookShelfTv' and method 'onAddBookShelfClick'");
        target.mReadAddBookShelfTv = Utils.castView(view, R.id.read_add_bookshelf_tv, "field 'mReadAddBookShelfTv'", TextView.class);
        addBookShelfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAddBookShelfClick();
            }
        });
        target.mReadTimeFloatRl = Utils.findRequiredViewAsType(source, R.id.read_time_float_rl, "field 'mReadTimeFloatRl'", RelativeLayout.class);
        target.mLuckyCategoryRv = Utils.findRequiredViewAsType(source, R.id.read_lucky_category_rv, "field 'mLuckyCategoryRv'", RecyclerView.class);
        // This is the first of four views routed to getPendantMethod. The others are mGiftIv and
        // the two close icons, and each passes the clicked view, so the handler must branch on the
        // view (for example its ID) to pick the action.
        view = Utils.findRequiredView(source, R.id.read_lucky_sub_iv, "field 'mLuckySubIv' and method 'getPendantMethod'");
        target.mLuckySubIv = Utils.castView(view, R.id.read_lucky_sub_iv, "field 'mLuckySubIv'", ImageView.class);
        luckySubView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.getPendantMethod(clickedView);
            }
        });
        target.mLuckyCategoryRl = Utils.findRequiredViewAsType(source, R.id.read_lucky_category_rl, "field 'mLuckyCategoryRl'", RelativeLayout.class);
        // The field name and the ID use different words for the same view. The ID
        // read_lucky_gif_iv is what must match the layout.
        view = Utils.findRequiredView(source, R.id.read_lucky_gif_iv, "field 'mGiftIv' and method 'getPendantMethod'");
        target.mGiftIv = Utils.castView(view, R.id.read_lucky_gif_iv, "field 'mGiftIv'", ImageView.class);
        giftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.getPendantMethod(clickedView);
            }
        });
        target.mLuckyCategoryTitleTv = Utils.findRequiredViewAsType(source, R.id.read_lucky_category_title_tv, "field 'mLuckyCategoryTitleTv'", TextView.class);
        // Both mission areas are bound as ViewStubs, so the layout is only inflated when the
        // activity chooses to show them.
        target.mNewUserGiftView = Utils.findRequiredViewAsType(source, R.id.view_stub_new_user_gift_mission, "field 'mNewUserGiftView'", ViewStub.class);
        target.mActiveShareView = Utils.findRequiredViewAsType(source, R.id.view_stub_active_share_mission, "field 'mActiveShareView'", ViewStub.class);
        // The two close icons are bound for their click only. No activity field receives them, so
        // the local fields here are the only references this class holds to them.
        view = Utils.findRequiredView(source, R.id.read_lucky_category_close_iv, "method 'getPendantMethod'");
        luckyCategoryCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.getPendantMethod(clickedView);
            }
        });
        // Same handler as the lucky-category close icon. Closing either panel goes through
        // getPendantMethod with the clicked view.
        view = Utils.findRequiredView(source, R.id.read_lucky_sub_close_iv, "method 'getPendantMethod'");
        luckySubCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.getPendantMethod(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The activity reference is read into a local so the field can be cleared before the
        // fields are nulled. This way a second unbind call reliably hits the exception below, even
        // if this one fails partway.
        ReadActivity target = activity;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so repeated calls are rejected and this object no longer keeps the
        // activity reachable.
        activity = null;
        // Nulling every bound field releases the views from the activity. Code in ReadActivity
        // that runs after unbind must therefore expect these fields to be null.
        target.mDlSlide = null;
        target.mLottieAnimationView = null;
        target.mAblTopMenu = null;
        target.mTvStorytelling = null;
        target.mTvBrief = null;
        target.mTvTopAdFree = null;
        target.mTvReportError = null;
        target.mPvPage = null;
        target.mTvPageTip = null;
        target.mLlBottomMenu = null;
        target.mTvPreChapter = null;
        target.mSbChapterProgress = null;
        target.mTvNextChapter = null;
        target.mTvCategory = null;
        target.mTvNightMode = null;
        target.mTvSetting = null;
        target.mTvShuquan = null;
        target.mTemplateViewContainer = null;
        target.mCoverLayout = null;
        target.mTvOrder = null;
        target.mIvOrder = null;
        target.mRvCategory = null;
        target.mReadGuideViewStub = null;
        target.mReadBack = null;
        target.mToolbar = null;
        target.mReadTvChapters = null;
        target.mReadTvSlide = null;
        target.mReadLiCache = null;
        target.mReadTvMore = null;
        target.mReadMoreLl = null;
        target.mReadTvCacheCircleView = null;
        target.mReadTvCacheImage = null;
        target.mReadTvCacheTv = null;
        target.mReadMenuLi = null;
        target.mReadAddBookShelfTv = null;
        target.mReadTimeFloatRl = null;
        target.mLuckyCategoryRv = null;
        target.mLuckySubIv = null;
        target.mLuckyCategoryRl = null;
        target.mGiftIv = null;
        target.mLuckyCategoryTitleTv = null;
        target.mNewUserGiftView = null;
        target.mActiveShareView = null;

        // Listeners are removed from the views kept here, not from the activity fields, because
        // those were nulled just above and because the two close icons never had activity fields.
        // Without this, a view could still fire a click into the activity after unbinding.
        storytellingView.setOnClickListener(null);
        storytellingView = null;
        briefView.setOnClickListener(null);
        briefView = null;
        topAdFreeView.setOnClickListener(null);
        topAdFreeView = null;
        reportErrorView.setOnClickListener(null);
        reportErrorView = null;
        preChapterView.setOnClickListener(null);
        preChapterView = null;
        nextChapterView.setOnClickListener(null);
        nextChapterView = null;
        categoryView.setOnClickListener(null);
        categoryView = null;
        nightModeView.setOnClickListener(null);
        nightModeView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        shuquanView.setOnClickListener(null);
        shuquanView = null;
        orderTextView.setOnClickListener(null);
        orderTextView = null;
        orderIconView.setOnClickListener(null);
        orderIconView = null;
        backView.setOnClickListener(null);
        backView = null;
        cacheView.setOnClickListener(null);
        cacheView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        addBookShelfView.setOnClickListener(null);
        addBookShelfView = null;
        luckySubView.setOnClickListener(null);
        luckySubView = null;
        giftView.setOnClickListener(null);
        giftView = null;
        luckyCategoryCloseView.setOnClickListener(null);
        luckyCategoryCloseView = null;
        // After the last listener is cleared, every kept reference is null. Both this object and
        // the activity have released all the bound views.
        luckySubCloseView.setOnClickListener(null);
        luckySubCloseView = null;
    }
}
