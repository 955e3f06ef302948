// Stand-in for the search result ad service (the reader's "qh_search" ads): every load answers "no ad" and logs it.
package com.ll.fishreader.pangolin.searchAd.data;

import android.util.Log;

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
     * @return the loaded ads: none
     */
    public Observable<List<SearchResultAd>> load(int count) {
        Log.i("SearchAdHolder", "no ad: " + count + " search result ads asked");
        return Observable.just(new ArrayList<SearchResultAd>());
    }
}
