/*
 * Read-only fields filled by Gson; a missing type stays 0 and a missing url stays null.
 */
package com.ll.fishreader.model.bean;

/**
 * The lucky-draw offer shown when leaving the reader; type 1 opens url.
 */
public class ExitLuckyDrawBean {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
