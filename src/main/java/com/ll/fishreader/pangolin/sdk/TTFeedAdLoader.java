/*
 * Fills a two-ad cache with feed ads, asking one ad slot at a time in round-robin order. The cache
 * base calls requestLoad, which reaches loadFeedAd. That method takes the next slot from the queue
 * built in onTemplatesBound, wrapping to the first slot after the last, and sends one SDK request.
 * Loaded ads become NativeAdBean objects on a new thread and go to addAll, while request errors
 * and empty results notify waiters instead. getAdBean hands out the next cached ad, and a
 * visibility change releases all cached ads.
 */
package com.ll.fishreader.pangolin.sdk;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdCache;
import com.ll.fishreader.pangolin.AdSlotListener;
import com.ll.fishreader.pangolin.AdWaiter;
import com.ll.fishreader.pangolin.NativeAdBean;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.ToastUtils;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 穿山甲阅读页信息流广告加载器，按广告位轮流请求广告。
 */
public final class TTFeedAdLoader extends AdCache<NativeAdBean>
        implements AdWaiter, AdSlotListener {

    /**
     * When true, each request logs its slot id and each load error shows a toast.
     */
    private boolean debug = false;
    private String tag = getClass().getSimpleName();
    /**
     * Stays null until onTemplatesBound gets slots; until then every load request only notifies
     * waiters.
     */
    private Iterator<? extends AdSlot> adSlotIterator;
    /**
     * Holds one slot per id from the last non-empty id list; loadFeedAd iterates it and restarts
     * it when exhausted.
     */
    private LinkedBlockingQueue<AdSlot> adSlotQueue;
    /**
     * Created once; getAdManager initializes the SDK first if that has not happened yet.
     */
    private TTAdNative ttAdNative;

    public TTFeedAdLoader() {
        ttAdNative = AdManagerHolder.getAdManager().createAdNative(App.getContext());
        adSlotQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public void onVisibilityChanged() {
        releaseAll();
    }

    @Override
    public int capacity() {
        return 2;
    }

    @Override
    protected void requestLoad(int requestNum) {
        // The count only gates the request: any positive value still sends a single request for
        // one slot.
        loadFeedAd(requestNum);
    }

    @Override
    protected void onAdDropped(@NotNull NativeAdBean needReleaseAd) {
        // Dropped ads are recycled here rather than left to the caller.
        needReleaseAd.recycle();
    }

    /**
     * @param aidList 广告位 ID 列表
     */
    @Override
    public void onTemplatesBound(@NotNull List<String> aidList) {
        // An empty list keeps the slots and starts no load.
        if (aidList.size() == 0) {
            return;
        }
        // Cleared first so slots from an earlier id list do not stay in the rotation.
        adSlotQueue.clear();
        //step4:创建feed广告请求类型参数AdSlot,具体参数含义参考文档
        for (String sid : aidList) {
            // Each slot asks for one ad with a 592 by 333 image.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(sid)
                    .setImageAcceptedSize(592, 333)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setUserID("")
                    .setOrientation(1)
                    .build();
            adSlotQueue.add(adSlot);
        }
        // Taken over the new slots, so no old slot is asked once the queue is rebuilt.
        adSlotIterator = adSlotQueue.iterator();
        // Starts loading at once for whatever the cache reports as missing, so ads are requested
        // as soon as slots exist.
        loadFeedAd(countToLoad());
    }

    @Override
    @Nullable
    public NativeAdBean getAdBean() {
        NativeAdBean ad = nextAd();
        if (ad == null) {
            // An empty cache at the moment of display is reported as a "nodata" event before null
            // is returned.
            EventLogger.create("ggtcsn").put("ad_type", "source_csj").put("error_type", "nodata").report();
        }
        return ad;
    }

    /**
     * Synchronized so concurrent callers advance the shared iterator one at a time. With ids [a,
     * b, c], successive calls request a, b, c, then a again.
     */
    public final synchronized void loadFeedAd(int count) {
        if (count <= 0) {
            // A zero or negative count sends no request but still signals the waiters.
            notifyWaiters();
            return;
        }
        if (adSlotIterator == null) {
            notifyWaiters();
            return;
        }
        if (adSlotIterator.hasNext() == false) {
            // Wraps the rotation by taking a fresh iterator over the same queue.
            adSlotIterator = adSlotQueue.iterator();
        }
        AdSlot currentSlot = adSlotIterator.next();
        if (currentSlot == null) {
            LogUtil.e(tag, "AdSlot is null!");
            notifyWaiters();
            return;
        }
        if (debug) {
            Locale locale = Locale.getDefault();
            String log = String.format(locale, "TTReaderFeedAd start loading, posId=%s", currentSlot.getCodeId());
            Log.i("AdvertisementManager", log);
        }
        ttAdNative.loadFeedAd(currentSlot, new TTAdNative.FeedAdListener() {
            /**
             * 广告加载失败回调
             *
             * @param code 错误码
             * @param message 错误信息
             */
            @Override
            public void onError(int code, @Nullable String message) {
                // A failed request is not retried here; waiters are signalled and the next load
                // request moves on to the next slot.
                notifyWaiters();

                if (debug) {
                    ToastUtils.show("穿山甲广告阅读广告加载失败，error ： " + code + ", errorMessage : " + message);
                }
            }

            /**
             * 广告信息流加载到广告后的回调
             */
            @Override
            public void onFeedAdLoad(@Nullable List<TTFeedAd> list) {
                if (list != null && list.size() > 0) {
                    ArrayList<NativeAdBean> ads = new ArrayList<>();
                    // Starts a non-daemon thread with default priority and no name, so ad
                    // conversion runs off the SDK callback thread.
                    ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            for (TTFeedAd item : list) {
                                try {
                                    // Each bean is tagged with the code id of the slot that
                                    // produced it.
                                    NativeAdBean bean = new NativeAdBean().bindFeedAd(currentSlot.getCodeId(), item);
                                    ads.add(bean);
                                } catch (Exception e) {
                                    // 单条广告转换失败时跳过
                                }
                            }
                            // Called even when every conversion failed, in which case an empty
                            // list is added.
                            addAll(ads);
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    // A null or empty result is handled like an error.
                    notifyWaiters();
                }
            }
        });
    }
}
