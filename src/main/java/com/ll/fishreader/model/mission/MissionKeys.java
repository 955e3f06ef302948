/*
 * Holds the string keys that name fields of the gift mission configuration.
 */
package com.ll.fishreader.model.mission;

/**
 * 礼包任务配置的key
 */
public interface MissionKeys {
    String FROM = "from";
    String XRTSLB_INFO = "xrtslbinfo";
    String READ_CHAPTER = "readchapter";
    String READ_TIME = "readtime";
    String TITLE_GIFT = "titlegift";

}
