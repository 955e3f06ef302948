/*
 * Loads one chapter's pages for the reader: it parses a chapter file on disk first and, when that
 * yields no pages on a normal load, fetches the chapter text from the network repository. A
 * network hit is written to BookCache and the chapter file is parsed a second time with the
 * network step turned off, so a request never fetches twice. A finished load records one of the
 * state constants, stores the pages and passes the request itself to the weakly held LoadCallback,
 * which reads getState and getPages. The two Rx subscription handles are kept so cancel can
 * dispose whichever step is still running.
 */
package com.ll.fishreader.widget.page;


import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.events.DataSourceEvent;
import com.ll.fishreader.model.bean.BookChapter;
import com.ll.fishreader.model.local.BookCache;
import com.ll.fishreader.utils.ChapterFiles;
import com.ll.fishreader.utils.RxUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 代表一次加载请求
 */
public class LoadRequest {
    /**
     * States a request moves through: IDLE at creation and after an empty preload, LOADING once
     * load starts, then LOADED, ERROR (network failure) or EMPTY (no content found).
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_EMPTY = 4;

    private int state = STATE_IDLE;
    private Book chapter;
    private List<TxtPage> pages;
    /**
     * Held weakly so a pending request does not keep its callback alive; once it has been
     * collected, get() returns null and notification is skipped.
     */
    private WeakReference<LoadCallback> callback;
    private String bookId;
    private Lock lock = new ReentrantLock(true);
    /**
     * Stored in onSubscribe so cancel can dispose it; the network handle is cleared on both
     * success and error.
     */
    private Disposable localDisposable;
    private Disposable netDisposable;
    private PageParser parser;

    /**
     * pages starts as an empty list, so getPages before any load returns an empty list rather than
     * null.
     */
    public LoadRequest(@NonNull Book chapter, String bookId, @NonNull LoadCallback callback, @NonNull PageParser parser) {
        this.chapter = chapter;
        this.bookId = bookId;
        this.callback = new WeakReference<>(callback);
        this.parser = parser;
        pages = new ArrayList<>();
    }

    /**
     * Requests only this chapter from the repository on an io thread and handles the result on the
     * Android main thread.
     */
    private void loadFromNet(boolean useCache) {
        BookDetailRepository.getInstance().loadChapters(Collections.singletonList(chapter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<BookChapter>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                netDisposable = disposable;
            }

            @Override
            public void onError(Throwable e) {
                netDisposable = null;
                Log.e("LoadRequest",
                        "something wrong while loading chapter from net . chapter is " + chapter
                                .getChapterId(), e);
                // A failed fetch is reported as STATE_ERROR, which callers can tell apart from
                // STATE_EMPTY (the server had no text).
                state = STATE_ERROR;
                if (callback != null && callback.get() != null) {
                    callback.get().onChapterLoaded(LoadRequest.this);
                }
            }

            @Override
            public void onSuccess(List<BookChapter> bookChapters) {
                netDisposable = null;
                BookChapter content = null;
                // Only the first returned chapter is used; a null or empty list is treated the
                // same as empty content.
                if (bookChapters != null && bookChapters.size() > 0) {
                    content = bookChapters.get(0);
                }

                if (content != null && !TextUtils.isEmpty(content.getContent())) {

                    String bookId = LoadRequest.this.bookId;

                    // If the response carries a different non-null book id, that id is used as the
                    // cache key and a DataSourceEvent announces it; otherwise the request's own
                    // bookId is kept.
                    if (content.getBookId() != null &&
                            !content.getBookId().equals(LoadRequest.this.bookId)) {
                        bookId = content.getBookId();
                        RxBus.getInstance().post(new DataSourceEvent(bookId));
                    }

                    BookCache.getInstance().put(chapter.getBookId(), bookId, chapter.getTitle(), content.getContent());
                    // preload is false and canLoadNet is true, so if this second parse is still
                    // empty, onSuccess takes the else branch and sets STATE_EMPTY instead of
                    // calling loadFromNet again.
                    loadFromLocal(false, true, useCache);
                } else {
                    state = STATE_EMPTY;
                    if (callback != null && callback.get() != null) {
                        callback.get().onChapterLoaded(LoadRequest.this);
                    }
                }
            }
        });
    }

    private void loadFromLocal(final boolean preload, final boolean canLoadNet, final boolean useCache) {
        // The parse runs only when the Single is subscribed, on whatever schedulers
        // RxUtils.toSimpleSingle applies.
        Single.create(new SingleOnSubscribe<List<TxtPage>>() {
            @Override
            public void subscribe(SingleEmitter<List<TxtPage>> e) throws Exception {
                e.onSuccess(parseLocal(useCache));
            }
        }).compose(RxUtils::toSimpleSingle).subscribe(new SingleObserver<List<TxtPage>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                localDisposable = disposable;
            }

            @Override
            public void onError(Throwable e) {
                // parseLocal catches its own exceptions, so a failed parse reaches onSuccess as an
                // empty list and does not arrive here.
                Log.e("LoadRequest",
                        "something wrong while loading chapter from local!! . chapter is " + chapter
                                .getChapterId(), e);
            }

            @Override
            public void onSuccess(List<TxtPage> pages) {
                // An empty result goes to the network only on a non-preload first attempt. After
                // that: pages present give STATE_LOADED, an empty preload goes back to STATE_IDLE
                // so a later load can fetch, and anything else gives STATE_EMPTY.
                if ((pages == null || pages.size() <= 0) && !preload && !canLoadNet) {
                    loadFromNet(useCache);
                } else {
                    state = (pages != null && pages.size() != 0) ? STATE_LOADED
                            : preload ? STATE_IDLE : STATE_EMPTY;
                    LoadRequest.this.pages = pages;
                    localDisposable = null;
                    if (callback != null && callback.get() != null) {
                        callback.get().onChapterLoaded(LoadRequest.this);
                    }
                }
            }
        });
    }

    /**
     * Returns an empty list when the file does not exist or when opening or parsing throws,
     * because pageList is only replaced after parser.parse returns.
     */
    private List<TxtPage> parseLocal(boolean useCache) {
        List<TxtPage> pageList = new ArrayList<>();
        try {
            BufferedReader reader = openChapterFile();

            if (reader == null) {
                return pageList;
            }

            pageList = parser.parse(chapter, reader, useCache);
        } catch (Exception e) {
            Log.e("LoadRequest", "something wrong while loading chapter from local . chapter is " +
                    chapter.getChapterId() + parser, e);
        }
        return pageList;
    }

    private BufferedReader openChapterFile() throws FileNotFoundException {

        // The path comes from the chapter's book id, this request's bookId and the chapter title.
        File file = ChapterFiles.getChapterFile(chapter.getBookId(), bookId, chapter.getTitle(), false);

        if (!file.exists()) {
            return null;
        }

        FileReader fileReader = new FileReader(file);
        return new BufferedReader(fileReader);
    }

    public int getState() {
        return state;
    }

    public void load(boolean preload, boolean useCache) {
        // A request that is already loading ignores further calls.
        if (state == STATE_LOADING) {
            return;
        }
        state = STATE_LOADING;
        // canLoadNet is false on this first pass, so an empty result on a non-preload load can
        // fall back to the network. For example, load(false, true) with no file gives an empty
        // parse, then loadFromNet, then a cache write, then a second parse that ends in LOADED or
        // EMPTY.
        loadFromLocal(preload, false, useCache);
    }

    @Nullable
    public List<TxtPage> getPages() {
        return pages;
    }

    /**
     * Calls dispose() on whichever local and network handles are still stored. State and pages are not
     * changed.
     */
    public void cancel() {
        if (localDisposable != null) {
            localDisposable.dispose();
        }

        if (netDisposable != null) {
            netDisposable.dispose();
        }
    }
}
