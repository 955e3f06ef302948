/*
 * Draws an in-page card recommending one book onto the reader's page canvas, and opens that book's
 * detail screen when the card is tapped. The first drawAd finds no data, so it starts
 * loadBookInfo. That fetches recommendations for this page and chapter on an IO thread, decodes
 * the first book's cover, and hands the result to the main thread. There the text fields are
 * filled under the object lock, the card is redrawn onto the last canvas given to drawAd, and a
 * BookCardLoadedEvent is posted on RxBus. release cancels pending loads and clears the data, so
 * the next draw loads again.
 */
package com.ll.fishreader.widget.page.templates.bookcard;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.model.bean.ChapterResult;
import com.ll.fishreader.reader.data.repository.BookRepository;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.page.templates.AdTemplate;

import java.util.ArrayList;
import java.util.List;

public class BookCardTemplate extends AdTemplate {

    private String pageId;
    private int chapterIndex;

    private String bookId;
    private String bookTitle;
    private String description;
    private String summary;
    private String author;
    private String status;

    /**
     * Null until a load succeeds, and null again after release. drawAd draws the card only while
     * this is set; otherwise it starts a load.
     */
    private BookInfo bookInfo;
    private CompositeDisposable loader;
    /**
     * Night setting seen when the paints were last built. drawAd compares it with the current
     * setting to decide whether to rebuild them.
     */
    private boolean nightMode = ReaderSettings.getInstance().isNightMode();
    private Paint titlePaint;
    private Paint textPaint;
    private Paint summaryPaint;
    private Paint metaPaint;
    private Paint extraPaint;

    // 以下变量存储最近一次的绘制参数，供异步加载完成后重绘
    private Canvas canvas;
    private int top;
    private int left;
    private int rightPadding;
    private int right;

    /**
     * Touch target set at the end of each full draw. It stays empty until then, and an empty Rect
     * contains no point, so taps before the first draw are ignored.
     */
    private Rect clickArea;


    /**
     * initPaints can run first because the nightMode field initializer has already run. height and
     * paddingH are fields inherited from AdTemplate.
     */
    public BookCardTemplate(String pageId, int chapterIndex) {
        initPaints();
        this.pageId = pageId;
        this.chapterIndex = chapterIndex;
        this.loader = new CompositeDisposable();
        this.height = DisplayUtils.dp2px(134f);
        this.paddingH = DisplayUtils.dp2px(32f);
        this.clickArea = new Rect();
    }

    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(DisplayUtils.dp2px(16f));
        // Title and body text change color with night mode, while the summary and meta paints use
        // one grey in both modes.
        if (!nightMode)
            titlePaint.setColor(0xFF212121);
        else
            titlePaint.setColor(0xFF787878);
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dp2px(14f));
        if (!nightMode)
            textPaint.setColor(ContextCompat.getColor(App.getContext(), R.color.common_text_dark));
        else
            textPaint.setColor(0xFF787878);

        summaryPaint = new Paint();
        summaryPaint.setAntiAlias(true);
        summaryPaint.setTextSize(DisplayUtils.dp2px(12f));
        summaryPaint.setColor(0xFF787878);

        metaPaint = new Paint();
        metaPaint.setAntiAlias(true);
        metaPaint.setTextSize(DisplayUtils.dp2px(10f));
        metaPaint.setColor(0xFF787878);

        // extraPaint is the same object as metaPaint, so the status text is drawn in the author's
        // style.
        extraPaint = metaPaint;
    }


    private void loadBookInfo() {
        // Each call issues a new request, and drawAd calls this on every draw while bookInfo is
        // still null.
        BookRepository.getInstance().getRecommendBooks(pageId, chapterIndex).map(new Function<ChapterResult, BookInfo>() {
            @Override
            public BookInfo apply(ChapterResult chapterResult) throws Exception {
                if (chapterResult != null) {
                    BookInfo info = new BookInfo();
                    info.title = chapterResult.getTitle();
                    if (chapterResult.getBooks() != null && chapterResult.getBooks().size() > 0
                            && chapterResult.getBooks().get(0) != null) {
                        info.book = chapterResult.getBooks().get(0);
                        // A blocking Glide fetch, which is possible here because subscribeOn runs
                        // this mapper on the IO scheduler. The 66x94dp target matches the cover
                        // box drawn in drawAd: 66dp wide, from 36dp to 130dp below top.
                        info.cover = Glide.with(App.getContext()).load(chapterResult.getBooks().get(0).getCover()).asBitmap().into(DisplayUtils.dp2px(66f), DisplayUtils.dp2px(94f)).get();
                        return info;
                    }
                }
                // In RxJava 2 a null returned from map becomes an error, so a result with no
                // usable book ends in onError and is only logged.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BookInfo>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept in loader so release can cancel a load still in flight.
                loader.add(disposable);
            }

            @Override
            public void onSuccess(BookInfo bookInfo) {
                if (bookInfo != null) {
                    // Uses the same lock as drawAd, so a draw never sees half-filled fields.
                    synchronized (BookCardTemplate.this) {
                        BookCardTemplate.this.bookInfo = bookInfo;
                        // Missing strings become defaults, a fixed heading for the title and empty
                        // text for the rest, so drawAd can measure them without null checks.
                        BookCardTemplate.this.bookTitle = BookCardTemplate.this.bookInfo.title != null ?
                                BookCardTemplate.this.bookInfo.title : "看过这本书的人还会看";
                        BookCardTemplate.this.description = BookCardTemplate.this.bookInfo.book.getTitle() != null
                                ? BookCardTemplate.this.bookInfo.book.getTitle() : "";
                        BookCardTemplate.this.summary = BookCardTemplate.this.bookInfo.book.getIntro() != null
                                ? BookCardTemplate.this.bookInfo.book.getIntro() : "";
                        BookCardTemplate.this.author = BookCardTemplate.this.bookInfo.book.getAuthor() != null
                                ? BookCardTemplate.this.bookInfo.book.getAuthor() : "";
                        BookCardTemplate.this.status = String.valueOf(BookCardTemplate.this.bookInfo.book.getStatus());
                        BookCardTemplate.this.bookId = BookCardTemplate.this.bookInfo.book.getId() != null
                                ? BookCardTemplate.this.bookInfo.book.getId() : "";
                        // Redraws onto the canvas and position stored by the last drawAd. bookInfo
                        // is now set, so this call draws instead of loading again.
                        BookCardTemplate.this.drawAd(canvas, top, left, rightPadding, right);
                    }
                    // Tells RxBus listeners that the card's data is ready.
                    notifyPageLoaded();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(BookCardTemplate.class.getSimpleName(), "", throwable);
            }
        });
    }

    private void notifyPageLoaded() {
        RxBus.getInstance().post(new BookCardLoadedEvent());
    }


    @Override
    protected void showAd(Context context, View container) {
    }

    /**
     * Stores its arguments for the async redraw. It then draws the title, cover, book name, two
     * summary lines and an author/status row at fixed dp offsets from top and left, or starts a
     * load when no data is present.
     */
    @Override
    public void drawAd(Canvas canvas, int top, int left, int rightPadding, int right) {
        synchronized (this) {
            this.canvas = canvas;
            this.top = top;
            this.left = left;
            this.rightPadding = rightPadding;
            this.right = right;
            if (bookInfo != null) {
                // Paints are rebuilt only when the night setting has changed since they were last
                // built.
                boolean wasNightMode = nightMode;
                nightMode = ReaderSettings.getInstance().isNightMode();
                if (nightMode != wasNightMode)
                    initPaints();
                int maxWidth = right - left - rightPadding;
                float measuredWidth = titlePaint.measureText(bookTitle);
                if (measuredWidth > maxWidth) {
                    // Keeps about the share of characters that fits, minus four: maxWidth 200 and
                    // measured 250 with 20 characters gives 200/250*20-4 = 12 characters plus
                    // "...". The cut title is stored back into bookTitle, so later draws measure
                    // the shortened text.
                    int maxIndex = (int) ((float) maxWidth / measuredWidth * bookTitle.length() - 4);
                    bookTitle = bookTitle.substring(0, maxIndex) + "...";
                }
                // Subtracting the negative ascent places the top of the text at top.
                canvas.drawText(bookTitle, left, top - titlePaint.getFontMetrics().ascent, titlePaint);

                if (bookInfo != null && bookInfo.cover != null) {
                    Rect rect = new Rect(left, top + DisplayUtils.dp2px(36f), left + DisplayUtils.dp2px(66f), top + DisplayUtils.dp2px(130f));
                    canvas.drawBitmap(bookInfo.cover, null, rect, null);
                }


                // The text column starts 80dp in, leaving 14dp to the right of the 66dp cover.
                maxWidth = right - left - rightPadding - DisplayUtils.dp2px(80f);
                String desc = description;
                measuredWidth = textPaint.measureText(desc);
                if (measuredWidth > maxWidth) {
                    int maxIndex = (int) ((float) maxWidth / measuredWidth * desc.length() - 4);
                    desc = desc.substring(0, maxIndex) + "...";
                }
                canvas.drawText(desc, left + DisplayUtils.dp2px(80f),
                        top + DisplayUtils.dp2px(38f) - textPaint.getFontMetrics().ascent, textPaint);

                // Splits the summary into exactly two lines at maxWidth. Each pass removes the
                // consumed text from a copy, so every draw starts from the whole summary.
                int line = 0;
                List<String> lines = new ArrayList<>();
                String rest = summary;
                while (line++ < 2) {
                    // breakText returns how many leading characters of rest fit in maxWidth. On
                    // the second pass rest holds what the first line left.
                    int maxLength = summaryPaint.breakText(rest, true, maxWidth, null);
                    String first = rest.substring(0, maxLength);
                    rest = rest.substring(maxLength);
                    lines.add(first);
                }
                // Text still left after two lines means the summary did not fit, so the second
                // line drops its last four characters for "...".
                if (!TextUtils.isEmpty(rest)) {
                    String last = lines.get(1);
                    lines.set(1, last.substring(0, last.length() - 4) + "...");
                }
                // The first summary baseline sits 64dp below top, shifted by the title font's
                // ascent, and the second is 20dp lower.
                float y = top + DisplayUtils.dp2px(64f) - titlePaint.getFontMetrics().ascent;
                for (int i = 0; i < 2; ++i) {
                    canvas.drawText(lines.get(i), left + DisplayUtils.dp2px(80f), y, summaryPaint);
                    y += DisplayUtils.dp2px(20f);
                }

                // The author's width places the 1.5x2.5dp separator 4dp after the author text, and
                // the status 9.5dp after it.
                float pos = metaPaint.measureText(author);
                canvas.drawText(author, left + DisplayUtils.dp2px(80f),
                        top + DisplayUtils.dp2px(114f) - metaPaint.getFontMetrics().ascent, metaPaint);
                canvas.drawRect(left + DisplayUtils.dp2px(84f) + pos,
                        top + DisplayUtils.dp2px(119f),
                        left + DisplayUtils.dp2px(84f) + pos + DisplayUtils.dp2px(1.5f),
                        top + DisplayUtils.dp2px(119f) + DisplayUtils.dp2px(2.5f),
                        metaPaint);

                canvas.drawText(status, left + DisplayUtils.dp2px(80f) + pos + DisplayUtils.dp2px(9.5f),
                        top + DisplayUtils.dp2px(114f) - extraPaint.getFontMetrics().ascent, extraPaint);

                // The tap area runs from x 0 to right and covers 138dp down from top.
                clickArea.set(0, top, right, top + DisplayUtils.dp2px(138f));
            } else {
                // release disposes loader, and a disposed CompositeDisposable disposes anything
                // added to it later, so a fresh one is needed before loading again.
                if (loader.isDisposed())
                    loader = new CompositeDisposable();
                loadBookInfo();
            }
        }
    }

    @Override
    public void onExposed(View container) {
        // 曝光
        EventBuilder.create("readingrc")
                .put("attr", bookId)
                .put("curpage_id", pageId)
                .send();
    }

    @Override
    protected boolean handleTouchRect(Context context, View container, MotionEvent e, int x, int y) {
        // Only a finger lift inside the last drawn card area counts as a tap.
        if (e.getAction() == MotionEvent.ACTION_UP && clickArea != null &&
                clickArea.contains(x, y)) {
            // 点击
            if (!TextUtils.isEmpty(bookId)) {
                // context must be an Activity here, or the cast throws.
                BookDetailActivity.launch((Activity) context, bookId);
                // 点击
                EventTracker.create("readingrc")
                        .put("attr", bookId)
                        .put("curpage_id", pageId)
                        .send();
                // True marks the touch as consumed. Taps with an empty bookId fall through to
                // false.
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    public void release() {
        // Cancels pending loads. Clearing bookInfo makes the next drawAd load again, through a new
        // loader.
        loader.dispose();
        bookInfo = null;
    }
}
