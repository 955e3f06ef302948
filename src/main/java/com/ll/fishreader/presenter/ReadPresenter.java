/*
 * Runs the reading screen's side features: gift reading tasks, a countdown of the ad-free time
 * window, reward claims that need a login, lucky-draw and exit-reward lookups, and the chapter
 * list with free chapters marked. parseIntent builds a GiftMission from the intent extras.
 * bindView, reached through attachView, subscribes to a config timer and to RxBus events, and
 * starts the countdown when the user is logged in. The other methods pass view callbacks to
 * repositories and report the results back to the view. The mission manager, the gift dialog, the
 * book id and the running countdown are shared between calls, and detachView releases all of them.
 */
package com.ll.fishreader.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ll.fishreader.App;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.bookdetail.bean.BookChapterInfo;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.login.event.LoginEvent;
import com.ll.fishreader.login.model.bean.LoginParams;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.bookdetail.model.bean.ChapterTitleInfo;
import com.ll.fishreader.model.local.mission.ChapterReadMission;
import com.ll.fishreader.model.bean.TimeRange;
import com.ll.fishreader.model.bean.LuckyDrawBean;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;
import com.ll.fishreader.bookshelf.model.bean.ReadTimeBean;
import com.ll.fishreader.model.mission.MissionConfig;
import com.ll.fishreader.model.mission.GiftMission;
import com.ll.fishreader.model.mission.MissionListener;
import com.ll.fishreader.model.mission.ReadChaptersMission;
import com.ll.fishreader.model.mission.ReadTimeMission;
import com.ll.fishreader.model.remote.BookFilterRepository;
import com.ll.fishreader.net.api.exception.ApiException;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.sdk.AdRefreshEvent;
import com.ll.fishreader.presenter.contract.ReadContract;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.data.repository.BookRepository;
import com.ll.fishreader.reader.model.bean.ReadConfig;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.ui.dialog.NewUserReadGiftMissionDialog;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.RxUtils;
import com.ll.fishreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the dialog's Listener so onNewUserGiftClick can register this presenter on the dialog
 * it builds.
 */
public class ReadPresenter extends BasePresenter implements ReadContract.Presenter, NewUserReadGiftMissionDialog.Listener {

    private static final String TAG = "ReadPresenter";

    /**
     * Set only when parseIntent finds a gift source for the book, so every method that uses it
     * checks it for null first.
     */
    private GiftMission manager;
    /**
     * Holds the single running countdown; startCountdown disposes the old one before replacing it.
     */
    private Disposable countDownDis;
    /**
     * Built on the first gift click and reused after that; releaseGiftDialog and detachView set it
     * back to null.
     */
    private NewUserReadGiftMissionDialog dialog;
    /**
     * Comes from the book extra; it is both the mission id and the key for the gift claim.
     */
    private String bookId;

    @Override
    public void attachView(BaseContract.BaseView view) {
        // The cast fails with ClassCastException if the view does not implement ReadContract.View.
        bindView((ReadContract.View) view);
    }

    @Override
    public void parseIntent(Intent intent) {
        // These defaults remain when the gift comes from the GiftMission book set: zero time, zero
        // chapters and no title.
        int readTime = 0;
        int readChapters = 0;
        boolean is_from_truelove = false;
        String content = null;
        CollBookBean collBook = intent.getParcelableExtra("extra_coll_book");

        // Without the book extra, nothing is set up and bookId keeps its previous value.
        if (collBook == null) {
            return;
        }

        bookId = collBook.getBookId();
        Object result = intent.getSerializableExtra("xrtslbinfo");
        if (result instanceof Map) {
            Map<String, Object> read = (Map<String, Object>) result;
            Object from = read.get("from");
            // Only an Integer "from" equal to 1 selects this source; a missing map or any other
            // value falls through.
            is_from_truelove = (from instanceof Integer && (Integer) from == 1);
            if (is_from_truelove) {
                Object time = read.get("readtime");
                // A missing or non-Integer readtime becomes 0, and the chapter target for this
                // source is fixed at 10.
                readTime = time instanceof Integer ? (Integer) time : 0;
                readChapters = 10;
                Object titleGift = read.get("titlegift");
                content = titleGift instanceof String ? (String) titleGift : null;
            }
        }

        boolean is_from_common_sign = false;

        // The book-set lookup runs only when the extra did not match. For example, from=2 with a
        // registered book leads to setupRewardTask(bookId, 0, 0, null).
        if (!is_from_truelove) {
            is_from_common_sign = GiftMission.containsBook(bookId);
        }

        if (is_from_truelove || is_from_common_sign) {
            setupRewardTask(bookId, readTime, readChapters, content);
            // manager is non-null here because setupRewardTask has just assigned it.
            getView().onNewUserGiftLoaded(manager.getSnapshots());
        }
    }

    /**
     * Replaces any earlier manager. The view must already be attached and must implement
     * MissionListener, or the cast on the last line throws.
     */
    private void setupRewardTask(String missionId, int readTime, int readChapters, String content) {
        manager = new GiftMission(missionId);
        manager.setTitle(content);
        manager.addMission(new ReadTimeMission(readTime));
        manager.addMission(new ChapterReadMission(readChapters));
        manager.addListener((MissionListener) mView);
    }

    private ReadContract.View getView() {
        return (ReadContract.View) mView;
    }

    @SuppressWarnings("unchecked")
    public void bindView(ReadContract.View view) {
        // The view is stored before the subscriptions below are made, because their callbacks
        // reach it through getView.
        super.attachView(view);


        // One-shot timer: once the configured number of minutes has passed, the mission config is
        // switched off.
        addDisposable(Observable.timer(MissionConfig.getInstance().getIntervalMinutes(), TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> MissionConfig.getInstance().setEnabled(false),
                        throwable -> LogUtil.error(TAG, throwable)));

        // The loaded status is ignored; only errors are logged.
        addDisposable(BookRepository.getInstance()
                .loadBookStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> { }, throwable -> LogUtil.error(TAG, throwable)));

        // Both RxBus streams are observed on the main thread because their handlers update the
        // view and open the login screen.
        addDisposable(RxBus.getInstance()
                .observeType(AdRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adRefreshEvent -> onRewardEvent(adRefreshEvent)));

        addDisposable(RxBus.getInstance()
                .observeType(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> onLoginEvent(loginEvent)));

        if (LoginHelper.getInstance().isLoggedIn()) {
            addDisposable(startCountdown());
        } else {
            // A logged-out user gets no countdown, and the ad state is hidden instead.
            AdManager.getInstance().setVisible(false, null);
        }

    }

    /**
     * Extras are present when the login was started by onRewardEvent with a pending scene. A plain
     * login only restarts the countdown.
     */
    private void onLoginEvent(LoginEvent event) throws Exception {
        Bundle extras = event.getExtras();
        if (extras != null) {
            handleRewardScene(extras);
        } else {
            startCountdown();
        }
    }

    // Resumes the reward that was pending when the login was started
    private void handleRewardScene(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // getInt returns 0 when the key is absent, and 0 matches neither branch, so nothing is
        // claimed.
        int scene = bundle.getInt("reward_video_scene");
        if (scene == 1) {
            claimLoginReward();
        } else if (scene == 3) {
            claimAdFreeReward();
        }
    }

    /**
     * Acts only on type-3 events in scene 1 or 3. A logged-in user claims at once. Otherwise the
     * scene goes into the login extras. Example: scene 3, type 3, logged out leads to a login with
     * reward_video_scene=3; the LoginEvent then carries those extras, and handleRewardScene calls
     * claimAdFreeReward.
     */
    private void onRewardEvent(AdRefreshEvent event) throws Exception {
        if (event.getScene() == 1) {
            if (event.getType() != 3) {
                return;
            }

            if (LoginHelper.getInstance().isLoggedIn()) {
                claimLoginReward();
            } else {
                ToastUtils.show("登录领取鱼币奖励哦！");
                Bundle extra = new Bundle();
                extra.putInt("reward_video_scene", 1);
                LoginParams params = new LoginParams.Builder()
                        .withExtras(extra)
                        .build();
                LoginHelper.login(App.getContext(), params);
            }
        } else if (event.getScene() == 3) {
            if (event.getType() != 3) {
                return;
            }

            if (LoginHelper.getInstance().isLoggedIn()) {
                claimAdFreeReward();
            } else {
                ToastUtils.show("登录领取免广告奖励哦！");
                Bundle extra = new Bundle();
                extra.putInt("reward_video_scene", 3);
                LoginParams params = new LoginParams.Builder()
                        .withExtras(extra)
                        .build();
                LoginHelper.login(App.getContext(), params);
            }
        }
    }

    /**
     * Claims on the io scheduler. On success it shows the reward value from the reader config,
     * tagged with scene 1, only when that value is positive. Any error message is shown as a
     * toast.
     */
    private void claimLoginReward() {
        BookFilterRepository.getInstance()
                .claimLoginReward()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The claim is stored with the presenter's other subscriptions.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ReadConfig config = ReaderManager.getInstance().getConfig();
                        if(config!=null && config.getRewardValue() > 0) {
                            getView().showCoinReward(config.getRewardValue(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.show(t.getMessage());
                    }
                });
    }

    /**
     * Same flow as claimLoginReward, tagged with scene 3. On success it also restarts the
     * countdown, so the view shows the new ad-free window.
     */
    private void claimAdFreeReward() {
        BookFilterRepository.getInstance()
                .claimAdFreeReward()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ReadConfig config = ReaderManager.getInstance().getConfig();
                        if(config!=null && config.getRewardValue() > 0) {
                            getView().showCoinReward(config.getRewardValue(),3);
                        }
                        // startCountdown disposes any running countdown before fetching the new
                        // time range.
                        startCountdown();
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.show(t.getMessage());
                    }
                });
    }

    @Override
    public void startReadTimer() {
        // The three timer and chapter hooks do nothing for books without a gift task.
        if (manager != null) {
            manager.start();
        }
    }

    @Override
    public void stopReadTimer() {
        if (manager != null) {
            manager.save();
        }
    }

    @Override
    public void recordChapterRead(String result){
        if (manager!=null){
            manager.onEvent(result);
        }
    }

    @Override
    public void releaseGiftDialog() {
        // The dialog is removed as a listener before it is dismissed, so mission updates stop
        // reaching it. Setting it to null makes the next click build a fresh dialog.
        if(manager!=null){
            manager.removeListener(dialog);
            Log.e(TAG, "releaseCallback: ");
        }
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
        dialog=null;
    }

    @Override
    public void receiveNewUserGift() {
        // A logged-out user is sent to login instead, and nothing is claimed.
        if (LoginHelper.getInstance().isLoggedIn()) {
            BookFilterRepository.getInstance()
                    .claimReadGift(bookId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(Object o) {
                            ToastUtils.show((String) o);
                            if (mView != null) {
                                getView().hideNewUserGift();
                            }
                            // Removing the book from the set means a later parseIntent for the
                            // same book, without the first-source extra, builds no task.
                            GiftMission.removeBook(bookId);
                            releaseGiftDialog();
                            EventLogger.create("lqcg").put("curpage_id", bookId).send();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Code 1 is handled like a successful claim
                            if (t instanceof ApiException && ((ApiException) t).getCode() == 1) {
                                if (mView != null) {
                                    getView().hideNewUserGift();
                                }
                                GiftMission.removeBook(bookId);
                                releaseGiftDialog();
                            }
                            // The error message is shown in every case, including code 1.
                            ToastUtils.show(t.getMessage());
                        }
                    });
        } else if (mView != null) {
            getView().requestLogin();
        }
    }

    @Override
    public void onNewUserGiftClick(Context context) {
        // Does nothing when the book has no gift task.
        if (manager == null) {
            return;
        }
        // The first click builds and fills the dialog. Later clicks only show it again if it is
        // hidden. Both paths then call refresh so the dialog receives current progress.
        if (dialog == null) {
            dialog = new NewUserReadGiftMissionDialog(context);
            dialog.setListener(this);
            dialog.show();
            dialog.setTitle(manager.getTitle());
            Map<Class, ?> snapshots = manager.getSnapshots();
            Object time = snapshots.get(ReadTimeMission.class);
            // Snapshot entries that are not Integers leave that line of text unset.
            if (time instanceof Integer) {
                // Integer division by 60: a snapshot of 1800 shows 30 and one of 90 shows 1.
                dialog.setReadTimeText(String.format(Locale.getDefault(), "1.阅读%d分钟", (Integer) time / 60));
            }
            Object chapters = snapshots.get(ChapterReadMission.class);
            if (chapters instanceof Integer) {
                dialog.setReadChaptersText(String.format(Locale.getDefault(), "2.阅读%d章节", (Integer) chapters));
            }
            manager.addListener(dialog);
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
        manager.refresh();
    }



    /**
     * Returns whole seconds between start and end, rounded down, or -1 when either date is missing
     * or start is not before end. Example: a 45.9 s range gives 45, and equal dates give -1.
     */
    private static Long durationSeconds(final TimeRange timeRange) throws Exception {
        final Date end = timeRange.getEnd();
        final Date start = timeRange.getStart();
        if (end != null && start != null && start.before(end)) {
            return (end.getTime() - start.getTime()) / 1000;
        }
        return -1L;
    }

    private static Long subtract(Long total, Long subTotal) throws Exception {
        return total - subTotal;
    }

    private void showReadTime(Long readTime) throws Exception {
        getView().showAdsState(readTime);
    }

    /**
     * Fetches the time range and turns it into N seconds. Non-positive values are filtered out,
     * which leaves an empty Maybe. Otherwise it emits N, N-1, … 1 once per second from a
     * zero-delay interval: N=3 gives 3, 2, 1. Both a finished countdown and an empty Maybe
     * complete the stream, so the view ends with -1.
     */
    private Disposable startCountdown() {
        if (countDownDis != null) {
            countDownDis.dispose();
        }
        countDownDis = BookFilterRepository.getInstance()
                .getTimeRanges()
                .map(timeRange -> durationSeconds(timeRange))
                .filter(timeSeconds -> timeSeconds > 0)
                .flatMapObservable(timeSeconds -> Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .take(timeSeconds)
                        .map(countUp -> subtract(timeSeconds, countUp)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeSeconds -> showReadTime(timeSeconds),
                        throwable -> showTimerError(throwable),
                        () -> onCountdownFinished());
        return countDownDis;
    }

    /**
     * -1 tells the view that no ad-free time is active; showTimerError sends the same value.
     */
    private void onCountdownFinished() throws Exception {
        getView().showAdsState(-1L);
    }

    private void showTimerError(Throwable th) throws Exception {
        getView().showAdsState(-1L);
        LogUtil.error(TAG, th);
    }

    /**
     * Sets bookId on every chapter. It then takes the index of the first chapter whose id is in
     * userLostPoints and adds pointTimes more indices, pointStep apart. Example: a match at 4 with
     * step 5 and times 3 gives [4, 9, 14, 19]. No match, or a null list, gives an empty list.
     */
    private static void markFreeChapters(String bookId, BookChapterInfo info) throws Exception {
        List<Integer> freeChapters = new ArrayList<>();
        List<String> userLostPoints = info.getUserLostPoints();
        int i = 0;
        boolean found = false;
        for (Chapter chapter : info.getChapters()) {
            chapter.setBookId(bookId);
            // found stops the search after the first match, so the sequence always starts from the
            // earliest matching chapter.
            if (!found && userLostPoints != null && userLostPoints.contains(chapter.getChapterId())) {
                freeChapters.add(i);
                found = true;
            }
            ++i;
        }

        if (found) {
            int firstFree = freeChapters.get(0);
            int pointStep = info.getPointStep();
            int pointTimes = info.getPointTimes();
            for (int j = 0; j < pointTimes; ++j) {
                freeChapters.add(firstFree + pointStep);
                firstFree += pointStep;
            }
        }
        info.setChapterIds(freeChapters);
    }

    @Override
    public void loadCategory(String bookId, String bookSource, String orderBy, int recordChapter) {
        // The chapter to record is passed on as the query text, as a string.
        loadBookDetail(bookId, bookSource, orderBy, String.valueOf(recordChapter));
    }

    @Override
    public void onChapterChanged(int chapterIndex, String bookId) {
        // Chapter reads are counted by recordChapterRead; the position is sent in saveReadProgress.
    }

    @Override
    public void loadLuckyDraw() {
        addDisposable(BookRepository.getInstance().getLuckyDraw()
                .compose(RxUtils::toSimpleSingle)
                .subscribe(bean -> getView().onLuckyInfoLoaded(bean),
                        throwable -> getView().hideLuckyFloat(throwable.getMessage())));
    }

    @Override
    public void loadLuckyProgress(final int type) {
        // type is passed to the view unchanged, so the view can tell apart the requests that asked
        // for progress.
        addDisposable(BookRepository.getInstance().getReadTime()
                .compose(RxUtils::toSimpleSingle)
                .subscribe(bean -> getView().onLuckyProgress(bean, type),
                        throwable -> LogUtil.error(TAG, throwable)));
    }

    /**
     * The screen waits for an answer before it closes, so every outcome answers: a type-1 reward
     * shows the dialog, anything else (and any error) skips it.
     */
    @Override
    public void loadExitReward() {
        addDisposable(BookRepository.getInstance().getExitReward()
                .compose(RxUtils::toSimpleSingle)
                .subscribe(bean -> {
                            if (bean.getType() == 1) {
                                getView().showLuckyDraw(bean);
                            } else {
                                getView().onSkipFreeReward(null);
                            }
                        },
                        throwable -> getView().onSkipFreeReward(throwable.getMessage())));
    }

    /** Sent on leaving the reader, so it is not tied to the view. */
    @Override
    public void saveReadProgress(int chapterIndex, String bookId) {
        BookRepository.getInstance().saveReadProgress(bookId, chapterIndex)
                .subscribeOn(Schedulers.io())
                .subscribe(o -> { }, throwable -> LogUtil.error(TAG, throwable));
    }

    /** The free chapter indices from markFreeChapters become marked chapters with their titles. */
    private static List<ChapterTitleInfo> toTitleInfos(List<Chapter> chapters, List<Integer> indices) {
        List<ChapterTitleInfo> infos = new ArrayList<>();
        for (Integer index : indices) {
            // Indices past the end are dropped. Step-based indices can overrun: 19 is dropped in a
            // 15-chapter book.
            if (index >= 0 && index < chapters.size()) {
                infos.add(new ChapterTitleInfo(index, chapters.get(index).getName()));
            }
        }
        return infos;
    }

    public void loadBookDetail(final String bookId, final String bookSource,
                               final String orderBy, final String queryText) {
        // markFreeChapters runs in doOnSuccess, before toSimpleSingle, so chapterIds is filled by
        // the time showChapters reads it.
        addDisposable(BookDetailRepository.getInstance()
                .getBookChapter(bookId, bookSource, orderBy, queryText)
                .doOnSuccess(info -> markFreeChapters(bookId, info))
                .compose(RxUtils::toSimpleSingle)
                .subscribe(info -> showChapters(info),
                        throwable -> showLoadError(bookSource, queryText, throwable)));
    }

    /**
     * On failure the view gets one empty Chapter and no marks, with the flag false. queryText
     * arrives here as chapterId.
     */
    private void showLoadError(String bookSource, String chapterId, Throwable throwable) throws Exception {
        ArrayList<Chapter> chapters = new ArrayList<>();
        chapters.add(new Chapter());
        getView().onChaptersUpdated(chapters, bookSource, chapterId, null, false);
        LogUtil.error(TAG, throwable);

    }

    private void showChapters(BookChapterInfo info) throws Exception {
        // The source and chapter id come from the response rather than from the request arguments,
        // and the flag is true.
        getView().onChaptersUpdated(info.getChapters(), info.getFrom(), info.getChapterId(),
                toTitleInfos(info.getChapters(), info.getChapterIds()), true);
    }

    @Override
    public void detachView() {
        super.detachView();
        // A countdown restarted after a login or a claim is not in the composite.
        if (countDownDis != null) {
            countDownDis.dispose();
        }
        // Listeners are cleared before manager is set to null. The null then turns later timer,
        // chapter and gift calls into no-ops.
        if (manager != null) {
            manager.clearListeners();
        }
        manager = null;
        if (dialog != null) {
            // The listener is cleared before dismissing, so dismissing sends no callback back into
            // this presenter.
            dialog.setListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

}
