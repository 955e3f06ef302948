/*
 * Puts one TemplateLoader's view into a page. The private LoaderRenderer makes the view at the
 * page width and stores it in a TemplateViewHolder that it shares with the item. The
 * TemplateViewDrawable base draws that view, and the item uses the holder to forward touches and
 * clicks to the live view and to hand it back to the loader on release. Each drawAd compares
 * PageTemplateManager's config version with the one the item last saw, and releases the view when
 * the two differ.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.page.PageConfig;
import com.ll.fishreader.widget.page.PageContext;
import com.ll.fishreader.widget.page.PageView;

/**
 * A template view from a {@link TemplateLoader} placed in a page: drawn as a snapshot into the
 * page, with its live view laid over the page while the page is shown.
 */
public class PageTemplateItem extends TemplateViewDrawable {
    @Nullable
    private final TemplateLoader loader;
    /**
     * Shared with the LoaderRenderer: the renderer stores the view it makes here, and the item
     * reads it to forward touches and clicks and to release it.
     */
    private final TemplateViewHolder holder;
    // the page config the live view was made for
    private int configVersion = PageTemplateManager.getInstance().getConfigVersion();

    public PageTemplateItem(@Nullable TemplateLoader loader) {
        this(loader, new TemplateViewHolder());
    }

    /**
     * The holder is a parameter so that the same instance can go both to the super call and to the
     * field, since no local can be made before super().
     */
    private PageTemplateItem(@Nullable TemplateLoader loader, TemplateViewHolder holder) {
        super(TemplateViewManager.getInstance(), new LoaderRenderer(loader, holder));
        this.loader = loader;
        this.holder = holder;
        TemplateViewManager.getInstance().track(this);
        TemplateConfig config = loader == null ? null : loader.createConfig();
        // Only a positive height sets the item's height; for example, 60 dp goes through dpToPx. A
        // null config or a height of zero keeps the base's height.
        if (config != null && config.getHeight() > 0) {
            setHeight(DisplayUtils.dpToPx(config.getHeight()));
        }
    }

    @Nullable
    public TemplateLoader getLoader() {
        return loader;
    }

    @Override
    public void attach(PageView pageView) {
        // the manager finds the page shown through the page view
        TemplateViewManager.getInstance().setPage(pageView);
    }

    @Override
    public void drawAd(Canvas canvas, int top, int left, int paddingH, int right) {
        // a view made for another page size, mode, style or night mode is made anew
        int version = PageTemplateManager.getInstance().getConfigVersion();
        // Example: the item was made at version 1 and a night-mode switch raised the version to 2.
        // The view made for version 1 is released and 2 is stored, so this happens once per
        // change.
        if (version != configVersion) {
            release();
            configVersion = version;
        }
        // the snapshot is taken anew, so what the view got since it was made (a reply) is drawn
        drawInternal(canvas, top, left, paddingH, right, true);
    }

    /**
     * The page holding this is shown: the live view goes over the room it was drawn in, once the
     * turn to the page has ended.
     */
    @Override
    public void onExposed(View view) {
        super.onExposed(view);
        PageContext page = TemplateViewManager.getInstance().getPage();
        // With no page set yet, the item is treated as not turning.
        if (page == null || !page.isTurning()) {
            onPageEvent(1);
        }
        // Exposure is reported only when a live view was made, with the loader's name and the
        // current book id.
        if (loader != null && holder.getView() != null) {
            EventReporter.create("readingrc")
                    .put("attr", loader.getName())
                    .put("curpage_id", ReadActivity.currentBookId)
                    .send();
        }
    }

    /**
     * A touch the page takes inside the live view goes on to it.
     */
    @Override
    protected boolean handleTouchRect(Context context, View view, MotionEvent event, int rawX, int rawY) {
        View live = holder.getView();
        // A view that is not made yet, or not in the container, has no place on screen to hit.
        if (live == null || live.getParent() == null) {
            return false;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) live.getLayoutParams();
        // The margins place the view in the container, so subtracting them gives view-local
        // coordinates. For example, leftMargin 40, topMargin 500 and a touch at (100, 520) give
        // (60, 20), which lies inside a 300x60 view, so the touch is dispatched.
        int x = rawX - lp.leftMargin;
        int y = rawY - lp.topMargin;
        // The edges are exclusive: a y equal to the measured height is already outside.
        if (x < 0 || y < 0 || x >= live.getMeasuredWidth() || y >= live.getMeasuredHeight()) {
            return false;
        }
        // A copy is moved and then recycled, so the page's own event keeps its coordinates.
        MotionEvent local = MotionEvent.obtain(event);
        local.setLocation(x, y);
        boolean taken = live.dispatchTouchEvent(local);
        local.recycle();
        return taken;
    }

    @Override
    protected void showAd(Context context, View view) {
        if (holder.getView() != null) {
            // Clicks go to the live view's own listener, such as the tip view's skip to the next
            // chapter.
            holder.getView().performClick();
        }
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    public void release() {
        super.release();
        // The holder is cleared after the loader takes the view back, so a second release does not
        // hand the view over twice.
        if (loader != null && holder.getView() != null) {
            loader.release(holder.getView());
            holder.setView(null);
        }
    }

    /**
     * Makes the loader's view at the page's text width and the loader's height, so the snapshot
     * fills the room the parser left.
     */
    private static class LoaderRenderer extends AbstractTemplateView {
        @Nullable
        private final TemplateLoader loader;
        private final TemplateViewHolder holder;

        LoaderRenderer(@Nullable TemplateLoader loader, TemplateViewHolder holder) {
            this.loader = loader;
            this.holder = holder;
            TemplateConfig template = loader == null ? null : loader.createConfig();
            // The loader's height in dp is kept in the config's style field, and createView reads
            // it back. It is 0 when the loader gives no config.
            config.setStyle(template == null ? 0 : template.getHeight());
            config.setBitmapConfig(Bitmap.Config.ARGB_8888);
            // only a view that changes after it is made is drawn again and again
            config.setCacheEnabled(loader != null && loader.needsRefresh());
        }

        @Nullable
        @Override
        public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable RenderConfigCopy copy) {
            // No loader, or a loader that gives no view, leaves the holder as it was and yields no
            // view.
            View view = loader == null ? null : loader.createView(context, container, holder);
            if (view == null) {
                return null;
            }
            holder.setView(view);
            // Example: 60 dp becomes an exact pixel height. A height of 0 gives WRAP_CONTENT,
            // which is negative, so the measure spec gets size 0 with UNSPECIFIED and the view
            // picks its own height.
            int height = config.getStyle() > 0 ? DisplayUtils.dpToPx(config.getStyle()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            PageConfig page = PageTemplateManager.getInstance().getPageConfig();
            // the container lays it out at the same width, before and after it is placed
            view.setLayoutParams(TemplateViewContainer.createLayoutParams(page.getWidth(), height));
            view.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height), height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
            // Laying the view out at the origin gives it its size before it is attached to
            // anything.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }

        @Nullable
        @Override
        public RenderConfig createConfig() {
            return new RenderConfig();
        }

        @Override
        public void prepareContent() {
        }

        @Override
        public boolean isDeferred() {
            return false;
        }

        @Override
        public String getTemplateName() {
            // Null when the item has no loader.
            return loader == null ? null : loader.getName();
        }

        @Override
        public void reportExposure(@NonNull View view) {
            // the item hands the view back to its loader when it lets it go
        }
    }
}
