/*
 * Gson-filled activity with two strings, the activity page address and the popup banner image;
 * missing keys leave them null, and only getters are exposed.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;

/**
 * 新用户礼品弹窗运营活动
 */
public class NewUserGiftActivity extends AbstractActivity {

    @SerializedName("actUrl")
    private String actUrl; // 活动页地址

    @SerializedName("giftPopBanner")
    private String giftPopBanner; // 弹窗图片

    public String getActUrl() {
        return actUrl;
    }

    public String getGiftPopBanner() {
        return giftPopBanner;
    }
}
