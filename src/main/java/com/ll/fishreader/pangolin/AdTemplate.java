package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;

import com.ll.fishreader.widget.page.templates.view.PageAdTemplateView;

import java.util.List;

/**
 * AD_ENTRY_TYPE is the type createAdView returns. AdManager recycles every registered template
 * when ads are toggled, and forwards each activity resume to every template.
 */
public interface AdTemplate<AD_ENTRY_TYPE> extends PageAdTemplateView {

    /**
     * 回收广告
     */
    void recycle();

    /**
     * 设定比例
     *
     * @param scale 比例
     */
    void setRatio(double scale);

    /**
     * 设定位置
     *
     * @param position 位置
     */
    void setPosition(int position);

    /**
     * 已经回到当前的 Activity
     *
     * @param activity 当前 Activity
     */
    void onActivityResume(Activity activity);

    /**
     * 创建广告视图
     *
     * @param currentActivity 当前的上下文
     * @return 创建的广告视图，不一定成功，有可能为空
     */
    @io.reactivex.annotations.Nullable
    AD_ENTRY_TYPE createAdView(Context currentActivity);

    /**
     * 设置广告关键词
     *
     * @param keywords 关键词列表
     */
    void setKeywords(@io.reactivex.annotations.NonNull List<String> keywords);
}
