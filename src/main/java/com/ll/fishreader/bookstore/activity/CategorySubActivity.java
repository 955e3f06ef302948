/*
 * Shows the books of one category in a paged list that can be sorted by one of four tabs and
 * narrowed by sub-category, serial status and word count. The first page is requested through the
 * presenter's loadBooks and every later refresh or page through loadBooksWithFilter. Results come
 * back through showBookStore, which also builds the sub-category row, or through showBookList.
 * offset counts the books already requested: it grows by PAGE_SIZE after each answer and drops to
 * zero on a refresh. The filter fields hold the current criteria between taps, and each tap
 * handler changes one of them before calling loadBooks.
 */
package com.ll.fishreader.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.booksearch.activity.SearchActivity;
import com.ll.fishreader.bookstore.adapter.FilterAdapter;
import com.ll.fishreader.bookstore.adapter.BookListAdapter;
import com.ll.fishreader.bookstore.adapter.SubCategoryAdapter;
import com.ll.fishreader.bookstore.contract.BookListContract;
import com.ll.fishreader.bookstore.data.bean.CategoryListBean;
import com.ll.fishreader.bookstore.data.bean.CategoryTag;
import com.ll.fishreader.bookstore.presenter.BookListPresenter;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Category page that lists the books of one category. Books can be filtered by sub-category,
 * serial status and word count, and sorted by four tabs. The loading flag makes sort, filter and
 * load-more taps do nothing while a load is pending; showBookStore, showBookList, showError clear it.
 */
public class CategorySubActivity extends BaseMVPActivity<BookListContract.BookListPresenter> implements BookListContract.BookListView {

    /**
     * Books requested per page; offset moves on by this amount after each answer, so the third
     * page starts at offset 40.
     */
    private static final int PAGE_SIZE = 20;
    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.sub_category_rv)
    RecyclerView mSubCategoryRv;
    @BindView(R.id.category_sub_hot_tv)
    TextView mHotTv;
    @BindView(R.id.category_sub_newest_tv)
    TextView mNewestTv;
    @BindView(R.id.category_sub_screen_tv)
    TextView mScreenTv;
    @BindView(R.id.category_sub_book_list_rv)
    RecyclerView mBookListRv;
    @BindView(R.id.category_sub_screen_more_ll)
    LinearLayout mScreenLl;
    @BindView(R.id.category_sub_status_rv)
    RecyclerView mStatusRv;
    @BindView(R.id.category_sub_word_count_rv)
    RecyclerView mWordCountRv;
    @BindView(R.id.category_sub_back_iv)
    ImageView mBackIv;
    @BindView(R.id.category_sub_title_tv)
    TextView mTitleTv;
    @BindView(R.id.category_sub_search)
    ImageView mSearchIv;
    @BindView(R.id.category_sub_collect_tv)
    TextView mCollectTv;
    @BindView(R.id.category_sub_score_tv)
    TextView mScoreTv;

    /**
     * Start index of the next page to request; loadBooks resets it to 0 on a refresh, and
     * showBookStore and showBookList advance it by PAGE_SIZE.
     */
    private int offset = 0;

    private BookCategory sortType = BookCategory.HOT;
    /**
     * An empty string means no sub-category is chosen; loadBooks turns it into null before calling
     * the presenter.
     */
    private String subCategoryId = "";
    /**
     * Declared as Integer because loadBooks stores null here in place of STATUS_ALL, and null is
     * what the presenter receives for no status filter.
     */
    private Integer statusFilter = STATUS_ALL;
    private Integer wordCountFilter = WORD_COUNT_ALL;
    /**
     * Set by each loadBooks call and read by showBookList to choose between appending a page and
     * replacing the list.
     */
    private boolean loadingMore = false;
    private boolean loading = false;

    private SubCategoryAdapter subCategoryAdapter;
    private BookListAdapter bookAdapter;
    private static final String EXTRA_CATEGORY_ID = "extra_category_id";
    private String categoryId;
    private String categoryName;
    private FilterAdapter statusAdapter;
    private FilterAdapter wordCountAdapter;

    /**
     * Status codes sent to the presenter. selectStatus maps position 0 to STATUS_ALL, 1 to
     * STATUS_ONGOING and any other to STATUS_COMPLETED; STATUS_ALL itself is never sent.
     */
    private static final int STATUS_ONGOING = 0;
    private static final int STATUS_COMPLETED = 1;
    private static final int STATUS_ALL = 2;
    /**
     * Each word-count code equals the position of its entry in wordCountItems, so position 3 gives
     * WORD_COUNT_100_TO_200W; WORD_COUNT_ALL is replaced by null before sending.
     */
    private static final int WORD_COUNT_ALL = 0;
    private static final int WORD_COUNT_UNDER_50W = 1;
    private static final int WORD_COUNT_50_TO_100W = 2;
    private static final int WORD_COUNT_100_TO_200W = 3;
    private static final int WORD_COUNT_200_TO_300W = 4;
    private static final int WORD_COUNT_OVER_300W = 5;
    private static final String EXTRA_CATEGORY_NAME = "extra_category_name";

    /**
     * Status choices in display order. The first starts checked to match the STATUS_ALL default,
     * and the order must stay in step with the position mapping in selectStatus.
     */
    private List<FilterAdapter.FilterItem> statusItems = new ArrayList<FilterAdapter.FilterItem>() {
        {
            add(new FilterAdapter.FilterItem("全部", true));
            add(new FilterAdapter.FilterItem("连载", false));
            add(new FilterAdapter.FilterItem("完结", false));
        }
    };

    /**
     * Word-count choices in display order. The first starts checked to match WORD_COUNT_ALL, and
     * each position must match the code that selectWordCount assigns for it.
     */
    private List<FilterAdapter.FilterItem> wordCountItems = new ArrayList<FilterAdapter.FilterItem>() {
        {
            add(new FilterAdapter.FilterItem("全部", true));
            add(new FilterAdapter.FilterItem("50万字以下", false));
            add(new FilterAdapter.FilterItem("50-100万字", false));
            add(new FilterAdapter.FilterItem("100-200万字", false));
            add(new FilterAdapter.FilterItem("200-300万字", false));
            add(new FilterAdapter.FilterItem("300万字以上", false));
        }
    };

    /**
     * Opens the page for one category. It does nothing when the context is null or the id is null
     * or empty, so the page never starts without a category to load. The name may be null;
     * initWidget then leaves the title view untouched.
     */
    public static void start(Activity context, @NonNull String categoryId, @Nullable String categoryName) {
        if (TextUtils.isEmpty(categoryId) || context == null) {
            return;
        }
        Intent intent = new Intent(context, CategorySubActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        context.startActivity(intent);
    }

    /**
     * Closes the filter panel when the panel itself is tapped. It reports the checked filters
     * first, then swaps the arrow back to the more drawable. The tap is ignored during a load.
     */
    private void hideScreen(View v) {
        if (loading) {
            return;
        }
        reportFilter();
        mScreenLl.setVisibility(View.INVISIBLE);
        mScreenTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_category_sub_more), null);
    }

    /**
     * 总字数
     */
    private void selectWordCount(View v, int position) {
        if (loading) {
            return;
        }
        if (position == 0) {
            wordCountFilter = WORD_COUNT_ALL;
        } else if (position == 1) {
            wordCountFilter = WORD_COUNT_UNDER_50W;
        } else if (position == 2) {
            wordCountFilter = WORD_COUNT_50_TO_100W;
        } else if (position == 3) {
            wordCountFilter = WORD_COUNT_100_TO_200W;
        } else if (position == 4) {
            wordCountFilter = WORD_COUNT_200_TO_300W;
        } else if (position == 5) {
            wordCountFilter = WORD_COUNT_OVER_300W;
        }

        // Clears every check before marking the tapped entry, so exactly one word-count entry is
        // checked; reportFilter reads these flags.
        for (FilterAdapter.FilterItem item : wordCountAdapter.getItems()) {
            item.setChecked(false);
        }
        FilterAdapter.FilterItem item = wordCountAdapter.getItem(position);
        item.setChecked(true);
        wordCountAdapter.notifyDataSetChanged();
        // Refreshes from offset 0 with the new word count and the current sort, sub-category and
        // status.
        loadBooks(false);
    }

    /**
     * 排序按钮选中样式切换
     */
    private void updateSortTabs(BookCategory sortType) {
        // Bolds the tab for the given sort in the pressed colour and resets the other three to
        // normal light text. A sort other than these four leaves the tabs as they are.
        if (BookCategory.HOT.equals(sortType)) {
            mHotTv.setTypeface(null, Typeface.BOLD);
            mHotTv.setTextColor(getResources().getColor(R.color.tab_text_pressed));
            mNewestTv.setTypeface(null, Typeface.NORMAL);
            mNewestTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mCollectTv.setTypeface(null, Typeface.NORMAL);
            mCollectTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mScoreTv.setTypeface(null, Typeface.NORMAL);
            mScoreTv.setTextColor(getResources().getColor(R.color.common_text_light));
        } else if (BookCategory.NEW.equals(sortType)) {
            mNewestTv.setTypeface(null, Typeface.BOLD);
            mNewestTv.setTextColor(getResources().getColor(R.color.tab_text_pressed));
            mHotTv.setTypeface(null, Typeface.NORMAL);
            mHotTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mCollectTv.setTypeface(null, Typeface.NORMAL);
            mCollectTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mScoreTv.setTypeface(null, Typeface.NORMAL);
            mScoreTv.setTextColor(getResources().getColor(R.color.common_text_light));
        } else if (BookCategory.COLLECTION.equals(sortType)) {
            mCollectTv.setTypeface(null, Typeface.BOLD);
            mCollectTv.setTextColor(getResources().getColor(R.color.tab_text_pressed));
            mHotTv.setTypeface(null, Typeface.NORMAL);
            mHotTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mNewestTv.setTypeface(null, Typeface.NORMAL);
            mNewestTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mScoreTv.setTypeface(null, Typeface.NORMAL);
            mScoreTv.setTextColor(getResources().getColor(R.color.common_text_light));
        } else if (BookCategory.SCORE.equals(sortType)) {
            mScoreTv.setTypeface(null, Typeface.BOLD);
            mScoreTv.setTextColor(getResources().getColor(R.color.tab_text_pressed));
            mHotTv.setTypeface(null, Typeface.NORMAL);
            mHotTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mNewestTv.setTypeface(null, Typeface.NORMAL);
            mNewestTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mCollectTv.setTypeface(null, Typeface.NORMAL);
            mCollectTv.setTextColor(getResources().getColor(R.color.common_text_light));
        }
    }

    /**
     * @param isLoadingMore false 表示刷新分类的列表
     */
    private void loadBooks(boolean isLoadingMore) {
        // The flag is set first, so taps that arrive while the request runs are ignored.
        beginLoading();
        loadingMore = isLoadingMore;

        // A refresh starts from the first page. A load-more keeps the offset the previous answers
        // left, e.g. 40 after two pages.
        if (!isLoadingMore) {
            offset = 0;
        }

        // "全部" 不作为筛选条件传递
        if (wordCountFilter != null && wordCountFilter == WORD_COUNT_ALL) {
            // The null stays in the field until the next word-count tap, so later loads, including
            // load-more, also send null.
            wordCountFilter = null;
        }

        // An empty sub-category means none is chosen and is sent as null.
        if ("".equals(subCategoryId)) {
            subCategoryId = null;
        }

        // Status follows the same rule: STATUS_ALL is sent as null, and the field stays null until
        // another status is tapped.
        if (statusFilter != null && statusFilter == STATUS_ALL) {
            statusFilter = null;
        }

        // Every load after the first goes through this call with all current criteria and the
        // current paging window.
        mPresenter.loadBooksWithFilter(sortType, categoryId, subCategoryId, statusFilter, wordCountFilter, offset, PAGE_SIZE);
    }

    /**
     * Makes the status bar transparent on Lollipop and later, or sets the translucent flag on
     * KitKat. From Marshmallow on, it also adds the light-status-bar flag so the icons draw dark.
     * Called from onPreSetContentView.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Reports the tap with the category name and opens search.
     */
    private void openSearch(View v) {
        EventTracker.create("search").put("curpage_id", categoryName).report();
        SearchActivity.start(this);
    }

    /**
     * bindPresenter returns a new presenter built here each time it is called.
     */
    protected BookListContract.BookListPresenter createPresenter() {
        return new BookListPresenter();
    }

    @Override
    public void showBookStore(CategoryListBean bookList) {
        List<BookItem> books = bookList.getList();
        List<CategoryTag> subCategoryList = bookList.getCategory();

        if (books != null && !books.isEmpty()) {
            bookAdapter.refreshItems(books);
            offset += PAGE_SIZE;
        } else {
            // With no books, offset is not advanced, so the next request asks for the same start
            // again.
            bookAdapter.addItems(new ArrayList<>());
        }

        if (subCategoryList != null && !subCategoryList.isEmpty()) {
            List<SubCategoryAdapter.SubCategoryItem> items = new ArrayList<>();
            SubCategoryAdapter.SubCategoryItem item = new SubCategoryAdapter.SubCategoryItem();
            CategoryTag tag = new CategoryTag();
            tag.setName("全部");
            item.setChecked(true);
            item.setCategoryTag(tag);
            items.add(item);

            for (CategoryTag category : subCategoryList) {
                SubCategoryAdapter.SubCategoryItem tagItem = new SubCategoryAdapter.SubCategoryItem();
                tagItem.setChecked(false);
                tagItem.setCategoryTag(category);
                items.add(tagItem);
            }
            subCategoryAdapter.refreshItems(items);
        } else {
            // With no sub-categories the whole row is hidden rather than shown empty.
            mSubCategoryRv.setVisibility(View.GONE);
        }
        endLoading();

    }

    @Override
    public void showBookList(List<BookItem> books) {
        if (loadingMore) {
            bookAdapter.addItems(books);
        } else {
            bookAdapter.refreshItems(books);
        }
        offset += PAGE_SIZE;
        endLoading();
    }

    @Override
    protected void appendReportParams(@NonNull HashMap<String, String> baseParams) {
        super.appendReportParams(baseParams);
        baseParams.put("curpage_id", categoryName);
    }

    @Override
    protected BookListContract.BookListPresenter bindPresenter() {
        return createPresenter();
    }

    @Override
    public void complete() {
        mRefreshLayout.showFinish();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_category_sub;
    }

    @Override
    protected String getCurPageName() {
        return "classifypos";
    }

    @Override
    protected void initClick() {
        // 热门排序
        mHotTv.setOnClickListener(view -> onHotTabClick(view));
        // 最新排序
        mNewestTv.setOnClickListener(view -> onNewestTabClick(view));
        mCollectTv.setOnClickListener(view -> onCollectionTabClick(view));
        mScoreTv.setOnClickListener(view -> onScoreTabClick(view));
        // 二级筛选
        subCategoryAdapter.setOnItemClickListener((view, position) -> selectSubCategory(view, position));
        // 图书列表
        bookAdapter.setOnItemClickListener((view, position) -> onBookClick(view, position));

        // Load-more requests are dropped while another load is running.
        bookAdapter.setOnLoadMoreListener(() -> loadMore());

        mScreenTv.setOnClickListener(view -> onScreenToggleClick(view));
        // 更多筛选：状态选择
        statusAdapter.setOnItemClickListener((view, position) -> selectStatus(view, position));
        wordCountAdapter.setOnItemClickListener((view, position) -> selectWordCount(view, position));

        mBackIv.setOnClickListener(view -> onBackClick(view));
        mSearchIv.setOnClickListener(view -> openSearch(view));
        // Tapping the open filter panel itself closes it through hideScreen.
        mScreenLl.setOnClickListener(view -> hideScreen(view));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
        categoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME);
    }

    @Override
    protected void initWidget() {

        if (!TextUtils.isEmpty(categoryName)) {
            mTitleTv.setText(categoryName);
        }

        subCategoryAdapter = new SubCategoryAdapter();
        mSubCategoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSubCategoryRv.setAdapter(subCategoryAdapter);


        bookAdapter = new BookListAdapter(this, categoryName);
        mBookListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mBookListRv.setAdapter(bookAdapter);

        statusAdapter = new FilterAdapter();
        statusAdapter.addItems(statusItems);
        mStatusRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mStatusRv.setAdapter(statusAdapter);

        wordCountAdapter = new FilterAdapter();
        wordCountAdapter.addItems(wordCountItems);
        mWordCountRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mWordCountRv.setAdapter(wordCountAdapter);

        updateSortTabs(sortType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportFilter();
    }

    @Override
    protected void onPreSetContentView() {
        applyStatusBarStyle();
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        mPresenter.loadBooks(sortType, categoryId, offset, PAGE_SIZE);
        beginLoading();
    }

    @Override
    public void showError() {
        mRefreshLayout.showError();
        endLoading();
    }

    /**
     * Checks only the tapped status entry, then reloads from offset 0 with the new status and all
     * other current criteria. Ignored while loading.
     */
    private void selectStatus(View v, int position) {
        if (loading) {
            return;
        }
        if (position == 0) {
            statusFilter = STATUS_ALL;
        } else if (position == 1) {
            statusFilter = STATUS_ONGOING;
        } else {
            statusFilter = STATUS_COMPLETED;
        }

        for (FilterAdapter.FilterItem item : statusAdapter.getItems()) {
            item.setChecked(false);
        }
        FilterAdapter.FilterItem item = statusAdapter.getItem(position);
        item.setChecked(true);
        statusAdapter.notifyDataSetChanged();

        loadBooks(false);
    }

    private void beginLoading() {
        loading = true;
    }

    private void onBackClick(View v) {
        EventTracker.create("return").put("curpage_id", categoryName).report();
        finish();
    }

    /**
     * Reports the tapped book's id with a 1-based position, so the third row is sent as 3, then
     * opens its detail page.
     */
    private void onBookClick(View v, int position) {
        BookItem item = bookAdapter.getItem(position);
        EventTracker.create("list").put("attr", item.getId()).put("curpage_id", categoryName).putInt("p2", position + 1).report();
        BookDetailActivity.launch(this, item.getId());
    }

    private void endLoading() {
        loading = false;
    }

    /**
     * 显示/隐藏更多的筛选项
     */
    private void onScreenToggleClick(View v) {
        if (loading) {
            return;
        }
        EventTracker.create("shaixuan").put("curpage_id", categoryName).report();
        // Any state other than VISIBLE, including GONE, counts as closed and opens the panel.
        // Closing uses INVISIBLE, as hideScreen does.
        if (mScreenLl.getVisibility() != View.VISIBLE) {
            mScreenLl.setVisibility(View.VISIBLE);
            mScreenTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_category_sub_shrink), null);
        } else {
            mScreenLl.setVisibility(View.INVISIBLE);
            mScreenTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_category_sub_more), null);
            // Only closing reports the checked filters; opening does not.
            reportFilter();
        }
    }

    /**
     * Position 0 is the added first entry and clears the sub-category. Any other position takes
     * the tag id as a string, so id 12 becomes "12". The tapped entry is then the only checked
     * one, and the list reloads from offset 0.
     */
    private void selectSubCategory(View v, int position) {
        if (loading) {
            return;
        }

        if (position == 0) {
            subCategoryId = "";
        } else {
            subCategoryId = String.valueOf(subCategoryAdapter.getItem(position).getCategoryTag().getId());
        }

        for (SubCategoryAdapter.SubCategoryItem item : subCategoryAdapter.getItems()) {
            item.setChecked(false);
        }
        SubCategoryAdapter.SubCategoryItem item = subCategoryAdapter.getItem(position);
        item.setChecked(true);

        // The report is sent only when the entry has a tag. The added first entry has one,
        // carrying just its name.
        if (item.getCategoryTag() != null) {
            EventTracker.create("secclass").put("curpage_id", categoryName).put("attr", item.getCategoryTag().getName()).report();
        }

        subCategoryAdapter.notifyDataSetChanged();

        loadBooks(false);
    }

    /**
     * Joins the trimmed labels of the checked status and word-count entries with commas and
     * reports them under attr. With one entry checked in each list, labeled A and B, the text
     * becomes "A,B" once the trailing comma is cut.
     */
    private void reportFilter() {
        StringBuilder builder = new StringBuilder();
        List<FilterAdapter.FilterItem> filterItemList = new ArrayList<>();
        filterItemList.addAll(statusAdapter.getItems());
        filterItemList.addAll(wordCountAdapter.getItems());

        for (FilterAdapter.FilterItem item : filterItemList) {
            if (item.isChecked()) {
                builder.append(item.getName().trim());
                builder.append(",");
            }
        }

        // Cuts the last character, which is the trailing comma. When nothing is checked the text
        // stays empty.
        int index = builder.length();

        if (index > 0) {
            builder.replace(index - 1, index, "");
        }

        EventTracker.create("sxnr").pageName(getCurPageName()).put("curpage_id", categoryName).put("attr", builder.toString()).report();
    }

    /**
     * Ignored while loading. Otherwise it reports the tap, switches to score sort, restyles the
     * tabs and reloads from offset 0 with the current filters.
     */
    private void onScoreTabClick(View v) {
        if (loading) {
            return;
        }
        EventTracker.create("apf").put("curpage_id", categoryName).report();
        sortType = BookCategory.SCORE;
        updateSortTabs(sortType);
        loadBooks(false);
    }

    /**
     * Fetches the next page at the current offset unless a load is already running.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loadBooks(true);
    }

    /**
     * Same flow as the score tab, with collection sort.
     */
    private void onCollectionTabClick(View v) {
        if (loading) {
            return;
        }
        EventTracker.create("asc").put("curpage_id", categoryName).report();
        sortType = BookCategory.COLLECTION;
        updateSortTabs(sortType);
        loadBooks(false);
    }

    /**
     * Same flow as the score tab, with newest sort.
     */
    private void onNewestTabClick(View v) {
        if (loading) {
            return;
        }
        EventTracker.create("zuixin").put("curpage_id", categoryName).report();
        sortType = BookCategory.NEW;
        updateSortTabs(sortType);
        loadBooks(false);
    }

    /**
     * Same flow as the score tab, with hot sort, which is also the default.
     */
    private void onHotTabClick(View v) {
        if (loading) {
            return;
        }
        EventTracker.create("remen").put("curpage_id", categoryName).report();
        sortType = BookCategory.HOT;
        updateSortTabs(sortType);
        loadBooks(false);
    }
}
