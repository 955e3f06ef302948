/*
 * Fills the brief-introduction part of a book detail page: popularity, score and reader counts,
 * serial or finished chapter status, tags, a two-line intro that can expand, a catalogue entry and
 * a fixed three-column grid of recommended books. Data comes in through the public methods
 * showBookInfo, bindBook, showTags and showBriefIntro. When bindBook or showBriefIntro runs before
 * the adapter or intro view exists, its work is queued in mPendingActions and replayed in
 * initWidget. Page-show and show-time reports carry the book id. A show report requested before
 * any id is known is held back until bindBook supplies the id.
 */
package com.ll.fishreader.bookdetail.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.activity.BookDetailCatalogueActivity;
import com.ll.fishreader.bookdetail.adapter.RecommendAdapter;
import com.ll.fishreader.bookdetail.presenter.BookDetailPresenterImpl;
import com.ll.fishreader.bookdetail.presenter.contract.BookDetailBriefIntroContract;
import com.ll.fishreader.bookdetail.widget.FlowLayout;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.widget.decoration.SpaceItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDetailBriefIntroFragment extends BaseMVPFragment implements
        BookDetailBriefIntroContract.View {
    @BindView(R.id.book_detail_recommend_rv)
    RecyclerView mRvContent;
    @BindView(R.id.book_detail_brief_intro_more_iv)
    ImageView mMoreIv;
    @BindView(R.id.book_detail_relative_book_text)
    TextView mMoreText;
    @BindView(R.id.book_detail_tags_fl)
    FlowLayout mTagsFl;
    @BindView(R.id.book_detail_population_value_tv)
    TextView mPopulationValueTv;
    @BindView(R.id.book_detail_score_tv)
    TextView mScoreTv;
    @BindView(R.id.book_detail_number_readers_tv)
    TextView mNumberReadersTv;
    @BindView(R.id.book_detail_catalogue_rl)
    RelativeLayout mCatalogueRl;
    @BindView(R.id.book_detail_catalogue_update_time_tv)
    TextView mCatalogueUpdateTimeTv;
    @BindView(R.id.book_detail_catalogue_num_tv)
    TextView mCatalogueNumTv;
    @BindView(R.id.book_detail_spot_tv)
    TextView mTvSpot;
    @BindView(R.id.book_detail_brief_intro_tv)
    TextView mBriefIntroTv;


    private RecommendAdapter mAdapter;
    /**
     * Work queued by bindBook and showBriefIntro while their targets are still null; initWidget
     * runs it in insertion order.
     */
    private java.util.List<Runnable> mPendingActions = new ArrayList<>();
    private String mBookId;
    private boolean mIntroExpanded = false;
    /**
     * Set to -1 until the first expansion, when it records the intro's collapsed height.
     */
    private int mCollapsedHeight = -1;
    private View mContentView;
    /**
     * Set by countShow when no book id is known yet; bindBook sends that show report and clears
     * the flag.
     */
    private boolean mPendingReport = false;

    @Override
    protected void initPresenter() {
        super.initPresenter();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_detail_brief_intro;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The adapter has to exist before the queued actions run, because refreshRecommend
        // dereferences mAdapter.
        initRecyclerView();
        for (Runnable action : mPendingActions) {
            action.run();
        }
    }

    @Override
    protected void initClick() {
        // Uses mAdapter, which initRecyclerView creates.
        mAdapter.setOnItemClickListener(this::onItemClick);
        mBriefIntroTv.setOnClickListener(this::onIntroToggle);
        mCatalogueRl.setOnClickListener(this::onCatalogueClick);
    }

    @Override
    protected void countShow() {
        // With an empty id the report is deferred rather than dropped; bindBook sends it later.
        if (!TextUtils.isEmpty(mBookId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("curpage_id", "" + mBookId);
            ReportUtils.count(App.getContext(), "fictioninfo_all_0_show", params);
        } else {
            mPendingReport = true;
        }
    }

    @Override
    protected BaseContract.Presenter createPresenter() {
        // Goes through the protected factory newBriefIntroPresenter, so a subclass can supply a
        // different presenter.
        return  newBriefIntroPresenter();
    }

    @Override
    protected void countShowTime(long showTime) {
        // Unlike countShow, this has no deferral: with no book id, the timing report is skipped.
        if (!TextUtils.isEmpty(mBookId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("curpage_id", "" + mBookId);
            params.put("enter_time", String.valueOf(showTime));
            params.put("end_time", String.valueOf(System.currentTimeMillis()));
            ReportUtils.count(App.getContext(), "fictioninfo_all_0_time", params);
        }
    }

    @Override
    protected void onInflated(LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState, android.view.View view) {
        // Keeps the inflated root view for later use.
        mContentView = view;
    }

    private void initRecyclerView() {
        mAdapter = new RecommendAdapter();
        // Nested scrolling is off and both scroll directions are blocked, so the three-column grid
        // never scrolls on its own.
        mRvContent.setNestedScrollingEnabled(false);
        mRvContent.setLayoutManager(new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mRvContent.addItemDecoration(new SpaceItemDecoration(14F, 20F, 14F, 4F));
        // Recommendations are not shown for device codes in [60000, 70000)
        int deviceCode = DeviceUtils.getDeviceCode(getContext());
        if((deviceCode >= 60000) && (deviceCode < 70000)) {
            mMoreText.setVisibility(View.GONE);
            return;
        }
        // For device codes in the excluded range the adapter is still created but never attached,
        // so bindBook can update mAdapter while nothing is shown.
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError() {

    }

    public void showBookInfo(Book book) {
        // Status 0 is the serial case: it shows the chapter count reached and an update time, and
        // hides the time and its separator dot when the time is empty. Any other status shows the
        // total chapter count plus a fixed finished label.
        if (book.getStatus() == 0) {
            mCatalogueNumTv.setText("连载至" + String.valueOf(book.getChapterCount()) + "章");
            if (TextUtils.isEmpty(book.getUpdateTime())) {
                mCatalogueUpdateTimeTv.setVisibility(android.view.View.GONE);
                mTvSpot.setVisibility(View.GONE);
            } else {
                mCatalogueUpdateTimeTv.setVisibility(android.view.View.VISIBLE);
                mTvSpot.setVisibility(View.VISIBLE);
                mCatalogueUpdateTimeTv.setText("更新于" + book.getUpdateTime());
            }
        } else {
            mCatalogueUpdateTimeTv.setVisibility(android.view.View.VISIBLE);
            mTvSpot.setVisibility(View.VISIBLE);
            mCatalogueNumTv.setText("共" + String.valueOf(book.getChapterCount()) + "章");
            mCatalogueUpdateTimeTv.setText("已完结");
        }
        // Counts under 10000 are shown raw in bold. Larger counts are divided by 10000 and
        // formatted to one decimal with a unit suffix.
        if (book.getPopularity() < 10000) {
            mPopulationValueTv.setText(String.valueOf(book.getPopularity()));
            mPopulationValueTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // For example, popularity 15000 gives 1.5f, and the text becomes "1.5" followed by the
            // one-character unit.
            float tempCount = (float) book.getPopularity() / 10000.00f;
            DecimalFormat df = new DecimalFormat("0.0");
            String mCount = df.format(tempCount) + "万";
            SpannableString tempStr = new SpannableString(mCount);
            // The number gets the bold span and only the final unit character gets the 10dp size
            // span, since each span covers length - 1.
            tempStr.setSpan(new StyleSpan(Typeface.BOLD), 0, tempStr.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tempStr.setSpan(new AbsoluteSizeSpan(10, true), tempStr.length() - 1, tempStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mPopulationValueTv.setText(tempStr);
        }
        // The score gets the same styling: the number in bold and the trailing unit character at
        // 10dp.
        String mScore = book.getScore() + "分";
        SpannableString tempScore = new SpannableString(mScore);
        tempScore.setSpan(new StyleSpan(Typeface.BOLD), 0, tempScore.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tempScore.setSpan(new AbsoluteSizeSpan(10, true), tempScore.length() - 1, tempScore.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mScoreTv.setText(tempScore);
        if (book.getReaderCount() < 10000) {
            mNumberReadersTv.setText(String.valueOf(book.getReaderCount()));
            mNumberReadersTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            float tempCount = (float) book.getReaderCount() / 10000.00f;
            DecimalFormat df = new DecimalFormat("0.0");
            String mCount = df.format(tempCount) + "万";
            SpannableString tempStr = new SpannableString(mCount);
            tempStr.setSpan(new StyleSpan(Typeface.BOLD), 0, tempStr.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tempStr.setSpan(new AbsoluteSizeSpan(10, true), tempStr.length() - 1, tempStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mNumberReadersTv.setText(tempStr);
        }
    }

    public void bindBook(String bookId, List<Book> recommended) {
        // A null list returns before mBookId is set, so a deferred show report stays pending.
        if(recommended == null) {
            return;
        }
        mBookId = bookId;
        if (mPendingReport) {
            mPendingReport = false;
            HashMap<String, String> params = new HashMap<>();
            params.put("curpage_id", "" + mBookId);
            ReportUtils.count(App.getContext(), "fictioninfo_all_0_show", params);
        }
        // A null adapter means initWidget hasn't run yet; the refresh is queued and reads mBookId
        // only when it runs.
        if (mAdapter == null) {
            mPendingActions.add(() -> refreshRecommend(recommended));
        } else {
            mAdapter.setCurPageId(mBookId);
            mAdapter.refreshItems(recommended);
        }
    }

    public void showTags(List<String> tags) {
        // A null list hides the tag layout. Empty strings are skipped, and each remaining tag
        // becomes a new styled TextView.
        if (tags == null) {
            mTagsFl.setVisibility(android.view.View.GONE);
            return;
        }
        if (tags != null) {
            for (String textStr : tags) {
                if (textStr.equals("")) {
                    continue;
                }
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(10.0f));
                textView.setTextColor(getResources().getColor(R.color.tab_text_pressed));
                textView.setBackgroundResource(R.drawable.shape_book_detail_tags);
                textView.setText(textStr);
                // Views are only ever added here, so a second call appends to the tags already
                // shown.
                mTagsFl.addView(textView);
            }
        }
    }

    public void showBriefIntro(String briefIntro) {
        // A null view means binding hasn't happened yet; the text is queued and applied through
        // setIntroLater.
        if (mBriefIntroTv == null) {
            mPendingActions.add(() -> setIntroLater(briefIntro));
        } else {
            mBriefIntroTv.setText(briefIntro);
            // The check is posted so that it runs after the new text is laid out, when
            // getLineCount reflects it.
            mBriefIntroTv.post(BookDetailBriefIntroFragment.this::hideMoreIfShort);
        }
    }

    private void hideMoreIfShort() {
        // An intro of two lines or fewer already fits the collapsed size, so the expand icon is
        // hidden.
        if(mBriefIntroTv.getLineCount() <= 2) {
            mMoreIv.setVisibility(android.view.View.GONE);
        }
    }

    private void hideMoreIfShortDeferred() {
        // Same check as hideMoreIfShort, posted from setIntroLater for text that arrived before
        // the view existed.
        if(mBriefIntroTv.getLineCount() <= 2) {
            mMoreIv.setVisibility(android.view.View.GONE);
        }
    }

    private void onItemClick(android.view.View view, int pos) {
        // Opens the detail page for the tapped recommendation, then tracks the click with the
        // 1-based position, so pos 0 is reported as 1.
        String bookId = mAdapter.getItem(pos).getId();
        BookDetailActivity.start(getContext() ,bookId);

        EventTracker.event("kgzbsdrhhk")
                .param("attr", bookId)
                .param("curpage_id", mBookId)
                .paramInt("p2", pos + 1)
                .track();
    }

    private void onCatalogueClick(android.view.View view) {
        // jump catalogue
        HashMap<String, String> params = new HashMap<>();
        // mBookId stays null until bindBook has run with a non-null list, and both the report and
        // the intent extra carry that value.
        params.put("curpage_id", mBookId);
        ReportUtils.countForWebView(App.getContext(), "fictioninfo_ckzj_0_click", params);
        Intent intent = new Intent(getContext(), BookDetailCatalogueActivity.class);
        intent.putExtra("bookId", mBookId);
        getContext().startActivity(intent);
    }

    private void refreshRecommend(List<Book> recommended) {
        // Runs from mPendingActions after initWidget has created mAdapter.
        mAdapter.setCurPageId(mBookId);
        mAdapter.refreshItems(recommended);
    }

    private void onIntroToggle(android.view.View view) {
        // Expanding lifts the line limit and switches the icon to shrink. Collapsing restores the
        // two-line limit and the more icon.
        if (!mIntroExpanded) {
            mIntroExpanded = true;
            mBriefIntroTv.setMaxLines(Integer.MAX_VALUE);
            int realLines = mBriefIntroTv.getLineCount();
            int lastLineBottom = mBriefIntroTv.getLayout().getLineTop(realLines);
            int paddingTop = mBriefIntroTv.getCompoundPaddingTop();
            int paddingBottom = mBriefIntroTv.getCompoundPaddingBottom();
            // The -1 sentinel makes only the first expansion record the height, which is taken
            // before the expanded layout is applied.
            if (mCollapsedHeight == -1) {
                mCollapsedHeight = mBriefIntroTv.getHeight();
            }
            mMoreIv.setImageResource(R.drawable.ic_book_detail_brief_intro_shrink);
        } else {
            mIntroExpanded = false;
            mBriefIntroTv.setMaxLines(2);
            mMoreIv.setImageResource(R.drawable.ic_book_detail_brief_intro_more);
        }
    }

    private void setIntroLater(String briefIntro) {
        // Runs from mPendingActions after binding, when mBriefIntroTv is no longer null.
        mBriefIntroTv.setText(briefIntro);
        mBriefIntroTv.post(this::hideMoreIfShortDeferred);
    }

    /**
     * Protected so that subclasses can return another presenter. createPresenter calls it.
     */
    protected BookDetailBriefIntroContract.Presenter newBriefIntroPresenter() {
        return new BookDetailPresenterImpl();
    }
}
