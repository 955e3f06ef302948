/*
 * Gson-filled floating recommendation with an image or gif address, a click route and a login
 * flag; a missing needLogin leaves it false, and missing strings stay null.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;

/**
 * 书城悬浮推荐运营活动
 */
public class RecommendFloatWidgetActivity extends AbstractActivity {

    @SerializedName("bgImgUrl")
    private String bgImgUrl; // 图片或 gif

    @SerializedName("actionUrl")
    private String actionUrl; // 点击路由

    @SerializedName("needLogin")
    private boolean needLogin;

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }
}
