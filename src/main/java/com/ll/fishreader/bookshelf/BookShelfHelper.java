/*
 * check and addToBookshelf run the shelf write through toggle or save on an IO thread and report
 * on the main thread. Their subscriptions go into the caller's CompositeDisposable, so disposing
 * it drops any callback still pending.
 */
package com.ll.fishreader.bookshelf;

import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Puts books on the shelf and takes them off. The shelf itself is kept by BookShelfManager; the
 * store is written off the main thread and the callbacks run on the main thread.
 */
public class BookShelfHelper {

    /** The outcome of check: exactly one method is called. */
    public interface BookShelfCallback {
        void onAdded();

        void onRemoved();

        void onFailed();
    }

    /** The outcome of addToBookshelf: onStart, then onSuccess or onFail. */
    public interface Callback {
        void onStart();

        void onSuccess();

        void onFail();
    }

    /**
     * Takes the book off the shelf when it is on it, and puts it on otherwise.
     */
    public static void check(CollBookBean item, CompositeDisposable disposables, BookShelfCallback callback) {
        // toggle decides from the stored copy, not from item's own flag. No stored book, or one
        // not in the shelf, means add; otherwise the book is removed.
        disposables.add(Single.fromCallable(() -> toggle(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    if (added) {
                        callback.onAdded();
                    } else {
                        callback.onRemoved();
                    }
                }, throwable -> callback.onFailed()));
    }

    public static void addToBookshelf(CollBookBean item, CompositeDisposable disposables, Callback callback) {
        // onStart runs at once on the caller's thread, before the write is scheduled.
        callback.onStart();
        // Always saves inShelf as true, so adding a book already on the shelf still ends in
        // onSuccess.
        disposables.add(Single.fromCallable(() -> save(item, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> callback.onSuccess(), throwable -> callback.onFail()));
    }

    /** True when the book is now on the shelf. */
    private static boolean toggle(CollBookBean item) {
        CollBookBean stored = BookShelfManager.getInstance().getCollBook(item.getBookId());
        return save(item, stored == null || !stored.isInShelf());
    }

    private static boolean save(CollBookBean item, boolean inShelf) {
        // The flag is set on item before saveCollBook runs, so if the save throws, the item still
        // holds the new value while the callback reports failure.
        item.setInShelf(inShelf);
        BookShelfManager.getInstance().saveCollBook(item);
        return inShelf;
    }
}
