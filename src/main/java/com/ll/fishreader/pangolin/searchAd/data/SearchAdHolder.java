package com.ll.fishreader.pangolin.searchAd.data;

import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果广告的数据源
 */
public class SearchAdHolder {
    /**
     * @param count how many ads are wanted
     * @return the loaded ads; empty when there is no ad
     */
    public Observable<List<SearchResultAd>> load(int count) {
        // GAP: search result ad service
        return Observable.just((List<SearchResultAd>) new ArrayList<SearchResultAd>());
    }
}
