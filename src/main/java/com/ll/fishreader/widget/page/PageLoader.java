/*
 * Drives paginated reading of one book by keeping the chapter list, the current chapter and page
 * indexes, an LRU cache of paginated chapters and one pending ChapterLoadTask per chapter index.
 * Navigation methods move the indexes and call preparePages, which shows the current chapter from
 * the cache or starts load tasks for it and the chapters next to it. Tasks get this loader as
 * their callback, and onPageLoaded matches them back to a chapter index, caches their pages and,
 * for the current chapter, draws, notifies listeners and saves the reading record. The constructor
 * loads the saved record, setPageMode must create the bitmap cache before start, and
 * updateChapters swaps in the real chapter list and triggers the first full reload. Settings
 * changes update PageConfig and then redraw or reload, and touch, click and long-press events go
 * either to the current page or to the page shown before the last turn.
 */
package com.ll.fishreader.widget.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.ReadRecordManager;
import com.ll.fishreader.model.bean.BookRecordBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.utils.BookUtils;
import com.ll.fishreader.widget.animation.PageAnimation;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements PageLoadCallback so every ChapterLoadTask it creates can report finished pagination
 * through onPageLoaded.
 */
public class PageLoader implements PageLoadCallback {
    private static final String TAG = "PageLoader1";

    // 当前章节列表
    private List<Book> mChapters = new ArrayList<>();
    // 书籍Id
    private String mBookId;
    // 书名
    private String mBookName;
    /**
     * Chosen by setPageMode; SCROLL builds the PageCache with its last argument false, every other
     * mode with true.
     */
    private PageMode mPageMode;
    /**
     * Set once by start(); until then navigation returns false, jumpToPage throws, and most
     * setters do nothing.
     */
    private boolean mStarted = false; // if the reader page has started

    /**
     * Null until setPageMode runs, so setPageMode has to come before start(), resetAndLoad() and
     * any draw. setPageMode releases the old instance before replacing it.
     */
    private PageCache mBitmapCache;

    // 存储阅读记录类
    private BookRecordBean mBookRecord;

    /*****************params**********************/
    private TxtPage mCurPage;
    /**
     * Kept inside the chapter list by clamping wherever it is moved, so getChapterAt and the cache
     * lookups use a valid index.
     */
    private int mCurChapter = 0;
    /**
     * The value -1 means "last page of this chapter once its pages are known"; preparePages and
     * onPageLoaded turn it into size - 1.
     */
    private int mCurPageIndex = 0;
    //需要恢复的章节位置
    private int mSavedChapter = 0;
    //需要恢复的章节内位置
    private int mSavedPosition = 0;
    // 需要恢复的段落在章页面位置索引
    private int mSavedPage = 0;

    /**
     * Becomes true on the first non-empty updateChapters call; jumps, chapter changes, reloads and
     * redraws are skipped until then.
     */
    private boolean mChapterReady = false; // notify updateChapters() called
    /**
     * Set when the current chapter first loads successfully; later updateChapters calls then only
     * swap the list and do not reload.
     */
    private boolean mNeedRefresh = false;
    //需要恢复
    private boolean mNeedRestore = false;

    /*****************view**********************/
    //返回上一章，上一页都需要回顾的值
    private int lastPageIndex;
    /**
     * Together with lastPageIndex, holds the position before the most recent prevPage/nextPage
     * turn. revertToLastPosition and the isNow == false event dispatchers read it, and
     * resetPageIndexes sets both back to 0.
     */
    private int lastChapterIndex;
    // 记录上一次翻页的方向状态(0表示没有发生过操作)
    private int mLastDirection = 0;
    //是否在当前章起始页
    private boolean mAtChapterStart = false;
    //记录当前的缓存
    private PageAnimation.BitmapBuffer mCurAnim;
    /**
     * Together with mCurAnim, holds the buffers of the most recent drawCurrentPage call so later
     * redraws reuse them. Both stay null until the first draw, which always uses the view's
     * bitmaps.
     */
    private PageAnimation.BitmapBuffer mNextAnim;

    // 正在加载的章节任务
    private Map<Integer, ChapterLoadTask> mLoadingTasks;
    // 预加载的解析器
    private HashMap<Integer, TextSizeChangedBookParser> mPreloads;
    // 章节页面的缓存
    private LruCache<Integer, List<TxtPage>> mPageCache;

    /**
     * Android's LruCache counts each entry as 1 unless sizeOf is overridden, so at most ten
     * paginated chapters stay in mPageCache.
     */
    private static final int CACHE_SIZE = 10;

    // 加载解析章节相关
    private PageParser mPageFactory;
    // 绘制页面视图
    private PageView mPageView;
    private PageConfig mPageConfig;

    // 状态:没有发生过任何操作,向前翻页,向后翻页
    private static final int STATE_IDLE = 0;
    /**
     * prevPage records STATE_FORWARD and nextPage records STATE_BACKWARD; revertToLastPosition
     * only checks that the value is not STATE_IDLE.
     */
    private static final int STATE_FORWARD = STATE_IDLE + 1;
    private static final int STATE_BACKWARD = STATE_IDLE + 2;

    // 向调用页面提供接口
    private PageView.PageChangeListener mPageChangeListener;
    /**
     * May be null; every call site checks before calling it.
     */
    private PageView.ChapterEndListener mChapterEndListener;


    /**
     * Builds the PageConfig from the screen size and settings, creates the default parser and
     * empty caches, and reads the saved reading record. It creates no bitmap cache, so setPageMode
     * must follow before start().
     */
    PageLoader(@NonNull String bookId,
               @NonNull PageView pageView,
               int screenWidth,
               int screenHeight,
               PageStyle pageStyle,
               boolean isNightMode,
               int pagePadding,
               int textSize,
               PageView.PageChangeListener pageChangeListener,
               PageView.ChapterEndListener chapterEndListener) {
        // init params from setttings.
        mBookId = bookId;
        mPageConfig = new PageConfig(screenWidth, screenHeight);
        mPageConfig.setPagePadding(pagePadding);
        mPageConfig.setPageStyle(pageStyle);
        mPageConfig.setNightMode(isNightMode);
        mPageConfig.setTextSize(textSize);
        // Registers this loader as PageConfig's load callback, so the config can call back into
        // onPageLoaded.
        mPageConfig.setPageLoadCallback(this);

        // The template manager is handed the same PageConfig object that setPageMode, setNightMode
        // and setPageStyle later report through onConfigChanged.
        PageTemplateManager.getInstance().register(mPageConfig); // 页面绘制管理器
        // Default parser for every chapter; a chapter only gets a different parser when mPreloads
        // holds one for it.
        mPageFactory = new TemplateBookParser(mPageConfig.getWidth(), mPageConfig.getHeight(), mPageConfig, this);

        mLoadingTasks = new HashMap<>();
        mPreloads = new HashMap<>();
        mPageCache = new LruCache<>(CACHE_SIZE);
        mPageView = pageView;
        mPageChangeListener = pageChangeListener;
        mChapterEndListener = chapterEndListener;

        // Must run here because it sets mCurChapter and the saved restore point that start() and
        // resetAndLoad() depend on.
        loadBookRecord();
    }

    /**
     * 重置章节列表并加载阅读记录所在的章节
     */
    void resetAndLoad() {
        // Builds a placeholder list so the recorded chapter index is valid before the real list
        // arrives. For example, record chapter 3 gives three blank entries plus the placeholder at
        // index 3. mBitmapCache must already exist, so setPageMode has to run first.
        mChapters.clear();
        // Clears the bitmap cache left over from an earlier load; this is where a null
        // mBitmapCache would fail.
        mBitmapCache.reset(); // clear margins 重置
        mCurPage = new TxtPage();
        // Status 1 is the same value preparePages gives a page whose chapter is still loading.
        mCurPage.status = 1;
        Book loadingChapter = new Book();
        loadingChapter.setBookId(mBookId); // 生成临时数据
        loadingChapter.setTitle(mBookRecord.getChapterTitle() == null ? "" : mBookRecord.getChapterTitle());
        loadingChapter.setLink(mBookRecord.getChapterLink());
        loadingChapter.setBookSource(mBookRecord.getBookSource());
        // Filler entries are blank Book objects. They are only replaced when updateChapters
        // supplies the real list.
        for (int i = 0; i < mBookRecord.getChapter(); i++) {
            mChapters.add(new Book());
        }
        mChapters.add(loadingChapter);
        // Draws into the view's own bitmaps, so later redraws can reuse them as mCurAnim and
        // mNextAnim.
        drawCurrentPage(mPageView.getNextBitmap(), mPageView.getBgBitmap(), false);

        // 加载阅读记录所在的章节
        ChapterLoadTask chapterLoadTask = new ChapterLoadTask(loadingChapter, mBookName, this, mPageFactory);
        // Stored under the record's chapter index, which matches mCurChapter unless the record
        // holds a negative chapter. This lets onPageLoaded map the task back and keeps
        // preparePages from requesting the same chapter again.
        mLoadingTasks.put(mBookRecord.getChapter(), chapterLoadTask);

        chapterLoadTask.load(true, false);
    }

    /**
     * 章节数目更新
     */
    void updateChapters(@NonNull List<Book> chapters, String bookName, @Nullable String bookFilePath) {
        // An empty list is ignored, which keeps the placeholder list from resetAndLoad in place.
        if (chapters.size() == 0) {
            return;
        }
        // Remembers whether this is a repeat call, taken before mChapterReady is forced to true.
        boolean isAbleRefresh = mChapterReady;
        mChapterReady = true; // isChapterReady()
        mChapters = chapters;
        mBookName = bookName;
        // The recorded chapter can be beyond the new list; for example, chapter 12 with 10
        // chapters becomes 9.
        if (mCurChapter >= mChapters.size()) {
            mCurChapter = mChapters.size() - 1;
        } else if (mCurChapter < 0) {
            mCurChapter = 0;
        }

        // 在刚开始打开数据时，需要一系列实例化
        if (!mNeedRefresh && !isAbleRefresh) {
            // Only on the first call, and only before the current chapter has loaded, does the
            // book get a full reload: cached pages are dropped, the position is saved for restore,
            // and the chapters are requested again.
            reloadBook(false);
        }
    }

    /**
     * Replaces the bitmap cache with one built for the new mode; it does not redraw or reload by
     * itself, so setPageSize calls reloadBook after it.
     */
    void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        if (mBitmapCache != null) {
            mBitmapCache.release();
        }
        mBitmapCache = null;
        System.gc();;
        if (mPageMode == PageMode.SCROLL) {
            mBitmapCache = new PageCache(mPageCache, mPageConfig,false);
        } else {
            mBitmapCache = new PageCache(mPageCache, mPageConfig,true);
        }
        PageTemplateManager.getInstance().onConfigChanged(mPageConfig);
    }

    int getCurChapterIndex() {
        return mCurChapter;
    }

    String getChapterTitle() {
        if (getChapterAt(mCurChapter) == null) {
            return "";
        } else {
            return getChapterAt(mCurChapter).getTitle();
        }
    }

    String getChapterLabel() {
        if (getChapterAt(mCurChapter) == null) {
            return "";
        } else {
            return getChapterAt(mCurChapter).getLabel();
        }
    }

    String getBookName() {
        return mBookName;
    }

    public PageMode getPageMode() {
        return mPageMode;
    }

    private boolean isChapterReady() {
        return mChapterReady;
    }

    /**
     * 加载阅读记录
     */
    private void loadBookRecord() {
        // 获取该书的阅读记录
        mBookRecord = BookShelfManager.getInstance().getBookRecord(mBookId);

        // 如果记录找不到使用默认的
        if (mBookRecord == null) {
            mBookRecord = new BookRecordBean();
        }
        mCurChapter = mBookRecord.getChapter() >= 0 ? mBookRecord.getChapter() : 0;
        // if userdata contains saving-point then prepare restore
        mSavedChapter = mCurChapter;
        // Page index in the saved chapter; used as the fallback when no page matches the saved
        // text position.
        mSavedPage = mBookRecord.getPagePos();
        mSavedPosition = mBookRecord.getTextPosition();
        mBookName = mBookRecord.getBookName();
    }

    /**
     * Only the first call has an effect. It marks the saved position for restore and starts
     * loading the recorded chapter.
     */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            mNeedRestore = true;
            resetAndLoad();
        }
    }

    /**
     * 恢复正在阅读的保存的章节内位置
     */
    private void restoreSavedPage() {
        // Runs at most once per request, since the flag is cleared first, and only when the
        // current chapter is still the saved one.
        if (mNeedRestore) {
            mNeedRestore = false;
            // 只有在该章节才需要恢复
            if (mSavedChapter == mCurChapter) {
                int tempPage = mSavedPage;
                List<TxtPage> pages = mPageCache.get(mCurChapter);
                if (pages != null) {
                    // Scans pages in order and takes the first whose start textPosition is at
                    // least the saved one; for pages starting at 0, 800 and 1600, a saved 800
                    // gives page 1. When the chapter has a preload parser, a page with preloadMark
                    // wins first and has its mark cleared.
                    for (TxtPage page : pages) {
                        if (mPreloads.get(mCurChapter) != null && page.preloadMark) {
                            page.preloadMark = false; //reset
                            tempPage = page.position;
                            break;
                        }
                        // 当页面的起始位置到达记录位置时
                        if (page.textPosition >= mSavedPosition) {
                            tempPage = page.position;
                            break;
                        }
                    }
                }
                // Clamps to the last page; for example, a saved page 7 in a 5-page chapter gives
                // index 4.
                mCurPageIndex = tempPage >= mPageCache.get(mCurChapter).size() ? mPageCache.get(mCurChapter).size() - 1 : tempPage;
                if (mPageChangeListener != null) {
                    mPageChangeListener.onChapterRestored(mCurChapter);
                }
            }
        }
    }

    /**
     * After this, mLastDirection is STATE_IDLE, so revertToLastPosition has nothing to return to.
     */
    private void resetPageIndexes() {
        lastPageIndex = 0;
        lastChapterIndex = 0;
        mLastDirection = 0;
    }

    @Nullable
    public TxtPage getCurPage() {
        return mCurPage;
    }

    /**
     * @return false means failure
     */
    boolean prevPage() {
        if (!mStarted) return false;
        // Pages are not ready yet, so only a load is requested and the turn fails without moving.
        if (mPageCache.get(mCurChapter) == null) {
            preparePages(false); // prev pages
            resetPageIndexes();
            return false;
        }
        int lastPagePos = mCurPageIndex;
        int lastChapterPos = mCurChapter;
        boolean shouldPreparePages = false;
        boolean shouldRecycle = false;
        int recycleChapter = -1;

        // On the first page, moves to the previous chapter with index -1 so its last page is
        // chosen once its pages are available.
        if (mCurPageIndex - 1 < 0) { //已经是本章第一页, 需要切换到上一章
            mCurChapter--; // 切换到上一章
            // Already at chapter 0, page 0: the chapter index is restored and the turn fails.
            if (mCurChapter < 0) {
                mCurChapter = 0;
                resetPageIndexes();
                return false; //前无章节, 即当前为第一页
            }
            mCurPageIndex = -1;
            shouldPreparePages = true;
        } else {
            mCurPageIndex--;
            //处理已经读到第一页的情况
            if (mCurPageIndex == 0) {
                boolean hasPreload = consumePreload();
                if (hasPreload) {
                    recycleChapter = mCurChapter;
                    shouldRecycle = true;
                }
                // nextPage checks this flag so that leaving the start page invalidates the next
                // page's bitmap.
                mAtChapterStart = true;
            }
            shouldPreparePages = true;
        }

        if (shouldPreparePages) {
            // The recycled chapter is left out of cache reuse, so preparePages starts a fresh load
            // task for it unless one is pending.
            preparePages(true, recycleChapter); // prev
        }

        // Recycling happens after preparePages, so the old pages are dropped only after the new
        // load is requested.
        if (shouldRecycle) {
            recyclePage(recycleChapter);
        }

        //记录翻页前的位置
        mLastDirection = STATE_FORWARD;
        lastPageIndex = lastPagePos;
        lastChapterIndex = lastChapterPos;

        return true;
    }

    boolean nextPage() {
        if (!mStarted) {
            return false;
        }
        // Same precondition as prevPage: without paginated pages for the current chapter, only a
        // load is requested.
        List<TxtPage> pageList = mPageCache.get(mCurChapter);
        if (pageList == null) {
            preparePages(false); // next pages
            resetPageIndexes();
            return false;
        }
        //正常翻阅下一页
        int lastPagePos = mCurPageIndex;
        int lastChapterPos = mCurChapter;
        boolean shouldPreparePages = false;
        boolean shouldRecycle = false;
        int recycleChapter = -1;


        // Past the last page, moves to page 0 of the next chapter. Past the last chapter, the
        // index is clamped back and ChapterEndListener is called, but only once the real chapter
        // list has arrived.
        if (mCurPageIndex + 1 >= pageList.size()) {    //当前页面超过页数限制时进行章节切换
            mCurChapter++;
            if (mCurChapter >= mChapters.size()) {
                mCurChapter = mChapters.size() - 1;
                resetPageIndexes();
                // 通知已读到最后一章
                if (mChapterEndListener != null && mChapterReady) {
                    mChapterEndListener.onChapterEnd();
                }
                return false; //阅读结束, 已经是最后一章了,
            }
            // mCurChapter has already moved, so the preload of the new chapter is the one used up
            // and recycled.
            boolean hasPreload = consumePreload();
            if (hasPreload) {
                recycleChapter = mCurChapter;
                shouldRecycle = true;
            }
            mCurPageIndex = 0; // 下一章的起始页
            shouldPreparePages = true;
        } else {
            mCurPageIndex++;
            //从章节起始页翻到下一页时
            if (mAtChapterStart) {
                mAtChapterStart = false;
                mBitmapCache.invalidatePage(mCurChapter, mCurPageIndex);
            }
            shouldPreparePages = true;
        }

        if (shouldPreparePages) {
            preparePages(true, recycleChapter); // next page
        }

        if (shouldRecycle) {
            recyclePage(recycleChapter);
        }

        // Recorded only on a successful turn; the failing branches above reset the revert state
        // instead.
        mLastDirection = STATE_BACKWARD;
        lastPageIndex = lastPagePos;
        lastChapterIndex = lastChapterPos;
        return true;
    }

    /**
     * @param pos: 要修改的页面索引
     */
    void jumpToPage(int pos) {
        // Revert state is cleared first, even when the method then throws because start() has not
        // been called.
        resetPageIndexes();
        if (!mStarted) {
            throw new IllegalStateException("must call start first!!!");
        }
        if (!isChapterReady()) return; // 如果为还准备好章节
        List<TxtPage> pageList = mPageCache.get(mCurChapter);
        // Without pages, only a load is requested and pos is not stored.
        if (pageList == null) {
            preparePages(false); // jump page
            return;
        }

        mCurPageIndex = pos;
        // Clamps into the chapter; for example, pos 20 in a 12-page chapter gives 11, and -3 gives
        // 0.
        if (mCurPageIndex >= pageList.size()) {
            mCurPageIndex = pageList.size() - 1;
        } else if (mCurPageIndex < 0) {
            mCurPageIndex = 0;
        }
        boolean shouldRecycle = false;
        int recyleIndex = -1;
        // Jumping to page 0 uses up and recycles the chapter's preload, as prevPage does.
        if (mCurPageIndex == 0) {
            boolean hasPreload = consumePreload();
            if (hasPreload) {
                recyleIndex = mCurChapter;
                shouldRecycle = true;
            }
            mAtChapterStart = true;
        }
        preparePages(true, recyleIndex); // jump page
        if (shouldRecycle) recyclePage(recyleIndex);
    }

    //加载上一章
    boolean prevChapter() {
        // Always lands on page 0 of the previous chapter; at chapter 0 the index stays 0 and false
        // is returned.
        resetPageIndexes();
        if (!mStarted) return false;
        if (!isChapterReady()) return false; // 如果为还准备好章节
        boolean shouldRecycle = false;
        int recycleChapter = -1;
        mCurChapter--;
        if (mCurChapter < 0) {
            mCurChapter = 0;  // 已经是第一章
            return false;
        } else {
            mCurPageIndex = 0;
            boolean hasPreload = consumePreload();
            if (hasPreload) {
                recycleChapter = mCurChapter;
                shouldRecycle = true;
            }
            preparePages(true, recycleChapter); // prev
            if (shouldRecycle) {
                recyclePage(recycleChapter);
            }
        }
        return true;
    }

    //加载下一章
    boolean nextChapter() {
        // Always lands on page 0 of the next chapter; at the last chapter ChapterEndListener is
        // called and false is returned.
        resetPageIndexes();
        if (!mStarted) return false;
        if (!isChapterReady()) return false;
        int recycleChapter = -1;
        boolean shouldRecycle = false;

        mCurChapter++;
        if (mCurChapter >= mChapters.size()) {
            mCurChapter = mChapters.size() - 1;
            if (mChapterEndListener != null) {
                mChapterEndListener.onChapterEnd();
            }
            return false;
        } else {
            mCurPageIndex = 0;
            boolean hasPreload = consumePreload();
            if (hasPreload) {
                recycleChapter = mCurChapter;
                shouldRecycle = true;
            }
            preparePages(true, recycleChapter); // next
            if (shouldRecycle) {
                recyclePage(recycleChapter);
            }
        }
        return true;
    }

    /**
     * Clamps pos into the chapter list, for example 50 with 30 chapters gives 29, and shows page 0
     * of that chapter.
     */
    void jumpToChapter(int pos) {
        if (!isChapterReady()) return;
        resetPageIndexes();
        if (!mStarted) return;
        int recyclePos = -1;
        boolean shouldRecycle = false;
        mCurChapter = pos;
        if (mCurChapter >= mChapters.size()) {
            mCurChapter = mChapters.size() - 1;
        } else if (mCurChapter < 0) {
            mCurChapter = 0;
        }
        boolean hasPreload = consumePreload();
        if (hasPreload) {
            recyclePos = mCurChapter;
            shouldRecycle = true;
        }
        mCurPageIndex = 0;
        preparePages(true, recyclePos); // jump chapter
        if (shouldRecycle) {
            recyclePage(recyclePos);
        }
    }

    /**
     * Goes back to the position before the last turn, but only if that chapter's pages are still
     * cached. It sets mCurPage without redrawing. Revert state is cleared either way, so a second
     * call does nothing.
     */
    void revertToLastPosition() {
        if (!isChapterReady()) return;
        if (!mStarted) return;
        if (mLastDirection == STATE_IDLE) return;
        List<TxtPage> lastPageList = mPageCache.get(lastChapterIndex);
        if (lastPageList != null && lastPageList.size() != 0) {
            mCurChapter = lastChapterIndex;
            // The cached chapter may have been repaginated; for example, lastPageIndex 15 with 10
            // pages becomes 9.
            if (lastPageIndex >= lastPageList.size()) {
                lastPageIndex = lastPageList.size() - 1;
            } else if (lastPageIndex < 0) {
                lastPageIndex = 0;
            }
            mCurPageIndex = lastPageIndex;
            mCurPage = lastPageList.get(mCurPageIndex);
        }
        resetPageIndexes();
    }

    /**
     * 准备当前章节及前后章节的页面
     *
     * @param isReDivide  是强制使用新位图还是缓存的位图
     * @param isRedraw    传给章节加载任务的重绘标志
     * @param recycleChapter 需要回收的章节, 不使用其缓存
     */
    private void preparePages(boolean isReDivide, boolean isRedraw, int recycleChapter) {
        // Window of one chapter on each side, clamped to the list; for example, mCurChapter 0 of 5
        // gives 0..1, and 4 gives 3..4.
        final int preLoadPages = 1;
        int startPos = (mCurChapter - preLoadPages >= 0) ? (mCurChapter - preLoadPages) : 0;
        int endPos = (mCurChapter + preLoadPages < mChapters.size()) ? (mCurChapter + preLoadPages) : (mChapters.size() - 1);

        for (int i = startPos; i <= endPos; i++) {
            // A cached chapter is reused unless it is the one being recycled. Cached neighbours
            // need no work; only the current chapter is drawn.
            if (mPageCache.get(i) != null && (recycleChapter == -1 || i != recycleChapter)) {
                //已缓存
                if (i == mCurChapter) {
                    // update end position when load at beginning of currentPage with intent of Prev
                    if (mCurPageIndex == -1) {
                        // Resolves the -1 set by prevPage to the chapter's last page.
                        mCurPageIndex = mPageCache.get(i).size() - 1;
                    }
                    mCurPage = mPageCache.get(i).get(mCurPageIndex);
                    // isReDivide false draws into the buffers from the last draw; true draws into
                    // the view's bitmaps.
                    if(!isReDivide)
                        this.drawCurrentPage(mCurAnim, mNextAnim, false);
                    else
                        drawCurrentPage(mPageView.getNextBitmap(), mPageView.getBgBitmap(), false);
                    if (mPageChangeListener != null) {
                        mPageChangeListener.onPageChange(mCurChapter, mChapters.size());
                    }
                    //保存记录
                    ReadRecordManager.getInstance().saveRecord(getChapterAt(mCurChapter), mCurChapter, mCurPage);
                    mCurPage.onShown();
                }
            } else { // 未加载
                if (i == mCurChapter) {
                    // An uncached current chapter shows a status-1 placeholder page, but it is
                    // drawn only when isReDivide is true.
                    mCurPage = new TxtPage(); // 为当前页面准备画面
                    mCurPage.status = 1;
                    if(isReDivide)
                        drawCurrentPage(mPageView.getNextBitmap(), mPageView.getBgBitmap(), false);
                }

                // 如果该章节不在加载中
                if (!isChapterLoaded(i)) {
                    // 如果该章节有预加载的解析器，则使用它
                    TextSizeChangedBookParser preloadFactory = mPreloads.get(mCurChapter);
                    ChapterLoadTask chapterLoadTask;
                    if (preloadFactory != null && i == mCurChapter) {
                        // use preload result
                        chapterLoadTask = new ChapterLoadTask(getChapterAt(i), mBookName, this, preloadFactory);
                    } else {
                        chapterLoadTask = new ChapterLoadTask(getChapterAt(i), mBookName, this, mPageFactory);
                    }
                    // Registered before load() so that onPageLoaded can find the chapter index for
                    // this task.
                    mLoadingTasks.put(i, chapterLoadTask);
                    chapterLoadTask.load(false, isRedraw);
                }
            }
        }
    }

    /**
     * Convenience overload that recycles nothing.
     */
    private void preparePages(boolean isReDivide, boolean isReDraw) {
        preparePages(isReDivide, isReDraw, -1);
    }

    /**
     * isRedraw 默认为 false
     * @param isReDivide 是强制使用新位图还是缓存的位图
     * @param recycleChapter  需要回收的章节
     */
    private void preparePages(boolean isReDivide, int recycleChapter) {
        preparePages(isReDivide, false, recycleChapter);
    }

    /**
     * isRedraw 默认为 false, 不回收章节
     */
    private void preparePages(boolean isRedraw) {
        preparePages(isRedraw, false, -1);
    }

    /**
     * True while a task for pos is pending; entries are removed in onPageLoaded and by clearCache.
     */
    private boolean isChapterLoaded(int pos) {
        return mLoadingTasks.get(pos) != null;
    }

    /**
     * Stores the size once started even if chapters are not ready; the redraw uses the update path
     * that draws through PageConfig rather than cached bitmaps.
     */
    void setTextSize(int size) {
        if (!mStarted) return;
        mPageConfig.setTextSize(size);
        if (!isChapterReady()) return;
        drawCurrentPage(mCurAnim, mNextAnim, true);
    }

    /**
     * The level is stored immediately; refreshCurrentPage draws only after start and once chapters
     * are ready.
     */
    void setBattery(int level) {
        mPageConfig.setBattery(level);
        refreshCurrentPage();
    }

    void refreshCurrentPage() {
        if (!mStarted) return;
        if (!isChapterReady()) return;
        drawCurrentPage(mCurAnim, mNextAnim, true);
    }

    //绘制当前页
    private void drawCurrentPage(PageAnimation.BitmapBuffer curAnim, PageAnimation.BitmapBuffer nextAnim, boolean isUpdate) {
        mCurPage.setTitle(getChapterAt(mCurChapter).getTitle());
        // 页面已加载完成时从缓存取位图
        if (mCurPage.status == 2 && !isUpdate) {
            Pair<Bitmap, Bitmap> bitmaps = mBitmapCache.getPageBitmaps(mCurChapter, mCurPageIndex, true, null, null); // draw current page
            // The pair's second bitmap goes to the current buffer and its first to the next
            // buffer; drawPage below receives them in the matching order.
            curAnim.setBitmap(bitmaps.second);
            nextAnim.setBitmap(bitmaps.first);
        } else {
            mPageConfig.drawPage(mCurPage, nextAnim.getBitmap(), curAnim.getBitmap(), isUpdate); // draw current page
        }
        if (mCurPage != null && mCurPage.pageAd != null && mCurPage.pageAd.adTemplate != null && !isUpdate) {
            mCurPage.pageAd.adTemplate.attach(mPageView);
        }

        //存当前绘制的背景，方便以后取用
        mCurAnim = curAnim;
        mNextAnim = nextAnim;
        mPageView.invalidate();
    }

    /**
     * Callback for a finished ChapterLoadTask. It caches the task's pages, and if the task belongs
     * to the current chapter, it restores or draws the page and saves the record, or shows an
     * empty or error page.
     */
    @Override
    public void onPageLoaded(ChapterLoadTask task) {
        // If the current chapter has a preload parser, its cache is handed to mPageFactory through
        // takeCacheFrom.
        TextSizeChangedBookParser factory = mPreloads.get(mCurChapter);
        if (factory != null) {
            mPageFactory.takeCacheFrom(factory);
        }
        int index = -1;
        // The map is keyed by chapter, so the task is found by identity. A task removed by
        // clearCache is not found and its result is ignored.
        Iterator<Map.Entry<Integer, ChapterLoadTask>> iterator = mLoadingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ChapterLoadTask> entry = iterator.next();
            if (entry.getValue() == task) {
                index = entry.getKey(); //装载Page的index
                break;
            }
        }
        if (index != -1) {
            mLoadingTasks.remove(index);
            // An empty or null page list is not cached, so preparePages will request that chapter
            // again.
            if (task.getPages() != null && task.getPages().size() > 0) {
                mPageCache.put(index, task.getPages());          //传入装载Page的index, 和Page list;
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPagesLoaded();
                }
                // Status 2 is what drawCurrentPage checks before taking bitmaps from mBitmapCache;
                // every page also learns the chapter's page count.
                for (TxtPage txtPage : mPageCache.get(index)) {
                    txtPage.setStatus(2);
                    txtPage.setPageCount(mPageCache.get(index).size());
                }
            }
            //如果加载的正是当前的章节
            if (index == mCurChapter) {
                if (task.getStatus() == LoadRequest.STATE_LOADED) {
                    mNeedRefresh = true;
                    // Restoring runs before the index check below, so a saved position wins over
                    // the navigation index.
                    restoreSavedPage(); // 当前页已经加载完成，并且存在Task请求恢复，则根据之前的记录恢复当前的阅读进度
                    // success, 更换加载完成的章节
                    if (mCurPageIndex >= mPageCache.get(mCurChapter).size() || mCurPageIndex == -1) {
                        mCurPageIndex = mPageCache.get(mCurChapter).size() - 1;
                    }
                    mCurPage = mPageCache.get(mCurChapter).get(mCurPageIndex);
                    drawCurrentPage(mCurAnim, mNextAnim, false);
                    if (mPageChangeListener != null) {
                        mPageChangeListener.onPageChange(mCurChapter, mChapters.size());
                    }
                    //保存记录
                    ReadRecordManager.getInstance().saveRecord(getChapterAt(mCurChapter), mCurChapter, mCurPage);
                    mCurPage.onShown();

                } else if (task.getStatus() == LoadRequest.STATE_EMPTY) {
                    // Status 4 follows STATE_EMPTY and status 3 below follows STATE_ERROR; both
                    // replace the current page with a fresh one.
                    mCurPage = new TxtPage();
                    mCurPage.status = 4;
                    drawCurrentPage(mCurAnim, mNextAnim,false);
                } else if (task.getStatus() == LoadRequest.STATE_ERROR) {
                    mCurPage = new TxtPage();
                    mCurPage.status = 3;
                    drawCurrentPage(mCurAnim, mNextAnim,false);
                }
            }
        }
    }

    /**
     * 强制刷新多个章节的所有页面
     * @param isReDivide  是强制使用新位图还是缓存的位图
     * @param isReDraw    传给章节加载任务的重绘标志
     */
    private void reloadChapters(boolean isReDivide, boolean isReDraw) {
        if (!isChapterReady()) return;
        resetPageIndexes();
        if (!mStarted) return;
        mBitmapCache.reset(); // reset cache margins
        List<TxtPage> pageList = mPageCache.get(mCurChapter);
        if (pageList != null) {
            mSavedChapter = mCurChapter;
            mSavedPage = mCurPageIndex;
            // The text position, rather than the page index, still finds the same text after the
            // chapter is paginated again with new settings.
            mSavedPosition = pageList.get(mSavedPage).textPosition;
            mNeedRestore = true;
        }
        clearCache();
        preparePages(isReDivide, isReDraw); // update font-size/font-style, etc.
    }

    /**
     * Full reload without the redraw flag.
     */
    void reloadBook(boolean isReDivide) {
        reloadChapters(isReDivide, false);
    }

    //清空页面缓存并取消正在加载的任务
    private void clearCache() {
        mPageCache.evictAll();
        for (ChapterLoadTask loadingTask : mLoadingTasks.values()) {
            loadingTask.cancel();
        }
        mLoadingTasks.clear();
    }

    /**
     * Order matters: the config size comes first so the new PageCache and the parser see it, and
     * the reload then paginates at the new size.
     */
    void setPageSize(int w, int h, PageMode pageMode) {
        mPageConfig.setSize(w, h);
        setPageMode(pageMode);
        mPageFactory.setSize(mPageConfig.getWidth(), mPageConfig.getHeight());
        reloadBook(false);
    }

    /**
     * Before the real chapter list arrives, the placeholder load is restarted; afterwards every
     * chapter is reloaded with the redraw flag.
     */
    void setNightMode(boolean isNightMode) {
        if (!mStarted) return;
        mPageConfig.setNightMode(isNightMode);
        PageTemplateManager.getInstance().onConfigChanged(mPageConfig);
        if (!isChapterReady()) {
            resetAndLoad();
            // 或者数据还没准备好
        } else if (mStarted) {
            reloadChapters(false, true);
        }
    }

    /**
     * Choosing a style always turns night mode off before reloading, in the same way as
     * setNightMode.
     */
    void setPageStyle(PageStyle pageStyle) {
        if (!mStarted) return;
        mPageConfig.setPageStyle(pageStyle);
        mPageConfig.setNightMode(false);
        PageTemplateManager.getInstance().onConfigChanged(mPageConfig);
        if (!isChapterReady()) {
            resetAndLoad();
            // 或者数据还没准备好
        } else if (mStarted) {
            reloadChapters(false, true);
        }
    }

    /**
     * Returns whether the padding was taken; PageConfig gets the new padding only then, after the
     * reload has been started. If the current chapter is already paginated past page 0, a preload
     * parser is built from its pages and current index, replacing all others. Without an existing
     * preload, it reloads without restoring the position. Otherwise nothing changes and false is
     * returned.
     */
    public boolean setPagePadding(int padding) {
        boolean flag = false;
        if (mStarted) {
            List<TxtPage> pageList = mPageCache.get(mCurChapter);
            // 当前章节已分页且不在首页时, 为当前章节生成预加载的解析器
            if (pageList != null && mCurPageIndex > 0) {
                mPreloads.clear();
                TextSizeChangedBookParser preloadFactory = new TextSizeChangedBookParser(pageList, mCurPageIndex, mPageConfig.getWidth(), mPageConfig.getHeight(), mPageConfig);
                mPreloads.put(mCurChapter, preloadFactory);
                flag = true;
                if (!isChapterReady()) {
                    resetAndLoad();
                } else {
                    reloadBook(false);
                }
            } else if (!mPreloads.containsKey(mCurChapter)) {
                if (!isChapterReady()) {
                    resetAndLoad();
                } else {
                    reloadBook(false);
                }
                mNeedRestore = false;
                flag = true;
            }
        }
        if (flag) mPageConfig.setPagePadding(padding);
        return flag;
    }

    /**
     * 消耗掉该章节的预加载
     *
     * @return true: 消耗成功!    false: 没有该预加载内容
     */
    private boolean consumePreload() {
        if (mPreloads.containsKey(mCurChapter)) {
            mPreloads.remove(mCurChapter);
            return true;
        }
        return false;
    }

    /**
     * 回收某章节的缓存页面
     *
     * @param recycleChapter: 需要回收的章节, -1 表示不回收
     */
    private void recyclePage(int recycleChapter) {
        if (recycleChapter == -1) {
            return;
        }
        mBitmapCache.invalidatePage(recycleChapter, 0);
        mBitmapCache.invalidatePage(recycleChapter, 2);
        mPageCache.remove(recycleChapter);
    }

    public int getPageCount() {
        return mPageConfig.getPageCount();
    }


    /*******************************公共方法*********************************************/

    /**
     * 将阅读记录保存到PageLoader，和存入数据库书集处
     */
    public void saveReadProgress(CollBookBean collBook,boolean refresh) {
        // 判断章节数是否大于0
        if (mChapters.isEmpty()) {
            return;
        }
        mBookRecord.setBookId(mBookId);
        mBookRecord.setChapter(mCurChapter);
        boolean outChapter = false;
        boolean outPage = false;
        // 当前是否为最后一章
        if (mChapters.size() - 1 == mCurChapter) {
            outChapter = true;
        }

        int pagePos ;

        if (mCurPage != null) {
            pagePos = mCurPage.position; // 记录该章节的页面位置
            // The book counts as finished only on the last page of the last chapter; for example,
            // position 19 of a 20-page final chapter.
            if (outChapter && mPageCache.get(mCurChapter) != null) {
                if (mPageCache.get(mCurChapter).size() - 1 == mCurPage.position) { // 是否为最后一页
                    outPage = true;
                }
            }
            mBookRecord.setTextPosition(mCurPage.textPosition); // 记录页面的起始位置
        }else{
            // Without a current page, the page position is stored as 0 and the text position keeps
            // its previous value.
            pagePos = 0;
        }
        // 存储当前的所有读取进度
        mBookRecord.setPagePos(pagePos);
        if (mCurPage != null) {
            mBookRecord.setChapterTitle(mCurPage.title);
        }
        mBookRecord.setBookName(mBookName);
        mBookRecord.setChapterLink(getChapterAt(mCurChapter).getLink());
        mBookRecord.setBookSource(getChapterAt(mCurChapter).getBookSource());
        //判断如果阅读到最后一章最后一页，将这本书标记为已读。
        if (outPage) {
            mBookRecord.setFinished(1);
        } else if (outChapter && mCurPage == null){
            mBookRecord.setFinished(1);
        }else {
            mBookRecord.setFinished(0);

        }
        mBookRecord.setSaveState(1);
        //保存记录
        BookShelfManager.getInstance().saveBookRecord(mBookRecord);

        // 对于书籍数据进行同步化
        if (collBook != null) {
            collBook.setHasUpdate(false);
            // Local time formatted with the literal T between date and time.
            collBook.setLastRead(BookUtils.formatTime(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss"));
            CollBookBean cacheBook = BookShelfManager.getInstance().getCollBook(collBook.getId());
            if(cacheBook!= null){
                // A refresh flag already stored for this book stays set, because it is ORed with
                // the argument.
                refresh = refresh | cacheBook.isNeedRefresh();
            }
            if(refresh)
                collBook.setNeedRefresh(true);
            else{
                collBook.setNeedRefresh(false);
            }
            BookShelfManager.getInstance().saveCollBook(collBook);
        }
    }

    /**
     * Releases bitmaps and cancels pending loads; mBitmapCache keeps its reference, so setPageMode
     * is needed before further drawing.
     */
    public void release() {
        if (mBitmapCache != null) {
            mBitmapCache.release();
        }
        clearCache();
    }

    /**
     * isNow true sends the event to the current page's ad template; false sends it to the page
     * before the last turn, with its index first clamped to that chapter's page count. Returns
     * false when the chosen page has no ad template.
     */
    public boolean dispatchTouch(Context context, View view, MotionEvent event, float offsetY, boolean isNow) {
        if (isNow && mCurPage != null && mCurPage.pageAd != null && mCurPage.pageAd.adTemplate != null) {
            return mCurPage.pageAd.adTemplate.onTouch(context, view, event, offsetY);
        } else if(!isNow){
            // Clamping writes back into lastPageIndex, so later calls use the clamped value.
            if(mPageCache.get(lastChapterIndex) != null && lastPageIndex >= mPageCache.get(lastChapterIndex).size() )
                lastPageIndex = mPageCache.get(lastChapterIndex).size()-1;
            TxtPage lastPage = mPageCache.get(lastChapterIndex) == null ? null: mPageCache.get(lastChapterIndex).get(lastPageIndex);
            if (lastPage != null && lastPage.pageAd != null && lastPage.pageAd.adTemplate != null) {
                return lastPage.pageAd.adTemplate.onTouch(context, view, event, offsetY);
            }
        }
        return false;
    }

    /**
     * 页面选择变化时, 分发给当前页和上一次的页面
     *
     * @param oldPagePos: 交给当前页的位置
     * @param pos:       交给上一次页面的位置
     * @return 总是 false
     */
    public boolean onSelectionChanged(int oldPagePos, int pos) {
        // When both positions are equal, only the current page is told and the previous page is
        // skipped.
        boolean outCurrentPage = oldPagePos== pos;
        if (mCurPage != null && mCurPage.pageAd != null && mCurPage.pageAd.adTemplate != null) {
            mCurPage.pageAd.adTemplate.onPageSelected(oldPagePos);
        }
        if(outCurrentPage)
            return false;

        if(mPageCache.get(lastChapterIndex) != null && lastPageIndex >= mPageCache.get(lastChapterIndex).size() )
            lastPageIndex = mPageCache.get(lastChapterIndex).size() -1;
        TxtPage lastPage = mPageCache.get(lastChapterIndex)==null ? null : mPageCache.get(lastChapterIndex).get(lastPageIndex);
        if (lastPage != null && lastPage.pageAd != null && lastPage.pageAd.adTemplate != null) {
            lastPage.pageAd.adTemplate.onPageSelected(pos);
        }
        return false;
    }

    /**
     * Same routing as dispatchTouch; true only when the chosen page's ad template reports that it
     * consumed the click.
     */
    public boolean consumeClick(boolean isNow) {
        if (isNow && mCurPage != null && mCurPage.pageAd != null
                && mCurPage.pageAd.adTemplate != null && mCurPage.pageAd.adTemplate.consumeClick()) {
            return true;
        } else if(!isNow){
            if(mPageCache.get(lastChapterIndex) != null && lastPageIndex >= mPageCache.get(lastChapterIndex).size() )
                lastPageIndex = mPageCache.get(lastChapterIndex).size() -1;
            TxtPage lastPage = mPageCache.get(lastChapterIndex) == null ? null : mPageCache.get(lastChapterIndex).get(lastPageIndex);
            if (lastPage != null && lastPage.pageAd != null
                    && lastPage.pageAd.adTemplate != null && lastPage.pageAd.adTemplate.consumeClick()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param chapter: 章节下标
     * @return 对应下标的章节, 下标越界时取最近的章节
     */
    private Book getChapterAt(int chapter) {
        int index = chapter < 0 ? 0 : chapter; // 纠正下标
        index = chapter >= mChapters.size() ? mChapters.size() - 1 : index;
        return mChapters.get(index);
    }

    /**
     * Routes the long press to the current page or to the page before the last turn, only if that
     * page is long-pressable and has data. Its link URL is passed only when it is non-empty;
     * otherwise null is passed.
     */
    public boolean dispatchLongPress(Context context, MotionEvent event, float touchSlop, boolean isNow) {
        if(isNow){
            if (mCurPage != null && mCurPage.longPressable && mCurPage.longPressData != null) {
                String linkUrl = mCurPage.link != null
                        && !TextUtils.isEmpty(mCurPage.link.getUrl())
                        ? mCurPage.link.getUrl() : null;
                return mCurPage.onLongPress(context, event, touchSlop, linkUrl);
            }
        } else {
            if(mPageCache.get(lastChapterIndex) != null && lastPageIndex >= mPageCache.get(lastChapterIndex).size() )
                lastPageIndex = mPageCache.get(lastChapterIndex).size() -1;
            TxtPage lastPage = mPageCache.get(lastChapterIndex) == null ? null : mPageCache.get(lastChapterIndex).get(lastPageIndex);
            if (lastPage != null && lastPage.longPressable && lastPage.longPressData != null) {
                String linkUrl = lastPage.link != null
                        && !TextUtils.isEmpty(lastPage.link.getUrl())
                        ? lastPage.link.getUrl() : null;
                return lastPage.onLongPress(context, event, touchSlop, linkUrl);
            }
        }

        return false;
    }



}
