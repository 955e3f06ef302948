/*
 * Draws the pages of one book and turns them on taps and swipes, while the PageLoader it owns does
 * the layout and the reading. The loader is created only once both a book id and a non-zero size
 * are known, whichever arrives last. It takes its style, night mode and text size from
 * ReaderSettings, and any chapters set earlier are handed to it at creation. A touch goes first to
 * the listener, then to the loader, and only after that turns a page or opens the menu. Loader
 * events pass through ListenerForwarder, which also derives chapter changes from page changes.
 */
package com.ll.fishreader.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.animation.PageAnimation;
import com.ll.fishreader.widget.page.templates.view.TemplateViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of one book. It creates the {@link PageLoader} once it has a book id and a
 * size, turns pages on taps and swipes, and tells the screen about page and chapter changes.
 */
public class PageView extends View implements PageContext {

    /**
     * What the reading screen hears from the page view.
     */
    public interface PageChangeListener {
        /**
         * @return true if the touch was used up (a shown menu was closed)
         */
        boolean onTouch();

        void onCenterClick();

        void onChapterChange(int chapter);

        void onNightModeExit();

        void onPageChange(int chapter, int chapterCount);

        void onCategoryFinish();

        /**
         * Optional hooks with empty defaults, so listeners need not implement them.
         */
        default void onChapterRestored(int chapter) {
        }

        default void onPagesLoaded() {
        }
    }

    /**
     * Told when the reader turns past the last page of the book.
     */
    public interface ChapterEndListener {
        void onBookEnd();

        /**
         * By default the end of a chapter is treated as the end of the book. The loader reports it
         * through the callback built in ensureLoader.
         */
        default void onChapterEnd() {
            onBookEnd();
        }
    }

    private String mBookId;
    private PageLoader mPageLoader;
    private PageAnimation mPageAnim;
    private PageMode mPageMode;
    private PageChangeListener mPageChangeListener;
    private ChapterEndListener mChapterEndListener;
    /**
     * Never null, because setChapters swaps a null list for an empty one.
     */
    private List<Book> mChapters = new ArrayList<>();
    private String mBookSource;
    /**
     * Starts at -1, so the first page change in chapter 0 or later also counts as a chapter
     * change.
     */
    private int mLastChapter = -1;
    /**
     * Counts successful turns only; getAndResetPageTurned reads it and clears it.
     */
    private int mPageTurned;
    /**
     * The distance in pixels a finger must travel before a touch counts as a move, scaled for the
     * screen.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once the finger passes the slop on either axis during this gesture. A moved touch is
     * never treated as a tap.
     */
    private boolean mMoved;
    /**
     * True when the listener used the down event, for example to close a menu. No page turns for
     * the rest of that gesture.
     */
    private boolean mTouchUsed;
    // a turn follows the finger
    private boolean mDragging;
    /**
     * The direction of a dragged turn, fixed when the drag starts; true means the next page.
     */
    private boolean mDragNext;
    /**
     * Set by the long-press runnable when the loader used the press. The lift that follows then
     * does nothing.
     */
    private boolean mLongPressed;
    private MotionEvent mDownEvent;
    /**
     * Keeps the last battery level so that a loader created later starts with it.
     */
    private int mBattery = 100;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A single runnable instance, so removeCallbacks cancels exactly what ACTION_DOWN posted.
     */
    private final Runnable mLongPress = this::onLongPress;

    private void onLongPress() {
        // Runs after the long-press timeout, but only if the finger neither passed the slop nor
        // lifted. It passes the saved copy of the down event to the loader.
        mLongPressed = mPageLoader.dispatchLongPress(getContext(), mDownEvent, mTouchSlop, true);
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
        ensureLoader();
    }

    public String getBookId() {
        return mBookId;
    }

    public void setMenuCallback(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setChapterEndCallBack(ChapterEndListener listener) {
        mChapterEndListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero or negative sizes are ignored, so neither the animation nor the loader is ever
        // sized to nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The animation exists from the first real size onward. Because ensureLoader waits for it,
        // a non-null loader always has an animation beside it.
        if (mPageAnim == null) {
            mPageAnim = new PageAnimation(this, w, h);
        } else {
            mPageAnim.setSize(w, h);
        }
        mPageAnim.setMode(getPageMode());
        // An existing loader is only resized. Otherwise this size may be the last thing the loader
        // was waiting for.
        if (mPageLoader != null) {
            mPageLoader.setPageSize(w, h, getPageMode());
        } else {
            ensureLoader();
        }
    }

    /**
     * The loader needs the book id and the view size; it starts when both are known.
     */
    private void ensureLoader() {
        // Once a loader exists, a later setBookId still changes mBookId but not the loader, which
        // keeps its first id.
        if (mPageLoader != null || mBookId == null || mPageAnim == null) {
            return;
        }
        ReaderSettings settings = ReaderSettings.getInstance();
        // The margin is 15dp and the text size is converted from sp. The last argument is the end
        // callback, which forwards to the chapter end listener when one is set.
        mPageLoader = new PageLoader(mBookId, this, getWidth(), getHeight(), settings.getPageStyle(),
                settings.isNightMode(), DisplayUtils.dpToPx(15), spToPx(settings.getTextSize()),
                new ListenerForwarder(), () -> {
                    if (mChapterEndListener != null) {
                        mChapterEndListener.onChapterEnd();
                    }
                });
        mPageLoader.setPageSize(getWidth(), getHeight(), getPageMode());
        mPageLoader.setBattery(mBattery);
        mPageLoader.start();
        // Chapters that arrived through setChapters before the loader existed are handed over now,
        // together with the loader's own book name.
        if (!mChapters.isEmpty()) {
            mPageLoader.updateChapters(mChapters, mPageLoader.getBookName(), null);
        }
    }

    private int spToPx(int sp) {
        // Example: 18 sp on a screen with a scaledDensity of 3 gives 54 px, and the cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private PageMode getPageMode() {
        // Read from ReaderSettings once and then kept; setPageMode overrides it.
        if (mPageMode == null) {
            mPageMode = ReaderSettings.getInstance().getPageMode();
        }
        return mPageMode;
    }

    @Override
    public PageLoader getLoader() {
        return mPageLoader;
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public int getTopInset() {
        return getPaddingTop();
    }

    public PageAnimation.BitmapBuffer getNextBitmap() {
        return mPageAnim.getNextBitmap();
    }

    public PageAnimation.BitmapBuffer getBgBitmap() {
        return mPageAnim.getBgBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageAnim != null) {
            // The turning state is read both before and after the draw, because the draw can end
            // the turn. Only a change from turning to still counts as the end of a turn.
            boolean turning = mPageAnim.isTurning();
            mPageAnim.draw(canvas);
            if (turning && !mPageAnim.isTurning()) {
                // the turn has ended: the live template view of the page shown goes over it
                TemplateViewManager.getInstance().dispatchEvent(1);
            }
        }
    }

    @Override
    public boolean isTurning() {
        return mPageAnim != null && mPageAnim.isTurning();
    }

    /**
     * @param targetChapter id of the chapter to open, or null to stay where the reader is
     */
    public void setChapters(List<Book> chapters, String bookSource, @Nullable String targetChapter) {
        mChapters = chapters == null ? new ArrayList<>() : chapters;
        mBookSource = bookSource;
        // Without a loader the list is only stored, and ensureLoader hands it over later.
        if (mPageLoader != null && !mChapters.isEmpty()) {
            mPageLoader.updateChapters(mChapters, mPageLoader.getBookName(), null);
            if (targetChapter != null) {
                for (int i = 0; i < mChapters.size(); i++) {
                    // The chapter shown stays at its page.
                    if (targetChapter.equals(mChapters.get(i).getChapterId()) && i != getCurChapterIndex()) {
                        skipToChapter(i);
                        break;
                    }
                }
            }
        }
        if (mPageChangeListener != null) {
            // The listener hears onCategoryFinish after every call, whether or not a loader
            // exists.
            mPageChangeListener.onCategoryFinish();
        }
    }

    public List<Book> getTxtChapters() {
        return mChapters;
    }

    public void skipToChapter(int chapter) {
        if (mPageLoader != null) {
            mPageLoader.jumpToChapter(chapter);
        }
    }

    public void skipPreChapter() {
        if (mPageLoader != null) {
            mPageLoader.prevChapter();
        }
    }

    public void skipNextChapter() {
        if (mPageLoader != null) {
            mPageLoader.nextChapter();
        }
    }

    /**
     * @return false if there is no page before
     */
    public boolean pageUp() {
        return turnPage(false, false);
    }

    /**
     * @return false if there is no page after
     */
    public boolean pageDown() {
        return turnPage(true, false);
    }

    /**
     * @param follow true when the turn follows the finger until it is let go
     */
    private boolean turnPage(boolean next, boolean follow) {
        // A non-null loader means the animation exists, since ensureLoader requires it, so
        // mPageAnim below is never null.
        if (mPageLoader == null) {
            return false;
        }
        // The turn begins before the loader moves and is cancelled when the loader cannot move, as
        // with pageUp on the book's first page.
        mPageAnim.startTurn(next);
        boolean turned = next ? mPageLoader.nextPage() : mPageLoader.prevPage();
        if (turned) {
            mPageTurned++;
            // A dragged turn stays open for mPageAnim.drag and finishes on lift or cancel. Taps,
            // pageUp and pageDown finish the turn at once.
            if (!follow) {
                mPageAnim.finishTurn();
            }
        } else {
            mPageAnim.cancelTurn();
        }
        return turned;
    }

    public int getCurChapterIndex() {
        return mPageLoader == null ? 0 : mPageLoader.getCurChapterIndex();
    }

    public String getCurChapterTitle() {
        return mPageLoader == null ? "" : mPageLoader.getChapterTitle();
    }

    /**
     * @return number of chapters
     */
    public int getCurChapterTotal() {
        // Counts the stored chapter list, so it can be nonzero before a loader exists.
        return mChapters.size();
    }

    public String getChapterTitle(int chapter) {
        if (chapter < 0 || chapter >= mChapters.size()) {
            return "";
        }
        return mChapters.get(chapter).getTitle();
    }

    public String getCurChapterBookSource() {
        int chapter = getCurChapterIndex();
        // A chapter's own source wins. If it has none, or the index is past the list (0 with an
        // empty list), the book source given to setChapters is used.
        if (chapter < mChapters.size() && mChapters.get(chapter).getBookSource() != null) {
            return mChapters.get(chapter).getBookSource();
        }
        return mBookSource;
    }

    /**
     * Night mode is kept in the reader settings, where the chapter-end templates read it.
     */
    public void setNightMode(boolean nightMode) {
        // The setting is written even without a loader, so a loader created later starts in the
        // new mode.
        ReaderSettings.getInstance().setNightMode(nightMode);
        if (mPageLoader != null) {
            mPageLoader.setNightMode(nightMode);
        }
    }

    public void setPageStyle(PageStyle pageStyle) {
        if (mPageLoader != null) {
            mPageLoader.setPageStyle(pageStyle);
        }
        // A chosen style switches night mode off.
        if (mPageChangeListener != null) {
            mPageChangeListener.onNightModeExit();
        }
    }

    /**
     * @param textSize text size in sp
     */
    public void setTextSize(int textSize) {
        if (mPageLoader != null) {
            // The size is given to the loader in px, and the book is then laid out again at that
            // size.
            mPageLoader.setTextSize(spToPx(textSize));
            mPageLoader.reloadBook(false);
        }
    }

    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        if (mPageAnim != null) {
            mPageAnim.setMode(pageMode);
        }
        // The width check keeps a zero size away from setPageSize.
        if (mPageLoader != null && getWidth() > 0) {
            mPageLoader.setPageSize(getWidth(), getHeight(), pageMode);
        }
    }

    /**
     * Lays the pages out again, so ads that came or went are placed anew.
     */
    public void refreshAd() {
        if (mPageLoader != null) {
            mPageLoader.reloadBook(false);
        }
    }

    public void refreshPage() {
        refreshAd();
    }

    public void saveRecord(CollBookBean collBook, boolean refresh) {
        if (mPageLoader != null) {
            mPageLoader.saveReadProgress(collBook, refresh);
        }
    }

    public void setBattery(int level) {
        mBattery = level;
        if (mPageLoader != null) {
            mPageLoader.setBattery(level);
        }
    }

    /**
     * Redraws the footer, which shows the time.
     */
    public void updateTime() {
        if (mPageLoader != null) {
            mPageLoader.refreshCurrentPage();
        }
    }

    /**
     * @return pages turned since the last call
     */
    public int getAndResetPageTurned() {
        int turned = mPageTurned;
        mPageTurned = 0;
        return turned;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even before the loader exists.
        if (mPageLoader == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mDragging = false;
                mLongPressed = false;
                // The listener gets the first say. When it uses the touch, no long press is posted
                // and no drag can start.
                mTouchUsed = mPageChangeListener != null && mPageChangeListener.onTouch();
                if (!mTouchUsed) {
                    // The down event also goes to the loader; its result is ignored here, unlike
                    // on ACTION_UP.
                    mPageLoader.dispatchTouch(getContext(), this, event, 0, true);
                    // A copy is needed because MotionEvent objects are recycled after dispatch,
                    // and the runnable reads this one later.
                    mDownEvent = MotionEvent.obtain(event);
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pages turn along the x axis, in scroll mode along the y axis.
                float moved = getPageMode() == PageMode.SCROLL ? event.getY() - mDownY : event.getX() - mDownX;
                // Passing the slop on either axis marks the touch as moved, at most once per
                // gesture, and cancels the pending long press.
                if (!mMoved && (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                    // A turn starts only if the move along the turning axis itself passed the
                    // slop. A vertical swipe in a horizontal mode sets mMoved but turns nothing.
                    if (!mTouchUsed && !mLongPressed && Math.abs(moved) > mTouchSlop) {
                        // A finger moving left, or up in scroll mode, gives a negative value and
                        // turns to the next page. When there is no page that way, turnPage returns
                        // false and no drag follows.
                        mDragNext = moved < 0;
                        mDragging = turnPage(mDragNext, true);
                    }
                }
                if (mDragging) {
                    // The distance is flipped so that it is positive in the turn's direction.
                    // Example: down at x=500 and now at x=380 gives moved = -120, a next-page
                    // turn, and drag(120).
                    mPageAnim.drag(mDragNext ? -moved : moved);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // A cancelled gesture still completes a drag that has started, rather than leaving
                // it half open.
                if (mDragging) {
                    mPageAnim.finishTurn();
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                // Lifting ends a drag with finishTurn and nothing more, so a drag is never also a
                // tap.
                if (mDragging) {
                    mPageAnim.finishTurn();
                    break;
                }
                if (mTouchUsed || mLongPressed) {
                    break;
                }
                // The loader can take the tap before it is treated as a menu tap or a turn tap.
                if (mPageLoader.dispatchTouch(getContext(), this, event, 0, true)) {
                    break;
                }
                if (mMoved) {
                    // a move across the way pages turn
                    break;
                } else if (isCenter(event.getX(), event.getY())) {
                    if (mPageChangeListener != null) {
                        mPageChangeListener.onCenterClick();
                    }
                } else if (!mPageLoader.consumeClick(true)) {
                    // The right half goes forward and the left half goes back; x exactly at the
                    // middle goes back.
                    turnPage(event.getX() > getWidth() / 2f, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isCenter(float x, float y) {
        // Example on a 1080x1920 view: x strictly between 360 and 720 and y strictly between 640
        // and 1280 counts as the centre.
        return x > getWidth() / 3f && x < getWidth() * 2 / 3f && y > getHeight() / 3f && y < getHeight() * 2 / 3f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPageLoader != null) {
            mPageLoader.release();
        }
    }

    /**
     * Hands the loader's page events to the screen, and adds the chapter change the loader does
     * not report itself.
     */
    private class ListenerForwarder implements PageChangeListener {
        @Override
        public boolean onTouch() {
            return mPageChangeListener != null && mPageChangeListener.onTouch();
        }

        @Override
        public void onCenterClick() {
            if (mPageChangeListener != null) {
                mPageChangeListener.onCenterClick();
            }
        }

        @Override
        public void onChapterChange(int chapter) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onChapterChange(chapter);
            }
        }

        @Override
        public void onNightModeExit() {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNightModeExit();
            }
        }

        @Override
        public void onPageChange(int chapter, int chapterCount) {
            // Each page change is compared with the last chapter seen. Moving from chapter 2 to a
            // page of chapter 3 sends onChapterChange(3) first, then onPageChange(3, ...).
            if (chapter != mLastChapter) {
                mLastChapter = chapter;
                onChapterChange(chapter);
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChange(chapter, chapterCount);
            }
        }

        @Override
        public void onCategoryFinish() {
            if (mPageChangeListener != null) {
                mPageChangeListener.onCategoryFinish();
            }
        }

        @Override
        public void onChapterRestored(int chapter) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onChapterRestored(chapter);
            }
        }

        @Override
        public void onPagesLoaded() {
            if (mPageChangeListener != null) {
                mPageChangeListener.onPagesLoaded();
            }
        }
    }
}
