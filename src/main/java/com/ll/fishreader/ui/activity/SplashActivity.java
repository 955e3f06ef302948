/*
 * Splash screen that counts down on a once-per-second timer and then leaves for the main or
 * sex-choice screen, on one path first showing a recommended book. initWidget sizes the
 * background, precomputes the slide offsets and creates the image targets. processLogic picks the
 * short or long path from the channel code and a preference; on the long path it fetches a book
 * that bindBook renders. Tapping the book sends an event, registers a startup task with this
 * activity as listener and opens the main screen, after which handleStart opens the reader with
 * the stored book.
 */
package com.ll.fishreader.ui.activity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.remote.BookFilterRepository;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.CornerTransformation;
import com.ll.fishreader.startup.StartupManager;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.StatusBarUtils;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseRxActivity implements StartupManager.StartListener {
    @BindView(R.id.jump_widget_3)
    AppCompatTextView txvJump;
    @BindView(R.id.bookImg)
    ImageView ImgBook;
    @BindView(R.id.bookTitle)
    AppCompatTextView txvBookTitle;
    @BindView(R.id.instant_view)
    AppCompatTextView instantView;
    @BindView(R.id.bookTags)
    AppCompatTextView bookTags;
    @BindView(R.id.tags_iv)
    ImageView tagsIV;
    @BindView(R.id.bookImgShadow)
    ImageView bookImgShadow;
    @BindView(R.id.bookLeftIv)
    ImageView bookLeftIv;
    @BindView(R.id.bookImg_rl)
    RelativeLayout bookImgRl;
    @BindView(R.id.bookBgIv)
    AppCompatImageView bookBgIv;
    @BindView(R.id.radarIv)
    ImageView radarIv;
    @BindView(R.id.recommendBookImg)
    ImageView recommendBookImg;

    /**
     * Book from the last bindBook call; it stays null until the recommendation arrives,
     * openRecommendedBook ignores taps while it is null, and handleStart passes it to the reader.
     */
    private CollBookBean currentBook;

    /**
     * Pixel offsets derived in initWidget from the background bitmap's size; startBookBgAnimation
     * uses them negated as the start and end of the background slide.
     */
    float endOffsetX;
    float endOffsetY;
    float startOffsetX;
    float startOffsetY;

    /**
     * Glide targets that put the loaded Bitmap straight into the cover and recommendation views;
     * they are created in initWidget so they exist before bindBook runs.
     */
    private ViewTarget bookImgTarget;
    private ViewTarget recommendBookImgTarget;

    @Override
    protected int getContentId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4到5.0
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    localLayoutParams.flags);
        }
        // From Marshmallow on, the light-status-bar flag is added to the current visibility bits
        // rather than replacing them, so status bar content is drawn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility); //状态栏黑色字体
        }
        StatusBarUtils.apply(this);
        // The background view is given the decoded bitmap's own pixel size, and the slide offsets
        // are fractions of it; for a 1000 x 2000 bitmap the start is 140, 760 and the end is 280,
        // 440.
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_splash);
        int bitmapWidth = bgBitmap.getWidth();
        int bitmapHeight = bgBitmap.getHeight();
        ViewGroup.LayoutParams params = bookBgIv.getLayoutParams();
        params.width = bitmapWidth;
        params.height = bitmapHeight;
        bookBgIv.setLayoutParams(params);
        startOffsetX = (float) (bitmapWidth * 0.14);
        startOffsetY = (float) (bitmapHeight * 0.38);
        endOffsetX = (float) (bitmapWidth * 0.28);
        endOffsetY = (float) (bitmapHeight * 0.22);

        // 书封面的加载目标
        bookImgTarget = new ViewTarget(ImgBook) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                ((ImageView) view).setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ImageView) view).setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                ((ImageView) view).setImageBitmap((Bitmap) resource);
            }
        };
        // 推荐封面的加载目标
        recommendBookImgTarget = new ViewTarget(recommendBookImg) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                ((ImageView) view).setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ImageView) view).setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                ((ImageView) view).setImageBitmap((Bitmap) resource);
            }
        };
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // 获取渠道号
        int currentChannelCode = DeviceUtils.getChannelCode(getApplication());
        // 渠道号是否在 60000-69999 区间
        boolean isMusicChannel = false;
        if (currentChannelCode >= 60000 && currentChannelCode < 70000) {
            isMusicChannel = true;
        }
        Observable<Long> observable = null;
        // 对频道进行区分
        if (!PreferenceUtils.getInstance().getBoolean("channel_config_auto_open_book", true) && !isMusicChannel) {
            // The recommendation is fetched on the io scheduler and bound on the main thread; a
            // failure is only logged, so the countdown still ends the splash.
            addDisposable(
                    BookFilterRepository.getInstance().getRecommendBook()
                            //异步执行
                            .subscribeOn(Schedulers.io())
                            //UI更新
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (CollBookBean book) -> SplashActivity.this.bindBook(book),
                                    LogUtil::e
                            )
            );
            // 一个倒计时
            observable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .take(6L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            addDisposable(
                    observable.subscribe(
                            (Long aLong) -> SplashActivity.this.updateLongCountdown(aLong)
                    )
            );
        } else {
            // take(3) emits 0, 1 and 2, so the label reads 2, 1, 0 and the jump happens after
            // about two seconds.
            observable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .take(3L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            addDisposable(
                    observable.subscribe(
                            (Long aLong) -> SplashActivity.this.updateShortCountdown(aLong)
                    )
            );
        }
    }

    /**
     * Shows the remaining seconds as 2 minus the tick; the final tick, 2, gives 0 and triggers
     * jumpToNextActivity.
     */
    private void updateShortCountdown(Long aLong) throws Exception{
        txvJump.setText(String.valueOf(2 - aLong));
        if(2-aLong == 0){
            jumpToNextActivity();
        }
    }

    /**
     * Same as updateShortCountdown but starting from 5; tick 5 is the last one take(6) emits, so
     * the jump fires once.
     */
    private void updateLongCountdown(Long aLong) throws Exception{
        txvJump.setText(String.valueOf(5-aLong));
        if(5-aLong == 0){
            jumpToNextActivity();
        }
    }

    /**
     * Renders one of two layouts: the recommendation image alone when the book has a non-empty
     * one, otherwise the rounded cover with tags, title, radar and sliding background; both paths
     * store the book for the click handlers.
     */
    private void bindBook(CollBookBean book) throws Exception{
        // 有推荐图时只显示推荐图
        if (!book.getRecommendImage().equals("")) {
            recommendBookImg.setVisibility(View.VISIBLE);
            Glide.with(App.getContext()).load(book.getRecommendImage()).asBitmap()
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_book_load_error)
                    .into(recommendBookImgTarget);
        } else {
            // 将图片绑定
            Glide.with(App.getContext()).load(book.getCover()).asBitmap()
                    .transform(new BitmapTransformation[]{new CornerTransformation(SplashActivity.this, 2)})
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_book_load_error)
                    .into(bookImgTarget);
            // These views are made visible only in the cover layout, so a recommendation image
            // never appears with the cover decorations.
            tagsIV.setVisibility(View.VISIBLE);
            bookTags.setVisibility(View.VISIBLE);
            radarIv.setVisibility(View.VISIBLE);
            bookLeftIv.setVisibility(View.VISIBLE);
            bookImgShadow.setVisibility(View.VISIBLE);
            ImgBook.setVisibility(View.VISIBLE);
            bookBgIv.setVisibility(View.VISIBLE);
            instantView.setVisibility(View.VISIBLE);
            // 小说标签
            setTagsText(book.getTags());

            // 雷达动画
            startRadarAnimation();
            // 背景平移动画
            startBookBgAnimation();

            // 设置书名
            txvBookTitle.setText(book.getTitle());
        }
        currentBook = book;
    }
    /**
     * An empty tag string falls back to a fixed recommendation caption.
     */
    private void setTagsText(String tag) {
        if (tag.equals("")) {
            bookTags.setText("今日好书推荐");
        } else {
            bookTags.setText(tag);
        }
    }

    private void startRadarAnimation() {
        Animation alphaAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_radar_alpha);
        radarIv.setAnimation(alphaAnim);
        radarIv.startAnimation(alphaAnim);
    }

    /**
     * Slides the background from (-startOffsetX, -startOffsetY) to (-endOffsetX, -endOffsetY) over
     * 5 seconds, once; fillAfter keeps it at the end position instead of snapping back.
     */
    private void startBookBgAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -startOffsetX, -endOffsetX, -startOffsetY, -endOffsetY);
        translateAnimation.setDuration(5000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(0);
        bookBgIv.setAnimation(translateAnimation);
        bookBgIv.startAnimation(translateAnimation);
    }

    /**
     * Reached from the countdown's last tick and from the jump button. Channels 10026 to 19999 go
     * straight to MainActivity; other channels go to SexChoiceActivity while the interest-tag
     * preference is an empty string, and to MainActivity otherwise. The splash finishes either
     * way.
     */
    @OnClick(R.id.jump)
    void jumpToNextActivity(){
        Intent nextIntent = null;

        int currentChannelCode = DeviceUtils.getChannelCode(this);
        if (currentChannelCode >= 10026 && currentChannelCode < 20000) {
            nextIntent = new Intent(App.getContext(),MainActivity.class);
        } else if ("".equals(PreferenceUtils.getInstance().getString("user_interest_tag_init"))) {
            nextIntent = new Intent(this,SexChoiceActivity.class);
        } else {
            nextIntent = new Intent(App.getContext(), MainActivity.class);
        }
        startActivity(nextIntent);
        finish();
    }

    /**
     * All three clickable book views lead to the same action; any other id does nothing.
     */
    @OnClick({R.id.bookJumpRl, R.id.instant_view, R.id.recommendBookImg})
    void jumpToReadActivity(View view) {
        switch (view.getId()) {
            case R.id.bookJumpRl:
            case R.id.instant_view:
            case R.id.recommendBookImg:
                // 埋点
                openRecommendedBook();
                break;
        }
    }

    /**
     * 上报推荐点击，注册启动任务后进入主页，阅读页在 handleStart 中打开
     */
    private void openRecommendedBook() {
        // Taps before bindBook has run are ignored. Otherwise a "rec" event with the book id is
        // sent, a task under this key is registered with urgent priority and this activity as
        // listener, and the main screen starts while the splash finishes.
        if (currentBook != null) {
            EventTracker.event("rec")
                    .put("attr", currentBook.getId())
                    .send();
            StartupManager.getInstance().addTask("start_action_splash_recommend", StartupManager.PRIORITY_URGENT, this, true);
            startActivity(new Intent(App.getContext(), MainActivity.class));
            finish();
        }
    }

    @Override
    public void handleStart(String taskKey) {
        StartupManager.getInstance().removeTask("start_action_splash_recommend");
        ReadActivity.start(SplashActivity.this, currentBook, false);
    }
    @Override
    protected void onDestroy() {
        // Both animations are cleared before the base teardown; the null checks allow for fields
        // the view binding's unbind may already have nulled.
        if (radarIv != null) {
            radarIv.clearAnimation();
        }
        if (bookBgIv != null) {
            bookBgIv.clearAnimation();
        }
        super.onDestroy();
    }
}
