/*
 * Draws a native ad card on a page with a title, subtitle, optional cover image, source name and
 * action button. Below the card, while today's free-ad video limit is not reached, it draws a bar
 * that requests reward ad type 3. The text fields start with built-in defaults and are replaced
 * from the NativeAdBean by setAdView through refreshAdInfo. handleTouchRect sends a tap inside the
 * card to onAdClick, which forwards the click with the recorded down and up points, and sends a
 * tap in the bar to requestVideoAd. Exposure and the first click are each reported at most once
 * per instance, and release disposes pending tasks and recycles the ad.
 */
package com.ll.fishreader.widget.page.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.AdRequest;
import com.ll.fishreader.pangolin.NativeAdBean;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.config.bean.ReadConfig;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdTemplate extends RewardTemplate {
    /**
     * This template owns the ad: a replaced ad is recycled in setAdView, and the current one in
     * release.
     */
    private NativeAdBean adView;
    private RectF containerRect;
    private RectF buttonRect;
    private RectF videoRect;
    private String title = "2019倚天屠龙记";
    private String subtitle = "免费看教主谈恋爱、明教高层日常互怼";
    private String brandName = "腾讯视频";
    private String buttonText = "立即下载";
    private String hintText = "看视频，免广告";
    private io.reactivex.disposables.CompositeDisposable taskHandle = new io.reactivex.disposables.CompositeDisposable();
    /**
     * getAndSet lets only the first caller see false, so each event is reported at most once, even
     * across threads.
     */
    private AtomicBoolean exposed = new AtomicBoolean(false);
    private AtomicBoolean clickReported = new AtomicBoolean(false);
    private Paint titlePaint = new Paint();
    private Paint subtitlePaint;
    private Paint brandPaint;
    private Paint buttonPaint;
    private Paint hintPaint;
    private ReadConfig readConfig;
    private String pageId;
    /**
     * Set from ReaderSettings in refreshAdInfo; it only changes the card's tint in drawAd.
     */
    private boolean adFree;
    @NonNull
    private AdRequest adRequest;
    private Rect imageRect;

    /**
     * refreshAdInfo is not called here, so the default texts show until setAdView supplies an ad.
     */
    public VideoAdTemplate(ReadConfig readConfig, NativeAdBean adView, @NonNull AdRequest adData, @NonNull String pageId) {
        super();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(DisplayUtils.dpToPx(16));
        titlePaint.setColor(ContextCompat.getColor(App.getContext(), R.color.common_text_dark));
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(DisplayUtils.dpToPx(14));
        subtitlePaint.setColor(ContextCompat.getColor(App.getContext(), R.color.common_text_dark));

        brandPaint = new Paint();
        brandPaint.setAntiAlias(true);
        brandPaint.setTextSize(DisplayUtils.dpToPx(12));
        brandPaint.setColor(ContextCompat.getColor(App.getContext(), R.color.book_shelf_delete_dialog_bg));

        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        buttonPaint.setTextSize(DisplayUtils.dpToPx(12));
        buttonPaint.setColor(ContextCompat.getColor(App.getContext(), R.color.white));

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(DisplayUtils.dpToPx(12));
        hintPaint.setColor(ContextCompat.getColor(App.getContext(), R.color.adview_bottom_prompt_txv));

        this.readConfig = readConfig;
        this.adView = adView;
        this.pageId = pageId;
        adRequest = adData;
    }

    private void requestVideoAd(Context context) {
        // The event is reported only when a ReadConfig was passed in, while the limit itself comes
        // from getReadConfig.
        if (readConfig != null) {
            EventTracker.newEvent("spmgg")
                    .put("curpage_id", pageId)
                    .report();
        }

        // A true clickAction counts this watch before the video is requested.
        if (!checkDailyLimit(ADD_FREE_AD_TIME_KEY, true)) {
            AdManager.getInstance().showAd((Activity) context, 3, true);
        } else {
            ToastUtils.show("今日观看次数已达上限！");
        }
    }

    private void onAdClick(Context context, View view) {
        if (adView != null) {
            if (!clickReported.getAndSet(true)) {
                EventTracker.newEvent("ggtc")
                        .put("attr", adView.getAdSpaceId())
                        .put("curpage_id", pageId)
                        .report();
            }
            // Torch ads receive this template's view; other ads receive its parent, which must be
            // a ViewGroup for the cast.
            if (adView.isTorchAd()) {
                adView.handleClick((Activity) context, view, downPoint, upPoint);
                view.performClick();
            } else {
                adView.handleClick((Activity) context, (ViewGroup) view.getParent(), downPoint, upPoint);
                ((ViewGroup) view.getParent()).performClick();
            }
        }
    }

    private void refreshAdInfo() {
        if (adView != null) {
            title = adView.getTitle();
            subtitle = adView.getDescription();
            buttonText = adView.getButtonText();
            brandName = adView.getSource();
            adFree = ReaderSettings.getInstance().isAdFree();
        }
        // The prompt text from the free-ad config replaces the hint only when both the config and
        // its text exist.
        if (ReaderManager.getInstance().getFreeAdRewardConfig() != null && ReaderManager.getInstance().getFreeAdRewardConfig().getPromptText() != null) {
            hintText = ReaderManager.getInstance().getFreeAdRewardConfig().getPromptText();
        }
    }

    @Override
    protected void showAd(Context context, View view) {
        // Reached from AdTemplate.onTouch when shouldShowAd holds, so that first touch acts as a
        // click on the ad.
        onAdClick(context, view);
    }

    /**
     * In this method right is the right edge of the drawing area, and paddingH is
     * subtracted from it as a right margin. containerRect and videoRect are hit-tested later with
     * handleTouchRect's rawX/rawY, so both must use those coordinates.
     */
    @Override
    public void drawAd(Canvas canvas, int top, int left, int paddingH, int right) {
        Paint paint = new Paint();
        paint.setColor(Color.argb(0x33, 0x9E, 0xA7, 0xAF));
        // adFree switches the card from translucent grey to translucent white.
        if (adFree) {
            paint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        }
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
        if (adView != null && adView.getCover() != null) {
            // The card height is 112dp of text and button space plus the cover's height.
            containerRect = new RectF(
                    left,
                    top,
                    right - paddingH,
                    top + DisplayUtils.dpToPx(48 + 48 + 16) + adView.getImageHeight());
        } else {
            // Without a cover, the card keeps a 296:222 area. For example, right = 1080 at density
            // 3 gives (1080 - 192) * 222 / 296 = 666, plus 336 for 112dp, so 1002 pixels.
            containerRect = new RectF(
                    left,
                    top,
                    right - paddingH,
                    top + DisplayUtils.dpToPx(48 + 48 + 16) + (right - DisplayUtils.dpToPx(32 * 2)) * 222 / 296
            );
        }

        canvas.drawRect(containerRect, paint);

        // This is the text width inside the card, which has 16dp side insets.
        int validWidth = (right - left - paddingH) - DisplayUtils.dpToPx(16) * 2;

        if (titlePaint.measureText(title) > validWidth) {
            // Cuts by the ratio of the widths, minus four characters for the ellipsis: validWidth
            // 300 against a measured 400 on a 20-character title keeps (int)(15 - 4) = 11
            // characters. The field itself is overwritten, so later draws use the shortened text
            // until refreshAdInfo reloads it.
            int length = (int) (((float) validWidth) / titlePaint.measureText(title) * title.length() - 4);
            title = title.substring(0, length) + "...";
        }

        if (subtitlePaint.measureText(subtitle) > validWidth) {
            int length = (int) (((float) validWidth) / subtitlePaint.measureText(subtitle) * subtitle.length() - 4);
            subtitle = subtitle.substring(0, length) + "...";
        }

        canvas.drawText(title, left + DisplayUtils.dpToPx(16), top + DisplayUtils.dpToPx(30), titlePaint);
        canvas.drawText(subtitle, left + DisplayUtils.dpToPx(16), top + DisplayUtils.dpToPx(54), subtitlePaint);

        if (adView != null && adView.getCover() != null) {
            paint.setColor(Color.YELLOW);
            // The cover sits 68dp below the card top with 16dp side insets, drawn over a yellow
            // fill.
            imageRect = new Rect(left + DisplayUtils.dpToPx(16),
                            top + DisplayUtils.dpToPx(48 + 20),
                            right - paddingH - DisplayUtils.dpToPx(16),
                            top + DisplayUtils.dpToPx(48 + 20) + adView.getImageHeight()
            );

            canvas.drawRect(
                    imageRect,
                    paint
            );

            // A null source rectangle scales the whole bitmap into imageRect.
            canvas.drawBitmap(adView.getCover(), null, imageRect, paint);
        }

        canvas.drawText(brandName, left + DisplayUtils.dpToPx(18), containerRect.bottom - DisplayUtils.dpToPx(16), brandPaint);

        final float buttonTextWidth = buttonPaint.measureText(buttonText);
        // The button ends 16dp inside the card's right edge and is as wide as its text plus 10dp
        // on each side. It spans from 36dp to 8dp above the card bottom, so a tap on it is caught
        // by containerRect.
        buttonRect = new RectF(right - paddingH - DisplayUtils.dpToPx(16) - buttonTextWidth - DisplayUtils.dpToPx(10) * 2, containerRect.bottom - DisplayUtils.dpToPx(36), right - paddingH - DisplayUtils.dpToPx(16), containerRect.bottom - DisplayUtils.dpToPx(8));

        Rect buttonBounds = new Rect();
        buttonRect.round(buttonBounds);
        // The shared background gets new bounds before each use, once for the button and once for
        // the video bar.
        background.setBounds(buttonBounds);
        background.draw(canvas);
        canvas.drawText(buttonText, right - paddingH - DisplayUtils.dpToPx(16) - buttonTextWidth - DisplayUtils.dpToPx(10), containerRect.bottom - DisplayUtils.dpToPx(18), buttonPaint);


        // This check only reads the count. Once the limit is reached the bar is not drawn, but
        // videoRect keeps its last bounds, so a tap there ends in requestVideoAd's toast.
        if (!checkDailyLimit(ADD_FREE_AD_TIME_KEY, false)) {
            // The bar starts 32dp below the card and is 40dp tall with 12dp side insets, so it
            // lies outside containerRect.
            videoRect = new RectF(left + DisplayUtils.dpToPx(12), containerRect.bottom + DisplayUtils.dpToPx(32), right - paddingH - DisplayUtils.dpToPx(12), containerRect.bottom + DisplayUtils.dpToPx(32 + 40));
            Rect videoBounds = new Rect();
            videoRect.round(videoBounds);
            background.setBounds(videoBounds);
            background.draw(canvas);
            float hintWidth = buttonPaint.measureText(hintText);
            // The hint is centred on right, the full width, and baselined 24dp into the bar.
            canvas.drawText(hintText, (right - hintWidth) / 2,
                    containerRect.bottom + DisplayUtils.dpToPx(32) + DisplayUtils.dpToPx(24), buttonPaint);
        }
    }

    @Override
    public void onExposed(View view) {
        if (adView == null) {
            return;
        }

        // The ad is attached to the parent on every call; only the report below is limited to
        // once.
        if (view != null && view.getParent() instanceof ViewGroup) {
            adView.showIn((ViewGroup) view.getParent());
        }

        if (!exposed.getAndSet(true)) {
            EventBuilder.newEvent("ggtc")
                    .put("attr", adView.getAdSpaceId())
                    .put("curpage_id", pageId)
                    .report();
        }
    }

    public void setAdView(NativeAdBean adView) {
        // The previous ad is recycled before the reference is replaced.
        if (this.adView != null) {
            this.adView.recycle();
        }
        this.adView = adView;
        refreshAdInfo();
    }

    @Override
    protected boolean handleTouchRect(Context context, View view, MotionEvent event, int rawX, int rawY) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP counts, and containerRect stays null until the first drawAd.
            if (containerRect != null && containerRect.contains(rawX, rawY)) {
                onAdClick(context, view);
                return true;
            } else if (videoRect != null && videoRect.contains(rawX, rawY)) {
                requestVideoAd(context);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasAd() {
        // Once an ad is set, AdTemplate can route the first qualifying touch to showAd.
        return adView != null;
    }

    @NonNull
    public AdRequest getAdData() {
        return adRequest;
    }

    @Override
    protected ReadConfig getReadConfig() {
        return ReaderManager.getInstance().getFreeAdRewardConfig();
    }

    @Override
    public void release() {
        if (taskHandle != null) {
            taskHandle.dispose();
        }
        if (adView != null) {
            adView.recycle();
        }
    }
}
