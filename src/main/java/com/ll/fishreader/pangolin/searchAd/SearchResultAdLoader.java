/*
 * Template view that serves search-result ads from its own SearchAdViewGenerator, which starts
 * loading as soon as this loader is built. createView sizes each generated view to the screen
 * width minus 36dp with a free height. reportExposure releases SearchAdView instances. The click
 * and fill calls are forwarded to the generator, and the pending flag is stored and passed to each
 * new view.
 */
package com.ll.fishreader.pangolin.searchAd;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.FrameLayout;

import com.ll.fishreader.pangolin.AdClickListener;
import com.ll.fishreader.pangolin.AdTemplateView;
import com.ll.fishreader.pangolin.AdWaiter;
import com.ll.fishreader.pangolin.searchAd.view.SearchAdView;
import com.ll.fishreader.ui.activity.ActivityListener;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.page.templates.view.AbstractTemplateView;
import com.ll.fishreader.widget.page.templates.view.RenderConfig;
import com.ll.fishreader.widget.page.templates.view.RenderConfigCopy;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchResultAdLoader extends AbstractTemplateView
        implements AdWaiter, AdClickListener, AdTemplateView, ActivityListener {
    private final SearchAdViewGenerator generator;
    private final int widthSpec;
    private final int heightSpec;
    private static final String LOG_TAG = "SearchResultAdLoader";

    /**
     * Kept weak; setActivity shares the same reference with the generator, so views created
     * afterwards receive it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Boxed and null until setPendingFlag is called; it is passed unchanged to each view created.
     */
    private Boolean pendingFlag;

    public SearchAdViewGenerator getGenerator() {
        return generator;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        generator.setActivityRef(activityRef);
    }

    public SearchResultAdLoader() {
        // Same sizing as the other ad loaders: screen width minus 36dp, exact, with unspecified
        // height.
        widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(36.0F), View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        generator = new SearchAdViewGenerator();
    }


    @MainThread
    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable RenderConfigCopy renderConfigCopy) {
        // Null when the generator's cache is empty, and then no measuring happens.
        View ret = generator.createView(context, pendingFlag);
        if (ret != null) {
            ret.measure(widthSpec, heightSpec);
            ret.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(widthSpec),
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return ret;
    }

    @Override
    public void reportExposure(@NonNull View view) {
        LogUtil.info(LOG_TAG, " onViewReleased:" + view);
        // Other view types are logged but not released.
        if (view instanceof SearchAdView) {
            ((SearchAdView) view).release();
        }
    }

    @Override
    public void onAdClicked(String pageId) {
        // The page id becomes the generator's book id for reports and for new views.
        generator.setBookId(pageId);
    }

    @Override
    public void bindTemplates(List<String> pageIds) {

    }

    @Override
    public boolean fillConsumed(boolean loadIfNeeded) {
        return getGenerator().fillConsumed(loadIfNeeded);
    }

    @Nullable
    @Override
    public RenderConfig createConfig() {
        RenderConfig ret = new RenderConfig();
        ret.setStyle(215);
        return ret;
    }

    @Override
    public void setPendingFlag(boolean isDefer) {
        pendingFlag = isDefer;
    }

    @Override
    public void prepareContent() {
        LogUtil.info(LOG_TAG, "onLoaderCacheClear");
        // Cancels pending loads and the status subscription, then empties the cache.
        generator.release();
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

    @Override
    public String getTemplateName() {
        return "SearchResultAdLoader";
    }
}
