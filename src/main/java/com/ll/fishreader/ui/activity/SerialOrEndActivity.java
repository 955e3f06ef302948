/*
 * Shows two book lists in a two-page pager, with a pair of title tabs kept in step with the
 * current page. The launch status picks a pair of category keys. Page 0 loads under slot
 * SERIAL_LIST with the male key, and page 1 loads under slot FINISHED_LIST with the female key. A
 * page's adapter and listeners are set up only when it is first shown. Refresh and load-more
 * gestures call the presenter with the slot and key. The presenter answers through
 * refreshTemplates, appendTemplates and showError, which use the slot to reach the matching
 * recycler and adapter.
 */
package com.ll.fishreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.adapter.TemplateAdapter;
import com.ll.fishreader.bookstore.contract.BookstoreContract;
import com.ll.fishreader.bookstore.presenter.CategoryTemplatePresenter;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.fishreader.widget.refresh.ScrollRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SerialOrEndActivity extends BaseMVPActivity
        implements BookstoreContract.CategoryTemplateView {
    /**
     * These values are used in two ways: as the launch status read in initData, and as the slot
     * index sent to the presenter and returned in refreshTemplates and appendTemplates.
     */
    public static final int SERIAL_LIST = 0;
    public static final int FINISHED_LIST = 1;

    /**
     * Each tab index equals a pager page position, so the same value drives the tab styling and
     * setCurrentItem.
     */
    public static final int MALE_TAB = 0;
    public static final int FEMALE_TAB = 1;

    @BindView(R.id.activity_back_img)
    protected ImageView mBack;
    @BindView(R.id.activity_title_text_male)
    protected TextView mTabMale;
    @BindView(R.id.activity_title_text_female)
    protected TextView mTabFemale;
    @BindView(R.id.fragment_viewpager)
    protected BaseViewPager mViewPager;

    /**
     * Both recyclers are created in initWidget: serialRecycler is page 0 and finishedRecycler is
     * page 1, whatever the launch status.
     */
    ScrollRefreshRecyclerView serialRecycler, finishedRecycler;
    private TemplateAdapter serialAdapter, finishedAdapter;

    /**
     * Each flag makes setupTab configure its page only once, however often that page is selected
     * again.
     */
    private boolean serialLoaded = false, finishedLoaded = false;

    private static final String EXTRA_SHOW_STATUS = "key_extra_show_status";

    private int showStatus;

    /**
     * Both keys are set by selectCategory. For a status other than the two known ones, they stay
     * null and are passed to the presenter as null.
     */
    private String maleCategory;
    private String femaleCategory;


    /**
     * The status travels as an int extra. initData reads it back and uses it to choose the
     * category keys.
     */
    public static void launch(Context context, int showStatus) {
        Intent intent = new Intent(context, SerialOrEndActivity.class);
        intent.putExtra(EXTRA_SHOW_STATUS, showStatus);
        context.startActivity(intent);
    }

    /**
     * Does the same as launch and takes the same arguments.
     */
    public static void start(Context context, int showStatus) {
        launch(context, showStatus);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_serialorend;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // launch always puts this extra, so the bundle exists when the activity is started through
        // launch or start.
        showStatus = intent
                .getExtras()
                .getInt(EXTRA_SHOW_STATUS);

        selectCategory(showStatus);
    }

    /**
     * Example: status FINISHED_LIST gives page 0 the key "yyzs_book_finished_male" and page 1 the
     * key "yyzs_book_finished_female". Page 0 still uses slot SERIAL_LIST.
     */
    private void selectCategory(int showStatus) {
        switch (showStatus) {
            case SERIAL_LIST:
                maleCategory = "yyzs_serial_male";
                femaleCategory = "yyzs_serial_female";
                break;
            case FINISHED_LIST:
                maleCategory = "yyzs_book_finished_male";
                femaleCategory = "yyzs_book_finished_female";
                break;
            default:
                break;
        }
    }

    @Override
    protected void initWidget() {
        // On Lollipop and later the status bar colour is made transparent. On KitKat the
        // translucent-status window flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // From Marshmallow on, the light-status-bar flag is ORed into the existing flags so that
        // the others are kept. It gives dark icons on the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiOpts = this.getWindow().getDecorView().getSystemUiVisibility();
            this.getWindow().getDecorView().setSystemUiVisibility(uiOpts | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The order of this list is the page order, so index 0 must stay serialRecycler to match
        // MALE_TAB.
        final List<View> views = new ArrayList<>(2);

        serialRecycler = new ScrollRefreshRecyclerView(SerialOrEndActivity.this);

        finishedRecycler = new ScrollRefreshRecyclerView(SerialOrEndActivity.this);

        views.add(serialRecycler);
        views.add(finishedRecycler);

        // Page 0 is set up before the adapter is attached, so it opens already showing its refresh
        // indicator. Page 1 is left alone until it is first selected.
        setupTab(MALE_TAB);
        updateTabSelection(MALE_TAB);

        // With only two pages, a limit of 2 keeps both recyclers attached, so switching pages does
        // not remove either one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 设置 Tab
                final int tabIndex = position == 0 ? MALE_TAB : FEMALE_TAB;
                setupTab(tabIndex);
                updateTabSelection(tabIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter hands out the same two view instances every time, so a page keeps its items
        // and scroll position if it is added again.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NotNull
            @Override
            public Object instantiateItem(@NotNull ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
                // The view is removed from the container but stays in the list, so a later
                // instantiateItem adds back the same recycler.
                container.removeView(views.get(position));
            }
        });
    }

    @OnClick(R.id.activity_back_img)
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // An adapter is created only when its page is first set up. finishedAdapter stays null if
        // page 1 was never shown.
        if (serialAdapter != null) {
            serialAdapter.release();
        }
        if (finishedAdapter != null) {
            finishedAdapter.release();
        }
        super.onDestroy();
    }

    @OnClick({R.id.activity_title_text_male,
            R.id.activity_title_text_female})
    protected void onTabClick(View view) {
        // Each tab id maps to the page of the same index. A click from any other view returns
        // without changing anything.
        int position = 0;

        switch (view.getId()) {
            case R.id.activity_title_text_male:
                position = MALE_TAB;
                break;
            case R.id.activity_title_text_female:
                position = FEMALE_TAB;
                break;
            default:
                return;
        }
        // setCurrentItem fires onPageSelected only when the page actually changes, and that
        // handler runs setupTab and restyles again. Tapping the tab that is already current only
        // restyles it.
        updateTabSelection(position);
        mViewPager.setCurrentItem(position);
    }

    // 更新标签选中状态
    private void updateTabSelection(int position) {
        // getDimension returns pixels, which is why applyTabStyle sets the size with
        // COMPLEX_UNIT_PX.
        final float selTextSize = getResources().getDimension(R.dimen.common_text_size_20);
        final float nrmTextSize = getResources().getDimension(R.dimen.common_text_size_16);
        final int selTextColor = getResources().getColor(R.color.common_text_dark);
        final int nrmTextColor = getResources().getColor(R.color.common_text_light);

        // Positions other than the two tab indices leave both tabs as they are.
        switch (position) {
            case MALE_TAB:
                applyTabStyle(mTabMale, selTextSize, selTextColor);
                applyTabStyleAnchored(mTabFemale, nrmTextSize, nrmTextColor, R.id.activity_title_text_male);
                break;
            case FEMALE_TAB:
                applyTabStyle(mTabFemale, selTextSize, selTextColor);
                applyTabStyleAnchored(mTabMale, nrmTextSize, nrmTextColor, R.id.activity_title_text_female);
                break;
        }
    }

    /**
     * Styles the selected tab: it is centred vertically and any baseline anchor left from an
     * earlier unselected state is cleared.
     */
    private void applyTabStyle(TextView textView, float textSize, int textColor) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);

        // removeRule exists only from API 17. Older versions clear the rule by setting its anchor
        // to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_BASELINE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, 0);
        }
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Styles the unselected tab. Its text baseline is aligned to the selected tab, so the smaller
     * text sits on the same line as the larger text.
     */
    private void applyTabStyleAnchored(TextView textView, float textSize, int textColor, int anchorId) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // 0 (false) clears the centring, so the baseline alignment to anchorId decides the vertical
        // position.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, anchorId);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * On first selection this builds the page's adapter, list layout and listeners, then shows the
     * refresh indicator. The male page's first request is sent by processLogic. The female page
     * sends its first request from here.
     */
    private void setupTab(int position) {
        switch (position) {
            case MALE_TAB:
                if (!serialLoaded) {
                    // 初始化男频
                    serialLoaded = true;

                    serialAdapter = new TemplateAdapter();
                    serialRecycler.setLayoutManager(
                            new LinearLayoutManager(this));
                    serialRecycler.setOnLoadMoreListener(
                            this::loadMoreSerialList);
                    serialRecycler.setAdapter(serialAdapter);
                    serialAdapter.setUserVisibleHint(true);

                    serialRecycler.setOnRefreshListener(this::refreshSerialList);

                    serialRecycler.showRefreshing();
                }
                break;
            case FEMALE_TAB:
                if (!finishedLoaded) {
                    // 初始化女频
                    finishedLoaded = true;

                    finishedAdapter = new TemplateAdapter();
                    finishedRecycler.setLayoutManager(
                            new LinearLayoutManager(this));
                    finishedRecycler.setOnLoadMoreListener(
                            this::loadMoreFinishedList);
                    finishedRecycler.setAdapter(finishedAdapter);
                    finishedAdapter.setUserVisibleHint(true);

                    finishedRecycler.setOnRefreshListener(this::refreshFinishedList);

                    // Unlike the male branch, this branch asks the presenter for page 1's first
                    // data right away, using the female key.
                    finishedRecycler.showRefreshing();

                    ((BookstoreContract.CategoryTemplatePresenter) mPresenter).reloadTemplates(FINISHED_LIST, femaleCategory);
                }
                break;
        }
    }

    @Override
    protected BaseContract.Presenter bindPresenter() {
        return createPresenter();
    }

    @Override
    protected String getCurPageName() {
        return "library";
    }

    /**
     * Sends the first request for page 0 under slot SERIAL_LIST with the male key. The reply
     * arrives in refreshTemplates.
     */
    @Override
    protected void processLogic() {
        super.processLogic();

        ((BookstoreContract.CategoryTemplatePresenter) mPresenter).reloadTemplates(SERIAL_LIST,maleCategory);
    }

    /**
     * A pull-to-refresh reloads page 0 from the start. loadMore below instead asks for the next
     * batch under the same slot and key.
     */
    private void refreshSerialList() {
        ((BookstoreContract.CategoryTemplatePresenter) mPresenter).reloadTemplates(SERIAL_LIST,maleCategory);
    }

    /**
     * Reloads page 1 from the start under slot FINISHED_LIST with the female key.
     */
    private void refreshFinishedList() {
        ((BookstoreContract.CategoryTemplatePresenter) mPresenter).reloadTemplates(FINISHED_LIST,femaleCategory);
    }

    private void loadMoreSerialList() {
        ((BookstoreContract.CategoryTemplatePresenter) mPresenter).loadNextTemplates(SERIAL_LIST,maleCategory);
    }

    private void loadMoreFinishedList() {
        ((BookstoreContract.CategoryTemplatePresenter) mPresenter).loadNextTemplates(FINISHED_LIST,femaleCategory);
    }

    protected BookstoreContract.CategoryTemplatePresenter createPresenter() {

        return new CategoryTemplatePresenter();
    }

    /**
     * The slot picks which list stops its refresh indicator and has its content replaced. An
     * unknown slot is ignored.
     */
    @Override
    public void refreshTemplates(int index, List<TemplateBase> list) {
        switch (index) {
            case SERIAL_LIST:
                serialRecycler.finishRefresh();

                serialAdapter.refreshTemplateList(list);
                break;
            case FINISHED_LIST:
                finishedRecycler.finishRefresh();

                finishedAdapter.refreshTemplateList(list);
                break;
            default:
                break;
        }

    }

    /**
     * Adds the batch to the existing items of the list chosen by the slot. An unknown slot is
     * ignored.
     */
    @Override
    public void appendTemplates(int index, List<TemplateBase> list) {
        switch (index) {
            case SERIAL_LIST:
                serialAdapter.insertTemplateList(list);
                break;
            case FINISHED_LIST:
                finishedAdapter.insertTemplateList(list);
                break;
            default:
                break;
        }
    }

    /**
     * No slot is given, so the refresh and load-more indicators are stopped on both lists.
     */
    @Override
    public void showError() {

        serialRecycler.finishRefresh();
        serialRecycler.finishLoadMore();

        finishedRecycler.finishRefresh();
        finishedRecycler.finishLoadMore();
    }

    @Override
    public void complete() {

    }
}
