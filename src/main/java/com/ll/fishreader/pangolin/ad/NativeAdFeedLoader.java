/*
 * Keeps a small cache of native feed ads for an ad slot, filled by ad SDK loaders that are built
 * one per template position id. onTemplatesBound rebuilds loaderQueue and the shared
 * loaderIterator, and loadNext then starts one loader at a time, in turn. Each loader's
 * NativeAdLoadListener moves the returned ads onto the io scheduler, wraps them in NativeAdBean
 * and hands them to the AdCache base through addAll. getAdBean takes beans back out through
 * nextAd, and dropped beans are recycled. Until templates are bound, every load request only calls
 * notifyWaiters.
 */
package com.ll.fishreader.pangolin.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdCache;
import com.ll.fishreader.pangolin.AdSlotListener;
import com.ll.fishreader.pangolin.NativeAdBean;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.schedulers.Schedulers;

/**
 * TorchNativeAd 原生广告的加载与缓存
 */
public class NativeAdFeedLoader extends AdCache<NativeAdBean> implements AdSlotListener {
    /**
     * 最大缓存数量
     */
    private static final int MAX_LOADERS = 2;
    /**
     * Gates the Log calls in handleAds; while it is false those lines are skipped.
     */
    private static final Boolean DEBUG = false;
    private static final String TAG = NativeAdFeedLoader.class.getSimpleName();

    /**
     * Null until onTemplatesBound first gets a non-empty list. loadNext restarts it from the queue
     * head when it runs out, so loaders are asked in rotation: with templates A and B, calls go A,
     * B, A.
     */
    private
    @Nullable
    Iterator<TorchNativeAdLoader> loaderIterator;
    /**
     * Holds one loader per bound position id, in template order; onTemplatesBound clears and
     * refills it.
     */
    private LinkedBlockingQueue<TorchNativeAdLoader> loaderQueue = new LinkedBlockingQueue<>();

    /**
     * Does nothing but wake waiters when no ads are wanted or no templates were ever bound.
     * Otherwise it starts exactly one loader per call, taking turns through loaderQueue.
     */
    private synchronized void loadNext(int count) {
        // A zero or negative count starts nothing, so the waiters are released at once.
        if (count <= 0) {
            notifyWaiters();
            return;
        }
        if (loaderIterator == null) {
            notifyWaiters();
            return;
        }
        // Restart at the head. The queue is never empty here, because onTemplatesBound returns
        // before clearing when it gets an empty list.
        if (!loaderIterator.hasNext()) {
            loaderIterator = loaderQueue.iterator();
        }
        final TorchNativeAdLoader loader = loaderIterator.next();
        if (loader == null) {
            LogUtil.e(TAG, "TorchNativeAdLoader is null!");
            notifyWaiters();
            return;
        }
        // loadAds takes no count, so each call fetches one SDK batch from this loader whatever
        // count was asked; a count of 3 still starts a single load.
        loader.loadAds();
    }

    @Override
    public void onVisibilityChanged() {
        // Any visibility change of the slot, shown or hidden, hands off to the base releaseAll.
        releaseAll();
    }

    @Override
    protected void requestLoad(int count) {
        loadNext(count);
    }

    /**
     * The only caller shown is onAdDropped, so every bean the base drops is recycled.
     */
    protected void recycle(@NonNull NativeAdBean ad) {
        ad.recycle();
    }

    @Override
    public void onTemplatesBound(List<String> templates) {
        // An empty template list keeps the existing loaders and starts no load.
        if (templates.size() == 0) return;
        loaderQueue.clear();

        // Each listener carries its position id, so a failure log names the template that failed.
        for (String posId : templates) {
            final TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(App.getContext(),
                    new NativeAdLoadListener(posId),
                    new TorchAdSpace(posId));
            loaderQueue.add(loader);
        }
        // Taken over the new loaders, so no old loader is asked once the queue is rebuilt.
        loaderIterator = loaderQueue.iterator();
        // countToLoad from the base decides how much to start; a result of zero or less only
        // notifies waiters.
        loadNext(countToLoad());
    }

    /**
     * 从缓存中获取一个广告实例
     */
    @Override
    public NativeAdBean getAdBean() {
        final NativeAdBean adBean = nextAd();
        // An empty cache is reported as a no-data event tagged with the aggregated source type
        // before null goes back to the caller.
        if(adBean==null){
            EventLogger.create("ggtcsn")
                    .put("ad_type","source_juhe")
                    .put("error_type","nodata")
                    .report();
        }
        return adBean;
    }

    @Override
    protected void onAdDropped(@NonNull NativeAdBean ad) {
        recycle(ad);
    }

    /**
     * One instance per loader; the position id is used only in the failure log.
     */
    class NativeAdLoadListener implements TorchAdLoaderListener {
        String posId;

        public NativeAdLoadListener(String posId) {
            this.posId = posId;
        }

        public void dispatchAds(final List<TorchNativeAd> ads) {
            // Conversion runs on the io scheduler rather than directly inside the SDK callback.
            Schedulers.io().scheduleDirect(() -> handleAds(ads));
        }

        /**
         * Null ads and ads whose conversion throws are skipped, and all surviving beans go to the
         * cache in one addAll. For three ads where one is null and one throws, addAll gets a
         * single bean. Only a null or empty list notifies waiters.
         */
        private void handleAds(List<TorchNativeAd> ads) {
            if (ads != null && ads.size() > 0) {
                if (DEBUG) {
                    Log.e(TAG, "mAdCacheQueryQueue, adsize : " + ads.size());
                }
                List<NativeAdBean> adsBeans = new ArrayList<>();
                for (TorchNativeAd nativeAd : ads) {
                    if (nativeAd != null) {
                        try {
                            final NativeAdBean nativeAdBean = new NativeAdBean().bindTorchAd(nativeAd);
                            adsBeans.add(nativeAdBean);

                            if (DEBUG) {
                                Log.i(
                                        "AdvertisementManager", String.format(Locale.getDefault(),
                                                "TorchNativeAd loaded, posId=%s",
                                                nativeAd.getAdSpaceId()));
                            }
                        } catch (Exception e) {
                            if (DEBUG) {
                                Log.e(TAG, "TorchNativeAd to BitmapTorchNativeAd Eror : " + e.getMessage());
                            }
                        }
                    }
                }
                addAll(adsBeans);
            } else {
                notifyWaiters();
            }
        }

        @Override
        public void onAdLoadSuccess(Object o) {
            // The unchecked cast relies on the SDK passing a list of native ads; an object that is
            // not a List throws here on the callback thread.
            final List<TorchNativeAd> ads = (List<TorchNativeAd>) o;
            dispatchAds(ads);
        }

        @Override
        public void onAdLoadFailed(int errorCode, String msg) {
            // Waiters are released before logging, so a failed load does not leave the request
            // open.
            notifyWaiters();
            LogUtil.e(TAG, String.format(Locale.getDefault(),
                    "TorchNativeAd posId=%s, onAdLoadFailed %d, %s",
                    posId, errorCode, msg));
        }
    }

    @Override
    public int capacity() {
        // The base cache takes this as its size limit.
        return MAX_LOADERS;
    }

}
