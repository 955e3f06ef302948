package com.ll.fishreader.pangolin.config;

/**
 * 广告配置已更新
 */
public class AdConfigChangedEvent {
}
