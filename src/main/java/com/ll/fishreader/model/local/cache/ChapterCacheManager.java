/*
 * Runs one background cache task per book id and lets the UI read its state. startCache records a
 * Task in the shared map and calls cache. cache builds one RxJava chain on the io scheduler: it
 * fetches the catalogue, then loads and stores the chapters one at a time in order. Each stored
 * index reaches onCached on the main thread. onDone or onFailed then clears the running flag. The
 * Task stays in the map, so resumeCache can continue from its cached count with the kept
 * catalogue. The public getters and the result handlers all synchronize on the manager.
 */
package com.ll.fishreader.model.local.cache;

import android.net.Uri;

import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.model.local.BookCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Whole-book chapter cache tasks, one per book id: the catalogue (/Book/chapters), then each
 * chapter's text (/Book/content) into the chapter file the reader reads (BookCache). Progress is
 * 0-100, -1 when the book has no task; the callback hears it on the main thread.
 */
public class ChapterCacheManager {
    /**
     * Volatile so that the double-checked getInstance sees a fully built instance.
     */
    private static volatile ChapterCacheManager sInstance;

    /**
     * Keyed by book id; a plain HashMap that is only touched inside synchronized methods.
     */
    private final Map<String, Task> mTasks = new HashMap<>();

    /**
     * Mutable state of one book's task, shared by the manager's methods and its Rx chain; source
     * is the value startCache derived, and progress is the last percentage reported.
     */
    private static class Task {
        String source;
        int progress;
        /** Chapters cached so far, from the start of the list. */
        int cached;
        boolean running;
        ChapterCacheCallback callback;
        List<Chapter> chapters;
    }

    private ChapterCacheManager() {
    }

    public static ChapterCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (ChapterCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new ChapterCacheManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized boolean isCaching(String bookId) {
        Task task = mTasks.get(bookId);
        return task != null && task.running;
    }

    /**
     * True for finished and failed tasks too, while isCaching is true only while a chain runs.
     */
    public synchronized boolean hasCacheTask(String bookId) {
        return mTasks.containsKey(bookId);
    }

    public synchronized int getCacheProgress(String bookId) {
        Task task = mTasks.get(bookId);
        return task != null ? task.progress : -1;
    }

    /** Same as {@link #getCacheProgress}. */
    public int getProgress(String bookId) {
        return getCacheProgress(bookId);
    }

    /** The book source the task caches from, or null. */
    public synchronized String getCacheSource(String bookId) {
        Task task = mTasks.get(bookId);
        return task != null ? task.source : null;
    }

    /**
     * Starts caching the book from a chapter source, as the reader passes it, or from a download
     * address, as the detail page passes it: the book's catalogue URL, whose "source" names it.
     */
    public synchronized void startCache(String bookId, String source, ChapterCacheCallback callback) {
        Task task = new Task();
        // A value with a scheme is read as a URL and reduced to its source query parameter; for
        // example, a query holding source=abc yields abc, and a URL without that parameter yields
        // null. A plain value is kept as it is.
        task.source = source != null && source.contains("://") ? Uri.parse(source).getQueryParameter("source") : source;
        task.callback = callback;
        task.running = true;
        // Replaces any earlier task for the same book in the map.
        mTasks.put(bookId, task);
        cache(bookId, task);
    }

    /** Continues a task left unfinished. */
    public synchronized void resumeCache(String bookId, ChapterCacheCallback callback) {
        Task task = mTasks.get(bookId);
        // Unknown books and finished tasks (progress 100) are ignored; a task that is still
        // running only gets the new callback, so no second chain starts.
        if (task != null && task.progress < 100) {
            task.callback = callback;
            if (!task.running) {
                task.running = true;
                cache(bookId, task);
            }
        }
    }

    /** Fetches the catalogue unless the task has one, then the chapters not yet cached, in order. */
    private void cache(String bookId, Task task) {
        BookDetailRepository repository = BookDetailRepository.getInstance();
        // A kept catalogue is reused, so a resumed task indexes the same list its cached count
        // refers to; a fetched catalogue is copied into a new ArrayList.
        Single<List<Chapter>> chapters = task.chapters != null ? Single.just(task.chapters)
                : repository.getBookChapter(bookId, task.source, task.source, null)
                .map(info -> new ArrayList<Chapter>(info.getChapters()));
        chapters.flatMapObservable(list -> {
            task.chapters = list;
            // Starts at the cached count so stored chapters are skipped; for example, with 50
            // chapters and 20 cached it loads indices 20 to 49. concatMapSingle finishes each
            // chapter before the next, keeping the order that cached relies on. An empty catalogue
            // emits nothing and goes straight to onDone.
            return Observable.range(task.cached, list.size() - task.cached)
                    .concatMapSingle(i -> repository.loadChapters(Collections.singletonList(list.get(i)))
                            .map(texts -> {
                                // Each chapter is fetched as a one-element list and its first text
                                // is stored before the index is emitted, so any index onCached
                                // sees is already in BookCache.
                                BookCache.getInstance().put(bookId, list.get(i).getChapterId(),
                                        list.get(i).getTitle(), texts.get(0).getContent());
                                return i;
                            }));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> onCached(bookId, task, i), e -> onFailed(task, e), () -> onDone(bookId, task));
    }

    private synchronized void onCached(String bookId, Task task, int index) {
        // The index plus one, since chapters are cached from the start of the list; the percentage
        // uses integer division, e.g. index 9 of 50 chapters gives 10*100/50 = 20.
        task.cached = index + 1;
        task.progress = task.cached * 100 / task.chapters.size();
        task.callback.onProgress(bookId, index, task.progress);
    }

    private synchronized void onDone(String bookId, Task task) {
        task.running = false;
        // Set to 100 even when onCached never ran, which also makes resumeCache ignore the task
        // from then on.
        task.progress = 100;
        task.callback.onComplete(bookId);
    }

    private synchronized void onFailed(Task task, Throwable e) {
        // The task keeps its cached count in the map for resumeCache; a throwable that is not an
        // Exception is wrapped for the callback.
        task.running = false;
        task.callback.onError(e instanceof Exception ? (Exception) e : new Exception(e));
    }

    /** Points a running task's progress at a new callback. */
    public synchronized void registerCallback(String bookId, ChapterCacheCallback callback) {
        Task task = mTasks.get(bookId);
        if (task != null) {
            task.callback = callback;
        }
    }

    /** A newer chapter list for the book's task. */
    public synchronized void updateChapters(String bookId, List<Chapter> chapters) {
        Task task = mTasks.get(bookId);
        if (task != null) {
            // Replaces the catalogue a later resume indexes against; the cached count is left
            // unchanged.
            task.chapters = chapters;
        }
    }
}
