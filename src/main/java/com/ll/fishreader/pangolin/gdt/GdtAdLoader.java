/*
 * Supplies native express ad views for page templates. bindTemplates builds one NativeExpressAD
 * loader per page id and asks the pool for its full capacity. GdtAdPool.requestAds then walks
 * those loaders in turn, asking one loader per call. Inside GdtAdListener, loaded views are
 * measured, given layout params and rendered without being in a window. Only views that report
 * render success are offered to the pool; load and render failures call notifyWaiters instead.
 * createView and getNextAdView take ready views out of the pool, and clicks and exposures are
 * reported as events tagged with the page id last passed to onAdClicked.
 */
package com.ll.fishreader.pangolin.gdt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.pangolin.AdClickListener;
import com.ll.fishreader.pangolin.AdTemplateView;
import com.ll.fishreader.pangolin.AdWaiter;
import com.ll.fishreader.pangolin.AdCache;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.view.AbstractTemplateView;
import com.ll.fishreader.widget.page.templates.view.RenderConfig;
import com.ll.fishreader.widget.page.templates.view.RenderConfigCopy;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class GdtAdLoader extends AbstractTemplateView implements AdWaiter, AdClickListener, AdTemplateView {
    private static final String LOG_TAG = "GDT_AD";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String AD_POS_ID = "YOUR_AD_POS_ID";
    /**
     * Pool capacity returned by GdtAdPool.capacity, and the size bindTemplates requests right
     * after rebinding.
     */
    private static final int PREFETCH_COUNT = 2;
    public static final String LOADER_TAG = "GDTADLoader";
    private Context context;
    /**
     * One loader per page id, in the order bindTemplates received them; it is cleared and refilled
     * on every non-empty bind.
     */
    private LinkedBlockingQueue<NativeExpressAD> adQueue;
    /**
     * Round-robin cursor over adQueue used by requestAds. It stays null until the first
     * bindTemplates call with page ids, which is why requestAds checks it.
     */
    @Nullable
    private Iterator<NativeExpressAD> adIterator;
    private int adWidthSpec;
    private int adHeightSpec;
    private GdtAdPool adPool;
    /**
     * Page id from the latest onAdClicked call, sent as curpage_id in click, exposure and no-data
     * reports; null until that call.
     */
    private String pageId;

    public GdtAdLoader(@NonNull Context context) {
        this.context = context;
        // Ad width is the screen width minus 36dp, fixed with EXACTLY; for example, on a
        // 1080-pixel screen where 36dp is 108px, the spec holds 972. Height is UNSPECIFIED so the
        // rendered ad measures to its own height.
        adWidthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(36.0F), View.MeasureSpec.EXACTLY);
        adHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        adQueue = new LinkedBlockingQueue<>();
        adPool = new GdtAdPool();
    }

    /**
     * Attached to each loader in bindTemplates; posId is the page id that loader was built for,
     * and it is logged and reported as attr.
     */
    class GdtAdListener implements NativeExpressAD.NativeExpressADListener {
        String posId;

        public GdtAdListener(String posId) {
            this.posId = posId;
        }

        /**
         * 广告点击回调
         */
        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            LogUtil.debug(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onADClicked", posId));
            // reportAd returns null when the view has no bound data, and then nothing is reported.
            final EventBuilder eventBuilder = reportAd(EventTracker.newEvent("ggtc"), nativeExpressADView);
            if (eventBuilder != null) {
                eventBuilder.put("attr", posId);
                eventBuilder.report();
            }
        }

        /**
         * 广告关闭浮层回调
         */
        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }

        /**
         * 广告关闭回调
         */
        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {

        }

        /**
         * 广告曝光回调
         */
        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            LogUtil.debug(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onADExposure", posId));
            // Exposure goes through EventLogger with the same event name and fields that clicks
            // send through EventTracker.
            final EventBuilder eventBuilder = reportAd(EventLogger.newEvent("ggtc"), nativeExpressADView);
            if (eventBuilder != null) {
                eventBuilder.put("attr", posId);
                eventBuilder.report();
            }
        }

        /**
         * 广告离开应用回调
         */
        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        /**
         * 广告加载回调
         */
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            // A null or empty list does nothing, and no waiter is notified on this path.
            if (list != null && list.size() > 0) {
                LogUtil.debug(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onLoad: %d", posId, list.size()));
                for (NativeExpressADView view : list) {
                    Log.i(LOG_TAG, "onLoad, video info: " + describeAd(view));
                    // 视频广告清除媒体监听器
                    if (view.getBoundData().getAdPatternType() == 2) {
                        view.setMediaListener(null);
                    }

                    view.setVisibility(View.VISIBLE);
                    // Measures at the width computed in the constructor; the layout params reuse
                    // that pixel width with a wrap-content height.
                    view.measure(adWidthSpec, adHeightSpec);
                    view.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(adWidthSpec),
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                    //用反射的方法来触发onAttachedToWindow
                    try {
                        // View.onAttachedToWindow is protected, hence getDeclaredMethod plus
                        // setAccessible; the view has not been added to any layout here. Any
                        // reflection failure is ignored and render still runs.
                        Method method = View.class.getDeclaredMethod("onAttachedToWindow");
                        method.setAccessible(true);
                        method.invoke(view);
                    } catch (Exception e) {
                    }
                    // The render result arrives through onRenderSuccess or onRenderFail, which
                    // decide whether this view enters the pool.
                    view.render();
                }
            }
        }

        /**
         * 广告打开浮层回调
         */
        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        /**
         * 广告加载失败回调
         */
        @Override
        public void onNoAD(AdError adError) {
            LogUtil.error(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onNoAD!", posId));
            // No ad reaches the pool from this request; pool waiters are notified instead.
            adPool.notifyWaiters();
        }

        /**
         * 渲染失败回调
         */
        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            adPool.notifyWaiters();
        }

        /**
         * 渲染成功回调
         */
        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            LogUtil.debug(LOG_TAG, String.format(Locale.getDefault(), "posId=%s, onRenderSuccess", posId));
            // Only rendered views are added to the pool; getNextAdView later takes them out
            // through nextAd.
            adPool.offer(nativeExpressADView);
        }
    }

    /**
     * Adds curpage_id, plus an ad_type built from the pattern type, to the builder, or returns
     * null when the view has no bound data. Example: pattern type 3 gives GDT_AD_NATIVE_3IMAGE,
     * and any unlisted type gives GDT_AD_DEFAULT.
     */
    private EventBuilder reportAd(EventBuilder builder, NativeExpressADView adView) {
        final AdData adData = adView.getBoundData();
        if (adData == null) {
            return null;
        }

        builder.put("curpage_id", pageId);

        String adTypeName;
        switch (adData.getAdPatternType()) {
            case 1:
                adTypeName = "NATIVE_2IMAGE_2TEXT";
                break;
            case 2:
                adTypeName = "NATIVE_VIDEO";
                break;
            case 3:
                adTypeName = "NATIVE_3IMAGE";
                break;
            case 4:
                adTypeName = "NATIVE_1IMAGE_2TEXT";
                break;
            default:
                adTypeName = "DEFAULT";
        }

        builder.put("ad_type", "GDT_AD_" + adTypeName);
        return builder;
    }

    /**
     * Formats player state, duration and position for logging in the shape
     * {state:…,duration:…,position:…}; returns null when there is no player.
     */
    private static String describeVideo(AdData.VideoPlayer videoPlayer) {
        return videoPlayer == null ? null : "{" +
                "state:" + videoPlayer.getVideoState() +
                ",duration:" + videoPlayer.getDuration() +
                ",position:" + videoPlayer.getCurrentPosition() +
                '}';
    }

    /**
     * Builds a one-line log description of title, description and pattern type, adding player info
     * for pattern type 2; returns null when the view has no bound data.
     */
    private static String describeAd(NativeExpressADView view) {
        final AdData adData = view.getBoundData();
        if (adData == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("title:").append(adData.getTitle())
                .append(",").append("desc:").append(adData.getDesc())
                .append(",").append("patternType:").append(adData.getAdPatternType());

        if (adData.getAdPatternType() == 2) {
            builder.append(", video info: ").append(describeVideo(adData.getProperty(AdData.VideoPlayer.class)));
        }

        return builder.toString();
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable RenderConfigCopy renderConfigCopy) {
        // The context, container and render config are not read; the view comes straight from the
        // pool and may be null.
        return getNextAdView();
    }

    public @Nullable
    NativeExpressADView getNextAdView() {
        // An empty pool yields null and a ggtcsn event with error_type nodata for the current page
        // id.
        @Nullable
        NativeExpressADView ret = adPool.nextAd();
        if (ret == null) {
            EventLogger.newEvent("ggtcsn")
                    .put("curpage_id", pageId)
                    .put("ad_type", "source_gdt")
                    .put("error_type", "nodata")
                    .report();
        }

        return ret;
    }

    @Override
    public void reportExposure(@NonNull View view) {
        // Destroys the ad view once the template reports it; views of any other type are ignored.
        if (view instanceof NativeExpressADView) {
            NativeExpressADView adView = (NativeExpressADView) view;
            adView.destroy();
        }
    }

    @Override
    public void onAdClicked(String pageId) {
        // Only records the page id for later event reports.
        this.pageId = pageId;
    }

    @Override
    public void bindTemplates(List<String> pageIds) {
        // An empty list returns early and keeps the previous loaders, iterator and pool.
        if (pageIds.size() == 0) {
            return;
        }

        adQueue.clear();

        for (String pageId : pageIds) {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(-1,
                    -2), APP_ID,
                    pageId, new GdtAdListener(pageId));
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
            adQueue.add(nativeExpressAD);
        }
        // Taken over the new loaders, so no old page id is asked once the queue is rebuilt.
        adIterator = adQueue.iterator();

        // Asks for PREFETCH_COUNT, which is 2. With two page ids, requestAds only asks the first
        // loader for one ad on this call.
        adPool.requestLoad(adPool.capacity());
    }

    @Override
    public boolean fillConsumed(boolean loadIfNeeded) {
        return adPool.fillConsumed(loadIfNeeded);
    }


    @Nullable
    @Override
    public RenderConfig createConfig() {
        RenderConfig ret = new RenderConfig();
        ret.setStyle(350);
        return ret;
    }

    @Override
    public void prepareContent() {
        LogUtil.debug(LOG_TAG, "onLoaderCacheClear!");
        // Releases pooled views; the bound loaders and the iterator are kept.
        adPool.releaseAll();
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

    @Override
    public String getTemplateName() {
        return LOADER_TAG;
    }

    /**
     * Pool of rendered views that shares adQueue, adIterator and pageId with the outer loader and
     * is filled by the listener callbacks.
     */
    class GdtAdPool extends AdCache<NativeExpressADView> {
        @Override
        protected void requestLoad(int preloadSize) {
            // requestAds never reads its context argument, so null is passed.
            requestAds(null, preloadSize);
        }

        /**
         * Synchronized on the pool so requestAds calls advance adIterator one at a time. Each call
         * asks a single loader: with one page id it requests preloadSize ads, otherwise one ad
         * from the next loader, wrapping to the first after the last. Example: with ids a, b and
         * c, three calls ask a, b and c for one ad each, and a fourth call asks a again.
         */
        synchronized void requestAds(Context context, int preloadSize) {
            // A non-positive size, or no bindTemplates call with page ids yet, loads nothing and
            // only notifies waiters.
            if (preloadSize <= 0) {
                notifyWaiters();
                return;
            }

            if (adIterator == null) {
                notifyWaiters();
                return;
            }

            if (!adIterator.hasNext()) {
                // A fresh iterator from the head of the queue gives the wrap-around.
                adIterator = adQueue.iterator();
            }

            NativeExpressAD adGetter = adIterator.next();
            if (adGetter == null) {
                LogUtil.error(LOG_TAG, "NativeExpressAD is null!");
                notifyWaiters();
                return;
            }

            if (adQueue.size() == 1) {
                adGetter.loadAD(preloadSize);
            } else {
                adGetter.loadAD(1);
            }
            LogUtil.debug(LOG_TAG, "load AD from net! Request AD num=" + preloadSize);
        }

        protected void destroyAdView(@NonNull NativeExpressADView adView) {
            // Destroy is posted to the Android main thread, so it runs there whichever thread
            // drops the ad.
            AndroidSchedulers.mainThread().scheduleDirect(adView::destroy);
        }

        @Override
        protected void onAdDropped(@NonNull NativeExpressADView ad) {
            // Dropped views are destroyed rather than kept.
            destroyAdView(ad);
        }

        @Override
        public int capacity() {
            return PREFETCH_COUNT;
        }
    }
}
