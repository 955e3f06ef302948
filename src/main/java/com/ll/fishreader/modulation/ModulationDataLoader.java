/*
 * Tracks the last fetched page for each key in a concurrent map and asks ModulationRepository for
 * the requested page. Each reply's cards then pass through three filters in turn before the
 * package is handed on.
 */
package com.ll.fishreader.modulation;

import com.ll.fishreader.modulation.filters.ITemplateBaseFilter;
import com.ll.fishreader.modulation.filters.InfinityCardSplitFilter;
import com.ll.fishreader.modulation.filters.MajiaCardFilter;
import com.ll.fishreader.modulation.filters.UserInterestSettingCardFilter;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;

/**
 * Pages through /Book/home per package key: reload fetches page 1, next the page after the last
 * one fetched for that key. The parsed templates go through the card filters.
 */
public class ModulationDataLoader {
    /**
     * These zero values are sent for the type, page and count arguments on every request; only the
     * key and the page number vary.
     */
    private static final int ACTION_TYPE = 0;
    private static final int ACTION_PAGE = 0;
    private static final int ACTION_NUM = 0;

    /**
     * Concurrent because the page is written inside the map step, on whatever thread the reply
     * arrives.
     */
    private final Map<String, Integer> mPages = new ConcurrentHashMap<>();
    private final ITemplateBaseFilter[] mFilters = {
            new UserInterestSettingCardFilter(), new MajiaCardFilter(), new InfinityCardSplitFilter()};

    public Single<ModulationIndexPackage> reloadIndexPackage(String key) {
        return load(key, 1);
    }

    public Single<ModulationIndexPackage> nextIndexPackage(String key) {
        Integer page = mPages.get(key);
        // With no page recorded the request is for page 1; after pages 1 and 2, the next call asks
        // for page 3.
        return load(key, page == null ? 1 : page + 1);
    }

    private Single<ModulationIndexPackage> load(String key, int page) {
        return ModulationRepository.getInstance()
                .getModulationIndex(key, ACTION_TYPE, ACTION_PAGE, page, ACTION_NUM)
                .map(pack -> {
                    // Recorded only when the request succeeds, so a failed next call asks for the
                    // same page again.
                    mPages.put(key, page);
                    for (ITemplateBaseFilter filter : mFilters) {
                        // Filters run in array order over the same list, each one seeing the
                        // changes of the one before.
                        filter.processFilter(pack.getTemplateList());
                    }
                    // The result is dropped; the call parses and caches the activities in the
                    // package before it is returned.
                    pack.getActivityList();
                    return pack;
                });
    }
}
