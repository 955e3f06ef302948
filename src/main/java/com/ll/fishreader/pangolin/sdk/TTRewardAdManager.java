/*
 * Keeps a singleton pool of rewarded video ads and shows them on request. preloadAds sends a
 * request on the io scheduler while the pool holds at most one ad and failures have not hit the
 * back-off limit. Each failure counts and retries, and each success clears the counters and
 * enqueues the ad. showRewardAd resets the counters, then shows the head ad with a listener that
 * can post an AdRefreshEvent. observeRewardPlayed turns those events into a server report when a
 * video completes. A reload event on the bus also resets the counters.
 */
package com.ll.fishreader.pangolin.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.event.AdReloadEvent;
import com.ll.fishreader.model.repository.BookFilterRepository;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TTRewardAdManager {

    private static final Boolean DEBUG_LOG = false;
    private static final String TAG = TTRewardAdManager.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static TTRewardAdManager instance;

    /**
     * Filled by the load callback and drained by showRewardAd, possibly from different threads.
     */
    private ConcurrentLinkedQueue<TTRewardVideoAd> rewardAdQueue;
    /**
     * Consecutive load failures; cleared by a successful load or by reset.
     */
    private AtomicInteger failCount;
    /**
     * Time of the last failure in milliseconds, or 0 when cleared, which makes the 18 second check
     * pass at once.
     */
    private AtomicLong lastFailTime;

    private DisplayMetrics displayMetrics;

    private TTAdNative ttAdNative;
    private CompositeDisposable compositeDisposable;

    private TTRewardAdManager() {
        this.rewardAdQueue = new ConcurrentLinkedQueue<>();
        this.failCount = new AtomicInteger();
        this.lastFailTime = new AtomicLong();
        this.displayMetrics = App.getContext().getResources().getDisplayMetrics();
        this.ttAdNative = AdManagerHolder.getAdManager().createAdNative(App.getContext());
        this.compositeDisposable = new CompositeDisposable();
        // Kept in compositeDisposable; reload events are handled on the io scheduler.
        compositeDisposable.add(RxBus.getInstance().observeType(AdReloadEvent.class).observeOn(Schedulers.io()).subscribe(e -> {
            onEvent(e);
        }));
    }

    public static synchronized TTRewardAdManager getInstance() {
        if (TTRewardAdManager.instance == null) {
            TTRewardAdManager.instance = new TTRewardAdManager();
        }
        return TTRewardAdManager.instance;
    }

    private void onEvent(AdReloadEvent e) throws Exception {
        if (e.reload) {
            reset();
        }
    }

    /**
     * Only events from type 2 with state 1, a completed video, trigger the server report, which
     * runs on a new thread. States 2 and 3 come from video error and close.
     */
    private static void onRewardPlayed(AdRefreshEvent e) throws Exception {
        if (DEBUG_LOG) Log.e(TAG, "RewardAd played : " + e.getState());

        if (e.getFromType() == 2) {
            if (e.getState() == 1) {
                Schedulers.newThread().scheduleDirect(() -> reportRewardComplete());
            } else {
                if (DEBUG_LOG) ToastUtils.show("RewardAd played : " + e.getState());
            }
        }
    }

    private AdSlot buildAdSlot() {
        // Sized to the screen and asks for two ads per request.
        return new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID")
                .setImageAcceptedSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setUserID("")//用户id,必传参数
                .setOrientation(1)//必传参数，表不横竖屏
                .setMediaExtra("media_extra") //用户透传的extra
                .build();
    }

    private static void reportRewardComplete() {
        // 请求播放广告接口
        BookFilterRepository.getInstance().getApi().reportRewardComplete()
                .subscribe(() -> { }, throwable -> LogUtil.error(TAG, throwable));
        if (DEBUG_LOG) Log.e(TAG, "RewardAd played complete, send msg to server ");
    }

    private void loadRewardAd() {
        if (DEBUG_LOG) Log.e(TAG, "请求加载广告");
        ttAdNative.loadRewardVideoAd(buildAdSlot(), rewardListener);
    }

    public void showRewardAd(Activity activity, int scene, boolean autoReload) {
        // Clearing the back-off here may start a preload before the head ad is taken.
        reset(); // 重置加载计数器
        if (!rewardAdQueue.isEmpty()) {
            TTRewardVideoAd ad = rewardAdQueue.poll();
            // The scene becomes the event's type and the ad's interaction type fills the
            // listener's pageId.
            ad.setRewardAdInteractionListener(new RewardInteractionListener(scene, ad.getInteractionType(), autoReload));
            ad.showRewardVideoAd(activity);
        }
    }

    public void requestPermission() {
        AdManagerHolder.getAdManager().requestPermissionIfNecessary(App.getContext());
    }

    public void preloadAds() {
        if (DEBUG_LOG) Log.e(TAG, "缓存池广告数量：" + rewardAdQueue.size());
        // Example: with one ad queued, three failures and the last one 10 s ago, nothing loads;
        // from 18 s after that failure a load is sent. With two ads queued nothing loads.
        if (rewardAdQueue.size() <= 1 && (failCount.get() < 3 || System.currentTimeMillis() - lastFailTime.get() >= 18000L)) {
            Schedulers.io().scheduleDirect(() -> loadRewardAd());
        }
    }

    public void reset() {
        failCount.set(0);
        lastFailTime.set(0);
        // Clearing both counters first lets this preload pass the failure check.
        preloadAds();
    }

    public Disposable observeRewardPlayed() {
        // Callers own the returned Disposable; handling runs on the main thread.
        return RxBus.getInstance().observeType(AdRefreshEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(e -> {
            onRewardPlayed(e);
        });
    }

    private TTAdNative.RewardVideoAdListener rewardListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            if (DEBUG_LOG) {
                Log.e(TAG, "加载广告失败 code : " + code + " message : " + message);
                ToastUtils.show(App.getContext().getString(R.string.ad_toast_load_error));
            }

            // Failures one and two retry at once through preloadAds; after the third, retries wait
            // until 18 s have passed and something calls preloadAds or reset again.
            failCount.set(failCount.get() + 1);
            lastFailTime.set(System.currentTimeMillis());
            preloadAds();
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            if (DEBUG_LOG) Log.e(TAG, "加载广告成功");
            failCount.set(0);
            lastFailTime.set(0);
            // Success clears the back-off but does not request more ads by itself.
            rewardAdQueue.offer(ttRewardVideoAd);
        }

        @Override
        public void onRewardVideoCached() {

        }
    };

    private static class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        /**
         * A single event object per shown ad; each callback overwrites its state before posting.
         */
        private AdRefreshEvent rewardEvent = new AdRefreshEvent();

        /**
         * Keeps the click report to at most once per shown ad.
         */
        private AtomicBoolean clickReported = new AtomicBoolean(false);

        private int pageId;
        private boolean autoReload = false;

        public RewardInteractionListener(int fromType, int pageId, boolean autoReload) {
            this.rewardEvent.setFromType(fromType);
            this.pageId = pageId;
            this.autoReload = autoReload;
        }

        public void postEvent() {
            RxBus.getInstance().post(rewardEvent);
        }

        @Override
        public void onAdClose() {
            // State 3 marks a close; like states 1 and 2, it is posted only when autoReload is
            // set.
            rewardEvent.setState(3);
            if (autoReload) {
                postEvent();
            }
        }

        @Override
        public void onAdShow() {
            // Reports the impression with the page id given at construction.
            EventBuilder.create("all").setType("advideo").putInt("curpage_id", pageId).report();
        }

        @Override
        public void onAdVideoBarClick() {
            if (!clickReported.getAndSet(true)) {
                EventTracker.create("adlink").setType("advideo").putInt("curpage_id", pageId).report();
            }
        }

        @Override
        public void onVideoComplete() {
            rewardEvent.setState(1);
            if (autoReload) {
                postEvent();
            }
        }

        @Override
        public void onVideoError() {
            rewardEvent.setState(2);
            if (autoReload) {
                postEvent();
            }
        }

        @Override
        public void onRewardVerify(boolean verified, int amount, String name) {
            // 服务端广告奖励发放回调
        }
    }
}
