/*
 * Builds a centered 14sp TextView with the chapter-end text, coloured from the reader's page
 * style, and gives it a TemplateConfig height of 60 dp. A tap looks up the page that
 * TemplateViewManager holds and, when that page is a PageView, skips to the next chapter. The view
 * holds nothing to free, so release and onDetach do nothing. needsRefresh is false because the
 * text never changes after the view is made.
 */
package com.ll.fishreader.widget.page.templates.support;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.widget.page.PageContext;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageView;

import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;
import com.ll.fishreader.widget.page.templates.view.TemplateViewManager;

/**
 * Makes the chapter-end tip view: the chapter is over, a tap opens the next one. Registered by
 * the reader under {@link #NAME}.
 */
public class TipsTemplateViewLoader extends TemplateLoader {
    /**
     * getName returns this value, so PageTemplateManager stores the loader under it and
     * getTemplateByKey(NAME) finds it.
     */
    public static final String NAME = "TipsTemplateViewLoader";

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setText(R.string.read_chapter_end_tip);
        // coloured as the page, read once: a change of style or night mode makes a new view
        ReaderSettings settings = ReaderSettings.getInstance();
        // Night mode wins over the chosen style, so the tip matches the night page whatever style
        // is set.
        PageStyle style = settings.isNightMode() ? PageStyle.NIGHT : settings.getPageStyle();
        tip.setBackgroundResource(style.getBgColor());
        tip.setTextColor(ContextCompat.getColor(context, style.getFontColor()));
        tip.setOnClickListener(v -> {
            // The page is read at tap time, not when the view is made, so the tap reaches
            // whichever page the manager holds then. A page that is not a PageView ignores the
            // tap.
            PageContext page = TemplateViewManager.getInstance().getPage();
            if (page instanceof PageView) {
                ((PageView) page).skipNextChapter();
            }
        });
        return tip;
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig config = new TemplateConfig();
        config.setHeight(60);
        return config;
    }

    @Override
    public void release(@NonNull View view) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean needsRefresh() {
        // Returning false makes LoaderRenderer turn its cache flag off for this loader.
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
