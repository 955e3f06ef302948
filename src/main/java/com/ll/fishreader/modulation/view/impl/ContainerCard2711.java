/*
 * Shows a card's child templates as pages of an auto-scrolling banner with a page indicator,
 * building the pager lazily and tying scrolling to whether the card is visible. Visibility arrives
 * two ways: the template's local flag, read in initBind and bindView, and
 * OnAdapterStateChangeEvent messages from RxBus, subscribed while the view is attached. A visible
 * signal runs init() when the pager has not been built for the current template, and otherwise
 * resumes scrolling. A hidden signal stops scrolling. The init flag is the shared state that picks
 * between building and resuming.
 */
package com.ll.fishreader.modulation.view.impl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.support.annotation.Nullable;

import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.modulation.event.OnAdapterStateChangeEvent;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard2711;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.modulation.view.support.BannerPagerIndicatorView;
import com.ll.fishreader.modulation.view.support.ModularizedBannerPageAdapter;
import com.ll.fishreader.widget.autoscrollpager.AutoScrollViewPager;

import java.util.List;

public class ContainerCard2711 extends ReportContainerBase {
    private TemplateCard2711 templateCard2711;
    private List<TemplateBase> itemTemplateList;
    private AutoScrollViewPager viewPager;
    private ModularizedBannerPageAdapter bannerPageAdapter;

    private BannerPagerIndicatorView bannerPagerIndicatorView;

    /**
     * Passed to every startAutoScroll call, both on the first build and on each resume.
     */
    private int autoScrollInterval = 3000;

    /**
     * True once init() has given the pager the bound template's pages. Until then (and again after a
     * new template is bound while hidden), a visible event runs init() instead of resuming, and a
     * hidden event does nothing.
     */
    boolean init = false;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_2711;
    }

    @Override
    public void initView() {
        viewPager = findById(R.id.container_card2711_viewpager);
        bannerPagerIndicatorView = findById(R.id.container_card2711_pager_indicator);

        viewPager.setScrollFactor(2.0);
        bannerPageAdapter = new ModularizedBannerPageAdapter(getContext());
    }

    @Override
    public void onViewAttachedToWindow(TemplateBase item) {
        super.onViewAttachedToWindow(item);
        if (item == null) {
            return;
        }
        // The subscription is keyed by the item's local adapter hash code and handled on the main
        // thread because it touches views. It is registered through addDisposable so it is tied to
        // the base class's disposal. A null item gets no subscription.
        addDisposable(RxBus.getInstance()
                .observe(item.getLocalAdapterHashCode(), OnAdapterStateChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.isVisibleToUser) {
                        if (init) {
                            viewPager.startAutoScroll(autoScrollInterval);
                        } else {
                            init();
                        }
                    } else {
                        if (init) {
                            viewPager.stopAutoScroll();
                        }
                    }
                }));
    }

    @Override
    public void initBind(TemplateBase item, int pos) {
        // Caches the template so getTemplate and the next bindView comparison see it; an item of
        // another type fails this cast.
        templateCard2711 = (TemplateCard2711) item;
        itemTemplateList = item.getItems();

        if (templateCard2711.isLocalIsVisibleToUser()) {
            init();
        }
    }

    private void init() {
        // The adapter gets its data and is notified before it is set on the pager, and the
        // indicator is attached only after the pager has its pages.
        bannerPageAdapter.setData(itemTemplateList);
        bannerPageAdapter.notifyDataSetChanged();
        viewPager.setAdapter(bannerPageAdapter);
        viewPager.refreshPages();
        bannerPagerIndicatorView.attach(viewPager);
        // Starts from the first page, since the same pager may already have shown an earlier
        // template.
        viewPager.setCurrentItem(0);
        viewPager.startAutoScroll(autoScrollInterval);
        init = true;
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        // Must run before the cache is overwritten on the next line, because it compares the old
        // template with the new one.
        boolean dataChanged = !TemplateUtils.isSame(templateCard2711, item);
        templateCard2711 = (TemplateCard2711) item;
        itemTemplateList = item.getItems();

        if (templateCard2711.isLocalIsVisibleToUser()) {
            // Rebuild when the template differs from the cached one or the pager was not built for
            // it. Otherwise, just resume scrolling.
            if (dataChanged || !init) {
                init();
            } else {
                viewPager.startAutoScroll(autoScrollInterval);
            }
        } else {
            // A new template waits for the visible event to rebuild the pager.
            init = init && !dataChanged;
            viewPager.stopAutoScroll();
        }

    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return templateCard2711;
    }
}
