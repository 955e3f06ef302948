/*
 * Shows one rank list at a time under four tabs and pages through it five books per request.
 * selectTab colours the tabs, empties the list and loads from 0. Binding the last row loads the
 * next page while no page is in flight and the end is not reached. load tags each request with the
 * tab it was made for, so only replies for the shown tab change mBooks, mLoading and mEnd.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookstore.category.data.BookStoreRepository;
import com.ll.fishreader.bookstore.data.bean.BookListResponse;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.widget.common.book.BookItemView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rank screen: the book lists of the rank types (BookCategory HOTSEARCH, POPULAR, SOARING, RETAIN),
 * one tab each. Binding the last row loads the next page until a page comes back short.
 */
public class RankActivity extends BaseRxActivity {
    private static final int PAGE_SIZE = 5;
    /**
     * TAB_IDS and TYPES are parallel: the tab at index i shows the rank TYPES[i], so both must
     * keep the same order and length.
     */
    private static final int[] TAB_IDS = {R.id.rank_tab_hotsearch, R.id.rank_tab_popular,
            R.id.rank_tab_soaring, R.id.rank_tab_retain};
    private static final BookCategory[] TYPES = {BookCategory.HOTSEARCH, BookCategory.POPULAR,
            BookCategory.SOARING, BookCategory.RETAIN};

    private final List<BookItem> mBooks = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private BookCategory mType = TYPES[0];
    /**
     * Set while a page request is out, so repeated binds of the last row do not start a second
     * one.
     */
    private boolean mLoading = false;
    /**
     * Set once a page comes back shorter than PAGE_SIZE; selectTab clears it.
     */
    private boolean mEnd = false;

    @Override
    protected int getContentId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.rank_back).setOnClickListener(v -> finish());
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a local on each pass so each listener captures its own type.
            BookCategory type = TYPES[i];
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(type));
        }
        RecyclerView list = findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                BookItemView view = new BookItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                BookItem book = mBooks.get(position);
                BookItemView view = (BookItemView) holder.itemView;
                view.setCoverUrl(book.getCover());
                // setTitle clears the rank icons a reused row may hold; only the top three get them.
                view.setTitle(book.getTitle());
                view.setTitleAndRank(book.getTitle(), position, position + 1);
                view.setShortIntro(book.getBrief());
                // mType also picks the status text, so rows bound after a tab switch follow the
                // new rank.
                view.setCategoryStatus(statusOf(book), mType);
                view.setOnClickListener(v -> BookDetailActivity.launch(v.getContext(), book.getId()));
                // With 5 books, binding position 4 requests start 5; after a short page, mEnd
                // blocks further requests.
                if (position == mBooks.size() - 1 && !mEnd && !mLoading) {
                    load(mBooks.size());
                }
            }

            @Override
            public int getItemCount() {
                return mBooks.size();
            }
        };
        list.setAdapter(mAdapter);
    }

    @Override
    protected void processLogic() {
        selectTab(mType);
    }

    private void selectTab(BookCategory type) {
        mType = type;
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    TYPES[i] == type ? R.color.tab_text_pressed : R.color.common_text_light));
        }
        // Emptied and notified before loading so the old tab's rows disappear at once; a reply
        // still on its way for the old tab is dropped in load.
        mBooks.clear();
        mAdapter.notifyDataSetChanged();
        mEnd = false;
        load(0);
    }

    /**
     * A reply for a tab no longer shown is dropped; a failed page leaves the list as it is.
     */
    private void load(int start) {
        BookCategory type = mType;
        mLoading = true;
        addDisposable(BookStoreRepository.getInstance().fetchBooks(null, type.getType(), start, PAGE_SIZE)
                .map(BookListResponse::getData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (type == mType) {
                        mLoading = false;
                        List<BookItem> page = data.getList() == null ? new ArrayList<>() : data.getList();
                        // A page shorter than PAGE_SIZE ends paging: with 5 books shown and a
                        // reply of 3, the rows go in at positions 5 to 7 and mEnd becomes true. A
                        // null list counts as empty and ends paging too.
                        mEnd = page.size() < PAGE_SIZE;
                        mBooks.addAll(page);
                        mAdapter.notifyItemRangeInserted(mBooks.size() - page.size(), page.size());
                    }
                }, e -> {
                    // mLoading is cleared so a later bind of the last row can try the failed page
                    // again.
                    if (type == mType) {
                        mLoading = false;
                    }
                }));
    }

    /**
     * The figure each rank is ordered by: score, readers, last update or collections.
     */
    private String statusOf(BookItem book) {
        // POPULAR takes the default branch.
        switch (mType) {
            case HOTSEARCH:
                return book.getScore() + "分";
            case SOARING:
                return book.getUpdateTime() + " 更新";
            case RETAIN:
                return count(book.getCollectionCount()) + "次收藏";
            default:
                return count(book.getPopularity()) + "人气值";
        }
    }

    private static String count(float n) {
        // Above 10000 the count is shown in units of 万 with one decimal, so 25300 gives 2.5万;
        // 10000 or less is rounded to a whole number, so 9876.4 gives 9876.
        return n > 10000 ? String.format("%.1f万", n / 10000) : String.format("%.0f", n);
    }
}
