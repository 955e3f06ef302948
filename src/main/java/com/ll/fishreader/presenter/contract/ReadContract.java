/*
 * Pairs the reader screen's View with its Presenter. The presenter exposes reading timers, chapter
 * and progress calls, gift and lucky-draw loads, and the View has the matching callbacks. The View
 * also receives mission events directly as a MissionListener. Its default methods turn those
 * events into its own mission methods, so an implementation needs to write only the named ones.
 */
package com.ll.fishreader.presenter.contract;

import android.content.Context;
import android.content.Intent;

import com.ll.fishreader.bookdetail.model.bean.ChapterTitleInfo;
import com.ll.fishreader.bookshelf.model.bean.ReadTimeBean;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;
import com.ll.fishreader.model.bean.LuckyDrawBean;
import com.ll.fishreader.model.mission.MissionListener;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;
import java.util.Map;

/**
 * The reader screen and its presenter.
 */
public interface ReadContract {

    /**
     * The reader screen. The new-user gift missions report through MissionListener; the three
     * default methods hand their events to the screen's own callbacks.
     */
    interface View extends BaseContract.BaseView, MissionListener,
            MissionListener.TimeListener, MissionListener.ChapterListener {

        void onNewUserGiftLoaded(Map<Class, ?> info);

        void showCoinReward(int rewardCoin, int rewardType);

        void hideNewUserGift();

        void requestLogin();

        /** A positive ban time turns page ads off. */
        void showAdsState(long banTime);

        void onChaptersUpdated(List<Chapter> chapters, String bookSource, String targetChapter,
                               List<ChapterTitleInfo> chapterInfos, boolean chapterUpdateEnable);

        void onMissionOneComplete();

        void onMissionTwoReached(int target);

        void updateMissionProgress(int progress, int total);

        void onCountdownStart(long delay);

        void showLuckyDraw(ExitLuckyDrawBean draw);

        void onSkipFreeReward(String draw);

        void onLuckyInfoLoaded(LuckyDrawBean drawBean);

        void hideLuckyFloat(String msg);

        void onLuckyProgress(ReadTimeBean record, int type);

        void onRefreshRequested();

        @Override
        default void onComplete() {
            onMissionOneComplete();
        }

        @Override
        default void onProgress(int secondsLeft) {
        }

        @Override
        default void onComplete(int total) {
            onMissionTwoReached(total);
        }

        @Override
        default void onProgress(int read, int total) {
            updateMissionProgress(read, total);
        }
    }

    interface Presenter extends BaseContract.Presenter {

        void parseIntent(Intent intent);

        void startReadTimer();

        void stopReadTimer();

        /** message: the chapter key from ChapterReadMission.create. */
        void recordChapterRead(String message);

        void receiveNewUserGift();

        void onNewUserGiftClick(Context context);

        void loadCategory(String bookId, String bookSource, String orderBy, int recordChapter);

        void onChapterChanged(int chapterIndex, String bookId);

        void loadLuckyProgress(int type);

        void loadLuckyDraw();

        void loadExitReward();

        void saveReadProgress(int chapterIndex, String bookId);
    }
}
