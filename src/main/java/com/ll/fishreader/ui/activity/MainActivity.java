/*
 * Hosts the book store fragment and turns incoming intents into start-up tasks. initData follows
 * the launch intent once, and onNewIntent follows each later one. initWidget attaches the fragment
 * only if none survived recreation, and processLogic queues the new-user read gift and runs the
 * next task. followGoto can re-arm the gift by clearing tasks at normal priority or above. It can
 * also queue a highest-priority reader task for a linked book id, replacing an older one.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.startup.StartupManager;
import com.ll.fishreader.ui.base.BaseRxActivity;

/**
 * Home screen: hosts the book store page, follows the "extra_goto" extra and the app's own link
 * fishreader://openbook?bookid=..., and starts the queued start-up task (a splash book or a linked
 * book, else a new-user gift once the store's data makes it ready).
 */
public class MainActivity extends BaseRxActivity {
    /**
     * Intent extra whose value picks the target; only new_user_gift_dialog changes anything here.
     */
    public static final String EXTRA_GOTO = "extra_goto";

    /**
     * True while the new-user read gift may still be offered in this process. The book store clears
     * it when it tries to show the gift; the new_user_gift_dialog route sets it again.
     */
    public static boolean sNewUserGiftPending = true;

    private BookStoreFragment mBookStoreFragment;

    @Override
    protected int getContentId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A recreated screen has followed its intent already.
        if (savedInstanceState == null) {
            followGoto(getIntent());
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // After recreation the fragment manager restores the fragment, so it is looked up first
        // and added only when absent, which avoids two stacked copies.
        mBookStoreFragment = (BookStoreFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        if (mBookStoreFragment == null) {
            mBookStoreFragment = new BookStoreFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, mBookStoreFragment)
                    .commit();
        }
        // The store only shows its tabs while it counts as visible to the user.
        mBookStoreFragment.setUserVisibleHint(true);
    }

    /**
     * The read-gift task waits for the store's cloud activities to make it ready; the gift popup
     * task is registered by the store only when a popup came (RecommendFragment). A ready splash
     * book outranks them: running it drops the read-gift task registered here, while a gift popup
     * that the store registers later still shows.
     */
    @Override
    protected void processLogic() {
        super.processLogic();
        StartupManager.getInstance().addTask(StartupManager.TASK_NEW_USER_READ_GIFT,
                StartupManager.PRIORITY_NORMAL, new CloudActivityHelper.ShowNewUserReadGiftStart(), false);
        StartupManager.getInstance().runNextTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        followGoto(intent);
    }

    /**
     * The tree has one page, the book store, so page_bookstore and page_bookshelf both show it;
     * new_user_gift_dialog shows it with the gift pending again. A linked book opens in the reader
     * (function@gotoReadBook) as a start-up task that outranks the gifts.
     */
    private void followGoto(Intent intent) {
        String target = intent.getStringExtra(EXTRA_GOTO);
        if ("new_user_gift_dialog".equals(target)) {
            sNewUserGiftPending = true;
            // The read-gift task is set up anew, over the tasks that ran or wait at its priority or
            // above in this process; the store's retry runs it with the gift's data in hand.
            for (StartupManager.Task top = StartupManager.getInstance().pickNextTask();
                 top != null && top.priority >= StartupManager.PRIORITY_NORMAL;
                 top = StartupManager.getInstance().pickNextTask()) {
                // Each pass removes the task pickNextTask put on top, so the next pick sees what
                // lies beneath it; the loop stops at an empty queue or at a top below
                // PRIORITY_NORMAL.
                StartupManager.getInstance().removeTask(top.name);
            }
            StartupManager.getInstance().addTask(StartupManager.TASK_NEW_USER_READ_GIFT,
                    StartupManager.PRIORITY_NORMAL, new CloudActivityHelper.ShowNewUserReadGiftStart(), true);
        }
        Uri link = intent.getData();
        String bookId = link == null ? null : link.getQueryParameter("bookid");
        if (bookId != null) {
            // A started link task stays on top (gifts the store registers later do not run); a
            // later link replaces it, so it runs again.
            StartupManager.getInstance().removeTask(StartupManager.TASK_DEEPLINK);
            // The lambda captures this activity and routes from it when the task runs.
            StartupManager.getInstance().addTask(StartupManager.TASK_DEEPLINK, StartupManager.PRIORITY_HIGHEST,
                    task -> UrlRouter.route(this, "function@gotoReadBook?book_id=" + bookId, null), true);
            // Run right away instead of waiting for another runNextTask call.
            StartupManager.getInstance().runNextTask();
        }
    }
}
