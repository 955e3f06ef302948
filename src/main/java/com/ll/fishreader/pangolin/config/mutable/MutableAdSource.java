package com.ll.fishreader.pangolin.config.mutable;

/**
 * 可被同标签下其他广告源替换的广告源
 */
public interface MutableAdSource {
    /**
     * @param canShow whether the asking strategy may show now
     * @return true if this source can serve an ad itself
     */
    boolean canReplace(boolean canShow);
}
