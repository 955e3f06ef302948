package com.ll.fishreader.pangolin.config;

/**
 * 广告配置加载完成；作为 {@link AdConfigChangedEvent} 送达订阅配置变化的页面
 */
public class AdConfigLoadedEvent extends AdConfigChangedEvent {
}
