package com.ll.fishreader.model.local.cache;

import com.ll.fishreader.model.bean.BookChapterBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whole-book chapter cache tasks, one per book id. Progress is 0-100, -1 when the book has no
 * task.
 */
public class ChapterCacheManager {
    private static volatile ChapterCacheManager sInstance;

    private final Map<String, Task> mTasks = new HashMap<>();

    private static class Task {
        String source;
        int progress;
        boolean running;
        ChapterCacheCallback callback;
        List<BookChapterBean> chapters;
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

    /** Starts caching the book from a source (or download address). */
    public synchronized void startCache(String bookId, String source, ChapterCacheCallback callback) {
        Task task = new Task();
        task.source = source;
        task.callback = callback;
        task.running = true;
        mTasks.put(bookId, task);
        // GAP: background chapter caching
    }

    /** Continues a task left unfinished. */
    public synchronized void resumeCache(String bookId, ChapterCacheCallback callback) {
        Task task = mTasks.get(bookId);
        if (task != null && task.progress < 100) {
            task.callback = callback;
            task.running = true;
            // GAP: background chapter caching
        }
    }

    /** Points a running task's progress at a new callback. */
    public synchronized void registerCallback(String bookId, ChapterCacheCallback callback) {
        Task task = mTasks.get(bookId);
        if (task != null) {
            task.callback = callback;
        }
    }

    /** A newer chapter list for the book's task. */
    public synchronized void updateChapters(String bookId, List<BookChapterBean> chapters) {
        Task task = mTasks.get(bookId);
        if (task != null) {
            task.chapters = chapters;
        }
    }
}
