/*
 * Hosts the book store screen: three child pages (recommend, male, female) in a view pager, three
 * header tab labels restyled on each switch, and a floating promo widget driven by
 * FloatWidgetController. Tab clicks and page swipes both set mCurrentTab and call updateTabStyles,
 * and the pager position is kept equal to that TAB_* index. Visibility changes are pushed down to
 * the children through setUserVisibleHint. The presenter delivers float-widget and new-user-gift
 * data. The gift is shown through a one-minute RxJava timer that checks a stored preference record
 * before handing the dialog to StartupManager.
 */
package com.ll.fishreader.bookstore.fragments;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookstore.adapter.BookStorePagerAdapter;
import com.ll.fishreader.bookstore.presenter.BookStorePresenter;
import com.ll.fishreader.bookstore.contract.FloatWidgetContract.FloatWidgetPresenter;
import com.ll.fishreader.bookstore.contract.FloatWidgetContract.FloatWidgetView;
import com.ll.fishreader.booksearch.activity.SearchActivity;
import com.ll.fishreader.booksearch.widget.FishReaderSearchView;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.login.model.bean.LoginParams;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.page.refresh.Refreshable;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.startup.StartupManager;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.utils.UrlConstants;
import com.ll.fishreader.utils.StatusBarUtils;
import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.base.BaseViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BookStoreFragment extends BaseMVPFragment<FloatWidgetPresenter> implements FloatWidgetView,
        Refreshable {
    /**
     * Tab indexes double as view pager positions and as keys of mFragments, so their values must
     * match the order in which pages are added in initWidget.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_MALE = 1;
    public static final int TAB_FEMALE = 2;

    /**
     * Holds the child page for each tab index; it is null until initWidget runs, which
     * setUserVisibleHint checks for.
     */
    private Map<Integer, Fragment> mFragments;
    private FishReaderSearchView mSearchView;
    @BindView(R.id.fragment_book_store_float)
    protected View mFloatWidget;
    @BindView(R.id.fragment_book_store_root_layout)
    protected RelativeLayout mRootLayout;

    /**
     * Gift data from showNewUserGift, read later when the timer fires; it stays null unless the
     * presenter delivers it while the gift is pending.
     */
    private NewUserReadGiftActivity mNewUserGift;
    /**
     * The current gift timer; a null or disposed value lets setUserVisibleHint start a new one.
     */
    private Disposable mNewUserGiftTimer;

    @BindView(R.id.fragment_book_store_category_text_recommend)
    protected TextView mTabRecommend;

    @BindView(R.id.fragment_book_store_category_text_male)
    protected TextView mTabMale;

    @BindView(R.id.fragment_book_store_category_text_female)
    protected TextView mTabFemale;

    @BindView(R.id.fragment_book_store_viewpager)
    protected BaseViewPager mViewPager;
    private BookStorePagerAdapter mPagerAdapter;
    private FloatWidgetController mFloatController;

    /**
     * The selected tab, used as the pager position, as the key into mFragments and as the
     * curpage_id reported with events.
     */
    private int mCurrentTab = TAB_RECOMMEND;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_store;
    }

    @Override
    public void refresh() {
        // Delegates to whichever child page is selected; a page that is not Refreshable is left as
        // it is.
        Fragment curFragment = mFragments.get(mCurrentTab);
        if (curFragment instanceof Refreshable) {
            ((Refreshable) curFragment).refresh();
        }
    }

    /**
     * 填充
     */
    @Override
    protected void onViewReady(View view, @Nullable Bundle savedInstanceState, View contentView) {

        // Top padding equal to the status bar height keeps the layout's content below the status
        // bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        mRootLayout.setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    public void showNewUserGift(NewUserReadGiftActivity newUserReadGift) {
        // A null gift is ignored, and any data stored earlier is kept.
        if (newUserReadGift == null) {
            return;
        }
        // Data is kept only while the gift is still pending; re-applying the current visibility
        // hint lets setUserVisibleHint start the timer at once if the screen is visible.
        if (MainActivity.sNewUserGiftPending) {
            mNewUserGift = newUserReadGift;
            setUserVisibleHint(isUserVisible());
        }
    }

    private void openGiftPage() {
        FishReaderWebViewActivity.start(getContext(), UrlConstants.getGiftUrl());
        return;
    }

    @Override
    public void showRecommendFloatWidget(RecommendFloatWidgetActivity floatWidgetActivity) {
        // Without data the widget is deactivated, which also hides it.
        if (floatWidgetActivity == null) {
            mFloatController.setActive(false);
            return;
        }

        // Each child page that accepts it gets the controller as its list scroll listener, so
        // scrolling any page hides the widget and going idle shows it again.
        for (Map.Entry<Integer, Fragment> entry : mFragments.entrySet()) {
            Fragment fragment = entry.getValue();
            if (fragment instanceof FloatWidgetReceiver) {
                ((FloatWidgetReceiver) fragment).setScrollListener(mFloatController);
            }
        }
        // Data must be set before activation, because setActive(true) deactivates instead when no
        // data is present.
        mFloatController.setData(floatWidgetActivity);
        mFloatController.setActive(true);
    }

    @OnClick({
            R.id.fragment_book_store_category_text_recommend,
            R.id.fragment_book_store_category_text_male,
            R.id.fragment_book_store_category_text_female,
            R.id.fragment_book_store_category_img_hongbao,
            R.id.iv_search})
    protected void onClick(View view) {
        int viewId = view.getId();
        // Each tab branch first notifies the children, even when the tapped tab is already
        // selected; only on a real change does it restyle, report and move the pager. The event is
        // reported before mCurrentTab changes, so curpage_id names the tab being left: going from
        // recommend to male reports the male title as attr and the recommend title as curpage_id.
        if (viewId == R.id.fragment_book_store_category_text_recommend) {
            notifyTabChanged(TAB_RECOMMEND);

            if (mCurrentTab != TAB_RECOMMEND) {
                updateTabStyles(TAB_RECOMMEND);
                EventTracker.newEvent("gender").put("attr", getTitleForTab(TAB_RECOMMEND))
                        .put("curpage_id", getTitleForTab(mCurrentTab)).report();
                mCurrentTab = TAB_RECOMMEND;
                mViewPager.setCurrentItem(mCurrentTab);
            }
        } else if (viewId == R.id.fragment_book_store_category_text_male) {
            notifyTabChanged(TAB_MALE);

            if (mCurrentTab != TAB_MALE) {
                updateTabStyles(TAB_MALE);
                EventTracker.newEvent("gender").put("attr", getTitleForTab(TAB_MALE))
                        .put("curpage_id", getTitleForTab(mCurrentTab)).report();
                mCurrentTab = TAB_MALE;
                mViewPager.setCurrentItem(mCurrentTab);
            }
        } else if (viewId == R.id.fragment_book_store_category_text_female) {
            notifyTabChanged(TAB_FEMALE);

            if (mCurrentTab != TAB_FEMALE) {
                updateTabStyles(TAB_FEMALE);
                EventTracker.newEvent("gender").put("attr", getTitleForTab(TAB_FEMALE))
                        .put("curpage_id", getTitleForTab(mCurrentTab)).report();
                mCurrentTab = TAB_FEMALE;
                mViewPager.setCurrentItem(mCurrentTab);
            }
        } else if (viewId == R.id.fragment_book_store_category_img_hongbao) {
            // The gift icon opens the gift web page and reports the tab it was tapped from.
            openGiftPage();
            EventTracker.newEvent("gift").put("curpage_id", getTitleForTab(mCurrentTab)).report();
        } else if (viewId == R.id.iv_search) {
            // Same action and event as onSearchClick, reached from a separate search icon.
            SearchActivity.start(getContext());

            EventTracker.newEvent("search").put("attr", "")
                    .put("curpage_id", getTitleForTab(mCurrentTab)).report();
        }
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();

        // Starts on the recommend tab, with its label styled as selected and the pager on page 0.
        updateTabStyles(TAB_RECOMMEND);
        mCurrentTab = TAB_RECOMMEND;

        mViewPager.setCurrentItem(mCurrentTab);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        // Pages are added to the list in TAB_* order because the adapter's positions follow list
        // order; the map holds the same pages by tab index for lookups.
        mFragments = new HashMap<>(3);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The controller wraps the float view bound from the layout; it stays inactive and hidden
        // until showRecommendFloatWidget activates it.
        mFloatController = new FloatWidgetController(mFloatWidget);

        List<Fragment> fragments = new ArrayList<>(3);
        RecommendFragment recommendFragment = RecommendFragment.newInstance();
        recommendFragment.setParentFragment(this);
        GenderFragment maleFragment = GenderFragment.newInstance(TAB_MALE);
        GenderFragment femaleFragment = GenderFragment.newInstance(TAB_FEMALE);

        fragments.add(recommendFragment);
        fragments.add(maleFragment);
        fragments.add(femaleFragment);

        mFragments.put(TAB_RECOMMEND, recommendFragment);
        mFragments.put(TAB_MALE, maleFragment);
        mFragments.put(TAB_FEMALE, femaleFragment);

        // Pushes the current visibility down to the new children before the pager is attached.
        setUserVisibleHint(isUserVisible());

        mPagerAdapter = new BookStorePagerAdapter(fragmentManager, fragments);
        mPagerAdapter.setParentFragment(this);

        // A limit of 3 keeps all three pages alive offscreen, so switching tabs does not recreate
        // them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the selection the same way clicks do, but send no tab-change
                // notification and no event.
                mCurrentTab = position;
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        // The header search view's display area starts a search through onSearchClick.
        mSearchView = this.getView().findViewById(R.id.fragment_book_store_search_view);
        mSearchView.setOnSearchDisplayClickListener(this::onSearchClick);
    }

    private void tryShowNewUserGift(int showTimeMinute, Long interval) throws Exception {
        // Acts only on the timer's last tick, since take(n) emits 0 to n-1. With showTimeMinute 5,
        // ticks 0 to 4 arrive at minutes 0 to 4 and only tick 4 passes. A value of 0 takes no
        // ticks and never shows the gift.
        if (showTimeMinute - 1 - interval == 0) {
            // The flag is cleared before the checks, so the gift is tried once per pending state
            // even if a check below skips the dialog; later visibility changes then schedule no
            // new timer.
            MainActivity.sNewUserGiftPending = false;
            String record = PreferenceUtils.getInstance().getString("new_user_read_gift");
            // With a non-empty stored record, earlier showings limit the dialog; the record holds
            // whether the gift was claimed, a date, and a count of showings for that day.
            if (!record.equals("")) {
                JSONObject jsonObject = new JSONObject(record);
                boolean isRead = jsonObject.optBoolean("isRead");
                String date = jsonObject.optString("date");

                if (isRead) {
                    return;
                }//如果已领取红包

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String today = sdf.format(new Date());
                int numOfDay = jsonObject.optInt("numOfDay");

                // Skipped when the days from the record's date to today, plus one, exceed the
                // allowed show days (a daysBetween of 3 gives 4 against 3 show days). It is also
                // skipped when today is the recorded day and that day's count has already reached
                // the daily limit.
                if (DateUtils.daysBetween(date, today) + 1 > mNewUserGift.getShowDays()
                        || (today.equals(date) && numOfDay >= mNewUserGift.getDayShowTimes())) {
                    return;
                }
            }
            showNewUserGiftDialog(mNewUserGift);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies visibility on return, so the selected child is marked visible and a gift
        // timer can start.
        setUserVisibleHint(isUserVisible());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may run before initWidget, when there are no children to update.
        if (mFragments != null) {
            if (isVisibleToUser) {
                // Only the selected child is marked visible and every other child is marked
                // hidden, so at most one page acts as visible.
                Fragment curFragment = mFragments.get(mCurrentTab);
                if (curFragment != null) {
                    curFragment.setUserVisibleHint(true);
                }
                for (Map.Entry<Integer, Fragment> entry : mFragments.entrySet()) {
                    if (entry.getValue() != curFragment) {
                        entry.getValue().setUserVisibleHint(false);
                    }
                }
                // Scheduled only while the gift is still pending, showNewUserGift has stored its
                // data and no earlier schedule still runs. tryShowNewUserGift receives showMinutes
                // and each emitted value.
                if (MainActivity.sNewUserGiftPending && mNewUserGift != null
                        && (mNewUserGiftTimer == null || mNewUserGiftTimer.isDisposed())) {
                    int showMinutes = mNewUserGift.getShowAfterMinutes();
                    // Ticks every minute starting at time zero and stops after showMinutes ticks;
                    // observeOn delivers each tick on the Android main thread, where
                    // tryShowNewUserGift reads preferences and starts the dialog.
                    mNewUserGiftTimer = Observable.interval(0L, 1L, TimeUnit.MINUTES)
                            .take(showMinutes)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> tryShowNewUserGift(showMinutes, aLong));
                    // The timer is also registered through addDisposable, besides being kept in
                    // the field.
                    addDisposable(mNewUserGiftTimer);
                }
            } else {
                // When this fragment is hidden, every child is hidden too; a running gift timer is
                // not stopped here.
                for (Map.Entry<Integer, Fragment> entry : mFragments.entrySet()) {
                    entry.getValue().setUserVisibleHint(false);
                }
            }
        }
    }

    private void onSearchClick(View v) {
        SearchActivity.start(getContext());

        EventTracker.newEvent("search").put("attr", "")
                .put("curpage_id", getTitleForTab(mCurrentTab)).report();
    }

    private void showNewUserGiftDialog(final NewUserReadGiftActivity newUserReadGift) {
        // The dialog is shown only through a startup task registered under this key; with no such
        // task the gift is dropped. The task's listener is cast to the gift starter and given the
        // context and gift data, and then the startup manager is asked to run its next task.
        StartupManager.Task task = StartupManager.getInstance().findTask("new_user_read_gift");
        if (task == null) {
            return;
        }
        ((CloudActivityHelper.ShowNewUserReadGiftStart) task.listener)
                .setData(getContext(), newUserReadGift);

        StartupManager.getInstance().runNextTask();
    }

    private String getTitleForTab(int tabIdx) {
        // Any index other than male or female yields the recommend title.
        return getString(tabIdx == TAB_MALE ? R.string.bookstore_fragment_title_male
                : (tabIdx == TAB_FEMALE ? R.string.bookstore_fragment_title_female
                : R.string.bookstore_fragment_title_recommend));
    }

    private void applySelectedTabStyle(TextView tabView, float textSize, int textColor) {
        // getDimension returns pixels, so the size is applied in px.
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabView.setTextColor(textColor);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        // The selected label is centered vertically and freed from baseline alignment. removeRule
        // exists only from API 17, so older versions clear the rule by setting its anchor to 0.
        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(RelativeLayout.ALIGN_BASELINE);
        } else {
            params.addRule(RelativeLayout.ALIGN_BASELINE, 0);
        }
        tabView.setLayoutParams(params);
    }

    private void applyNormalTabStyle(TextView tabView, float textSize, int textColor, int belowViewId) {
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabView.setTextColor(textColor);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        // Unselected labels drop vertical centering and align their baseline with the given view,
        // so their smaller text lines up with the selected label's text.
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        params.addRule(RelativeLayout.ALIGN_BASELINE, belowViewId);
        tabView.setLayoutParams(params);
    }

    private void updateTabStyles(int curTabIdx) {
        //选中的Tab字体较大
        float selectedFontSize =
                getResources().getDimension(R.dimen.common_text_size_20);
        float normalFontSize =
                getResources().getDimension(R.dimen.common_text_size_16);
        int textColorDark = getResources().getColor(R.color.common_text_dark);
        int textColorLight = getResources().getColor(R.color.common_text_light);
        // For TAB_MALE, the male label gets the size-20 dark style and centering, and female and
        // recommend get the size-16 light style aligned to the male label's baseline. An unknown
        // index changes nothing.
        switch (curTabIdx) {
            case TAB_MALE:
                applySelectedTabStyle(mTabMale, selectedFontSize, textColorDark);
                applyNormalTabStyle(mTabFemale, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_male);
                applyNormalTabStyle(mTabRecommend, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_male);
                break;

            case TAB_FEMALE:
                applySelectedTabStyle(mTabFemale, selectedFontSize, textColorDark);
                applyNormalTabStyle(mTabMale, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_female);
                applyNormalTabStyle(mTabRecommend, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_female);
                break;

            case TAB_RECOMMEND:
                applySelectedTabStyle(mTabRecommend, selectedFontSize, textColorDark);
                applyNormalTabStyle(mTabMale, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_recommend);
                applyNormalTabStyle(mTabFemale, normalFontSize, textColorLight, R.id.fragment_book_store_category_text_recommend);
                break;

            default:
                break;
        }
    }

    private void notifyTabChanged(int tabIdx) {
        // Every child that implements TabChangeListener is told, not only the selected page.
        for (Map.Entry<Integer, Fragment> entry : mFragments.entrySet()) {
            if (entry.getValue() instanceof TabChangeListener) {
                ((TabChangeListener) entry.getValue()).onTabChanged(tabIdx);
            }
        }
    }

    /**
     * Implemented by child pages that react to header tab taps; they receive the tapped TAB_*
     * index.
     */
    public interface TabChangeListener {
        void onTabChanged(int tabIdx);
    }

    @Override
    protected FloatWidgetPresenter createPresenter() {
        return new BookStorePresenter();
    }

    @Override
    public void complete() {
    }

    @Override
    public void showError() {
    }

    public interface FloatVisibilityListener {
        void hide();

        void show();
    }

    /**
     * Child pages implement this to accept the controller as a RecyclerView scroll listener.
     */
    public interface FloatWidgetReceiver {
        void setScrollListener(RecyclerView.OnScrollListener listener);

        void setFloatVisibilityListener(FloatVisibilityListener visibilityListener);
    }

    /**
     * Shows or hides the float view by list scroll state, and binds its image and click action
     * once per data set. show and hide do nothing while inactive, so scroll events cannot reveal a
     * deactivated widget.
     */
    private static class FloatWidgetController extends RecyclerView.OnScrollListener {
        private boolean mActive = false;
        private View mFloatView;
        private ImageView mImageView;
        /**
         * True once the current data has been bound, so repeated activations skip reloading the
         * image.
         */
        private boolean mImageLoaded = false;
        private RecommendFloatWidgetActivity mFloatData;

        public FloatWidgetController(@NonNull View view) {
            mFloatView = view;
            mImageView = view.findViewById(R.id.widget_fragment_book_store_float);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Any dragging or settling hides the widget; returning to idle shows it.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                hide();
            } else {
                show();
            }
        }

        public void setData(RecommendFloatWidgetActivity floatWidgetActivity) {
            mFloatData = floatWidgetActivity;
            // New data is bound again on the next activation.
            mImageLoaded = false;
        }

        public void setActive(boolean active) {
            // Activation needs data; activating without it takes the else branch and deactivates.
            if (active && mFloatData!=null) {
                mActive = true;

                bindFloatWidget();
                show();
            } else {
                mImageLoaded = false;
                // hide runs before mActive is cleared because hide does nothing when inactive;
                // swapping the two would leave the view visible.
                hide();
                mActive = false;
            }
        }

        private void bindFloatWidget() {
            // Binds at most once per data set, and only while active.
            if (mImageLoaded || !mActive) {
                return;
            }
            if(mFloatData == null) return;

            String imgUrl = mFloatData.getBgImgUrl();

            if (!TextUtils.isEmpty(imgUrl)) {
                // URLs ending in gif are loaded with asGif so the animation plays; others load as
                // static images.
                if (imgUrl.endsWith("gif")) {
                    Glide.with(mFloatView.getContext()).load(imgUrl).asGif().into(mImageView);
                } else {
                    Glide.with(mFloatView.getContext()).load(imgUrl).into(mImageView);
                }
            }

            final String actionUrl = mFloatData.getActionUrl();
            // A click action is attached only when the data has an action URL.
            if (!TextUtils.isEmpty(actionUrl)) {
                mFloatView.setOnClickListener(v -> openAction(actionUrl, v));
            }

            mImageLoaded = true;
        }

        private void openAction(String actionUrl, View v) {
            EventTracker.newEvent("tjgj").put("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();

            // Actions that need login go through LoginHelper, with the URL as the router target
            // after success; others are routed directly.
            if (mFloatData.getNeedLogin()) {
                LoginParams loginParams = new LoginParams.Builder()
                        .setSuccessAction("success_router_jump")
                        .setRouterUrl(actionUrl)
                        .build();
                LoginHelper.login(mFloatView.getContext(), loginParams);
            } else {
                UrlRouter.route(mFloatView.getContext(), actionUrl, null);
            }
        }

        public void show() {
            if (!mActive) {
                return;
            }
            mFloatView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            if (!mActive) {
                return;
            }
            mFloatView.setVisibility(View.GONE);
        }
    }
}
