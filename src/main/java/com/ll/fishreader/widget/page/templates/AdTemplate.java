/*
 * Adds a one-shot ad trigger to page templates. When a subclass reports an ad and the AdRequest's
 * shown count is below its configured daily show times, the first touch shows that ad instead of
 * running normal hit-testing.
 */
package com.ll.fishreader.widget.page.templates;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.pangolin.AdRequest;

public abstract class AdTemplate extends PageTemplate {

    AdRequest adData;
    private boolean adShown = false;

    protected abstract void showAd(Context context, View view);

    public void setAdData(AdRequest adData) {
        this.adData = adData;
    }

    public boolean shouldShowAd() {
        return hasAd() && (!adShown && adData != null) && adData.getAdData() != null && adData.getAdData().getShownCount() < adData.getAdData().getAdConfig().getDayShowTimes();
    }

    @Override
    public boolean onTouch(Context context, View view, MotionEvent event, float touchLoc) {
        if (shouldShowAd()) {
            showAd(context, view);
            adData.getAdData().incrementShownCount();
            // This flag is never reset, so each instance takes this path at most once; later
            // touches fall through to PageTemplate.onTouch.
            adShown = true;
            return true;
        } else {
            return super.onTouch(context, view, event, touchLoc);
        }
    }

    protected abstract boolean hasAd();
}
