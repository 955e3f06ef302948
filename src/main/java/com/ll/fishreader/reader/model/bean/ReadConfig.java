/*
 * Payload of /Reader/config that ReaderManager loads once. It nests two offers of the config.bean
 * ReadConfig class, whose simple name is the same, so they are written with the full package name.
 */
package com.ll.fishreader.reader.model.bean;

/**
 * The reader's server configuration: the coins a watched reward video gives and the two
 * reward-video offers.
 */
public class ReadConfig {
    private int rewardValue;
    private com.ll.fishreader.reader.config.bean.ReadConfig coinReward;
    private com.ll.fishreader.reader.config.bean.ReadConfig freeAdReward;

    public int getRewardValue() {
        return rewardValue;
    }

    public com.ll.fishreader.reader.config.bean.ReadConfig getCoinReward() {
        return coinReward;
    }

    public com.ll.fishreader.reader.config.bean.ReadConfig getFreeAdReward() {
        return freeAdReward;
    }
}
