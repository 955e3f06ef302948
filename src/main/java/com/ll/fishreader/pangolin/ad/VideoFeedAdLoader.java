/*
 * Supplies video feed ad cards to the page template system. bindTemplates builds one SDK loader
 * per template into loaderQueue and asks the inner VideoAdAdapter cache to fill up; that cache's
 * loadNext picks loaders in turn through the shared loaderIterator, and VideoAdListener puts the
 * results back into the cache. createView takes the next cached ad and wraps it in a FeedVideoView
 * sized from the specs computed in the constructor. prepareContent releases every cached video
 * player shared by those views.
 */
package com.ll.fishreader.pangolin.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdCache;
import com.ll.fishreader.pangolin.AdTemplateView;
import com.ll.fishreader.pangolin.AdWaiter;
import com.ll.fishreader.pangolin.ad.video.FeedVideoView;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.ui.activity.ActivityListener;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.view.AbstractTemplateView;
import com.ll.fishreader.widget.page.templates.view.RenderConfig;
import com.ll.fishreader.widget.page.templates.view.RenderConfigCopy;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 自渲染视频广告。
 *
 * 只有一个Loader时按请求数加载，多个Loader时轮流每次加载1个。
 *
 */
public class VideoFeedAdLoader extends AbstractTemplateView
        implements AdWaiter, AdTemplateView, ActivityListener {
    /**
     * Used as the adapter's capacity, which is also the count requested right after templates are
     * bound.
     */
    private static final int MAX_LOADERS = 2;

    /**
     * Shared with VideoAdAdapter.loadNext, which advances it and restarts it from the queue when
     * it runs out.
     */
    private
    @Nullable
    Iterator<TorchNativeAdLoader> loaderIterator;

    private VideoAdAdapter adCache = new VideoAdAdapter();
    private LinkedBlockingQueue<TorchNativeAdLoader> loaderQueue = new LinkedBlockingQueue<>();

    /**
     * Exact measure specs computed once at construction; createView reads only their sizes for
     * each card's layout params.
     */
    private int widthSpec;
    private int heightSpec;
    private boolean darkBackground;

    /**
     * The width is the screen width less 36dp; if dp2px(36) gives 108 on a 1080px screen, every
     * card is 972px wide. The height is the config's style value converted from dp.
     */
    public VideoFeedAdLoader() {
        widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics().widthPixels -
                DisplayUtils.dp2px(36.0F), View.MeasureSpec.EXACTLY);

        heightSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getConfig().getStyle()),
                View.MeasureSpec.EXACTLY);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context,
                           @NonNull TemplateViewContainer adContainer,
                           RenderConfigCopy config) {
        // No cached ad means no card: a no-data event with the video type is reported and null is
        // returned.
        final TorchNativeAd ad = getAd();
        if (ad == null) {
            EventLogger.create("ggtcsn")
                    .put("ad_type","juhe_video")
                    .put("error_type","nodata")
                    .report();
            return null;
        }

        // A new view is built for every call, each bound to a different ad taken from the cache.
        FeedVideoView nativeFeedAd = new FeedVideoView(context);
        // The flag set through setDarkBackground chooses the card background.
        nativeFeedAd.setDarkBackground(darkBackground);
        nativeFeedAd.setLayoutParams(TemplateViewContainer.createLayoutParams(
                View.MeasureSpec.getSize(widthSpec),
                View.MeasureSpec.getSize(heightSpec)));

        nativeFeedAd.bindAd(ad);
        return nativeFeedAd;
    }

    /**
     * 获取一个视频原生广告
     */
    public
    @Nullable
    TorchNativeAd getAd() {
        // Null when the cache is empty.
        return adCache.nextAd();
    }

    @Override
    public void reportExposure(@NonNull View displayingView) {
        // exposure is not reported here
    }

    @Override
    public void bindTemplates(List<String> templates) {
        // An empty template list keeps the old loaders and requests nothing.
        if (templates.size() == 0) return;
        // The old loaders are discarded here, only once a non-empty list is known.
        loaderQueue.clear();
        for (String template : templates) {
            TorchAdSpace adSpace = new TorchAdSpace(template);
            final TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(App.getContext(),
                    new VideoAdListener(), adSpace);
            loaderQueue.add(loader);
        }
        // Taken over the new loaders, so no old loader is asked once the queue is rebuilt.
        loaderIterator = loaderQueue.iterator();

        // With the capacity of 2 and two templates, this asks the first loader for one ad; with
        // one template, that loader is asked for both.
        adCache.requestLoad(adCache.capacity());
    }

    @Override
    public boolean fillConsumed(boolean loadIfNeeded) {
        return adCache.fillConsumed(loadIfNeeded);
    }

    /**
     * Caches the raw SDK ads; releaseAd is empty, so a dropped ad is simply let go.
     */
    class VideoAdAdapter extends AdCache<TorchNativeAd> {
        @Override
        protected void requestLoad(int count) {
            loadNext(count);
        }

        protected void releaseAd(@NonNull TorchNativeAd ad) {
            //EMPTY
        }

        @Override
        protected void onAdDropped(@NonNull TorchNativeAd ad) {
            releaseAd(ad);
        }

        /**
         * With a single loader, one call asks it for all `count` ads. With several loaders,
         * each call asks only the next one for a single ad. For example, count 2 with two
         * loaders loads 1 from the first loader now.
         */
        synchronized void loadNext(int count) {
            // A zero or negative count starts nothing and releases the waiters.
            if (count <= 0) {
                notifyWaiters();
                return;
            }
            if (loaderIterator == null) {
                notifyWaiters();
                return;
            }
            if (!loaderIterator.hasNext()) {
                loaderIterator = loaderQueue.iterator();
            }
            final TorchNativeAdLoader loader = loaderIterator.next();
            // The branch depends on the queue size at call time, so rebinding with a different
            // number of templates changes how many ads one call asks for.
            if (loaderQueue.size() == 1) {
                loader.loadAds(count);
            } else {
                loader.loadAds(1);
            }
        }

        @Override
        public int capacity() {
            return MAX_LOADERS;
        }
    }

    @Override
    public
    @Nullable
    RenderConfig createConfig() {
        // Each call returns a fresh config with caching turned on.
        RenderConfig config = new RenderConfig();
        config.setCacheEnabled(true);
        config.setStyle(260);
        return config;
    }

    @Override
    public void setDarkBackground(boolean dark) {
        // Only cards created after this call pick up the new value; views built earlier keep their
        // background.
        this.darkBackground = dark;
    }

    @Override
    public void prepareContent() {
        // The player cache is static, so this releases players held by every FeedVideoView, not
        // only those from this loader.
        FeedVideoView.releaseAll();
    }

    /**
     * One listener type serves every template; results are not told apart by position id.
     */
    class VideoAdListener implements TorchAdLoaderListener {
        @Override
        public void onAdLoadSuccess(Object o) {
            final List<TorchNativeAd> ads = (List<TorchNativeAd>) o;
            onAds(ads);
        }

        @Override
        public void onAdLoadFailed(int errorCode, String msg) {
            LogUtil.e("TorchVideoFeedAdLoader Failed to load video feed ad! " +
                    "code=" + errorCode + ",msg=" + msg);
            adCache.notifyWaiters();
        }

        public void onAds(List<TorchNativeAd> ads) {
            // A null or empty result adds nothing and only releases the waiters.
            if (ads == null || ads.size() == 0) {
                adCache.notifyWaiters();
                return;
            }
            adCache.addAll(ads);
        }

    }

    @Override public boolean isDeferred() {
        return false;
    }

    @Override
    public String getTemplateName() {
        // Fixed name returned for every instance.
        return "TorchVideoFeedAdLoader";
    }
}
