/*
 * Holds a reward-video offer's daily limit and prompt text; ReaderManager hands it out as the coin
 * or free-ad reward.
 */
package com.ll.fishreader.reader.config.bean;

/**
 * A rewarded-video offer in the reader: how many times a day it may be watched and its prompt.
 */
public class ReadConfig {
    private int dailyLimit;
    private String promptText;

    public int getDailyLimit() {
        return dailyLimit;
    }

    public String getPromptText() {
        return promptText;
    }
}
