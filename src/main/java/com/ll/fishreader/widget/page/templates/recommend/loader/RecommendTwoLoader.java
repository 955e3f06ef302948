package com.ll.fishreader.widget.page.templates.recommend.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.widget.page.templates.recommendloader.RecommendBaseLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

// 双本推荐
public class RecommendTwoLoader extends RecommendBaseLoader {

    public static final String TWO_TEMPLATE_NAME = "RecommendTwoTemplateViewLoader";

    public RecommendTwoLoader(String bookId, int chapterIndex, int pageType) {
        super(bookId, chapterIndex, pageType);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        // GAP: reader two-book recommendation card
        return null;
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig templateConfig = new TemplateConfig();
        templateConfig.setHeight(204);
        return templateConfig;
    }

    @Override
    public String getName() {
        return TWO_TEMPLATE_NAME;
    }
}
