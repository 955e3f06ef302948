/*
 * Draws a full-width reward icon on a page. When the icon is tapped, the template reports an event
 * and asks the ad manager for reward ad type 1, or shows a toast once today's coin-reward watch
 * limit is reached. hasAd returns false, so AdTemplate.onTouch never takes its showAd path and
 * every touch reaches handleTouchRect, which hit-tests the bounds recorded by the last drawAd.
 */
package com.ll.fishreader.widget.page.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.config.bean.ReadConfig;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.DisplayUtils;

public class CoinRewardTemplate extends RewardTemplate {
    private Drawable icon;
    private String rewardText = "看视频，领鱼币";
    private Paint textPaint = new Paint();
    private String pageId;
    private Rect iconRect;

    public CoinRewardTemplate(@NonNull String pageId) {
        super();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dpToPx(12));
        textPaint.setColor(ContextCompat.getColor(App.getContext(), R.color.white));

        icon = ContextCompat.getDrawable(App.getContext(), R.drawable.watch_reward_video);
        // The height is the icon's intrinsic height, so getHeight uses it instead of the banner
        // height unless it is zero.
        height = icon.getIntrinsicHeight();
        iconRect = new Rect();
        this.pageId = pageId;
    }

    private void requestCoinAd(Activity activity) {
        EventTracker.newEvent("spzyb")
                .put("curpage_id", pageId)
                .report();

        // Passing true counts this watch before the ad is requested; a true result means the limit
        // was already reached.
        if (!checkDailyLimit(ADD_COIN_KEY, true)) {
            AdManager.getInstance().showAd(activity, 1, true);
        } else {
            ToastUtils.show("今日观看次数已达上限！");
        }
    }

    @Override
    protected void showAd(Context context, View view) {
        requestCoinAd((Activity) context);
    }

    @Override
    public void drawAd(Canvas canvas, int top, int left, int paddingH, int right) {
        // This check only reads the count. The icon is hidden once the limit is reached, but
        // iconRect keeps its last bounds, so a tap there still ends in requestCoinAd's toast.
        if (!checkDailyLimit(ADD_COIN_KEY, false)) {
            // The vertical offset uses this template's own padding; the paddingH parameter only
            // trims the right edge.
            top = top + getPaddingH();
            int bottom = top + height;
            // The icon is stretched across the whole width, up to right - paddingH.
            iconRect.set(left, top, right - paddingH, bottom);
            icon.setBounds(iconRect);
            icon.draw(canvas);
        }
    }

    @Override
    public void onExposed(View view) {

    }

    @Override
    public boolean handleTouchRect(Context context, View view, MotionEvent event, int rawX, int rawY) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // iconRect is empty until the first draw, and an empty Rect contains no point.
            if (iconRect != null && iconRect.contains(rawX, rawY)) {
                requestCoinAd((Activity) context );
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected ReadConfig getReadConfig() {
        return ReaderManager.getInstance().getCoinRewardConfig();
    }

    @Override
    public void release() {

    }
}
