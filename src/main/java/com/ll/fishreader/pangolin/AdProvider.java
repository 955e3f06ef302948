package com.ll.fishreader.pangolin;

import java.util.List;

/**
 * <p>Description : 广告的提供者，由 {@link AdManager} 统一持有，负责广告数据的刷新和提供 </p>
 */
public interface AdProvider {
    /**
     * 刷新广告的相关参数
     */
    void refresh();

    /**
     * 获取一条广告信息
     *
     * @return 广告信息
     */
    @io.reactivex.annotations.Nullable
    NativeAdBean getNativeAd();

    /**
     * 设置广告关键词
     *
     * @param keywords 关键词列表
     */
    void setKeywords(@io.reactivex.annotations.NonNull List<String> keywords);
}
