/*
 * Runs the reading screen for one book: pages render in a PageView, framed by top and bottom
 * menus, a chapter drawer, a settings dialog and extras for caching, sharing, timed lucky-draw
 * rewards and a new-user gift. Chapters load first from local bookshelf storage. Then the
 * presenter fetches the category and answers through the ReadContract.View callbacks. Back presses
 * pass through exit-reward, bookshelf or notification dialogs before a ReaderFinishEvent shows
 * recommendations and finishReader closes the screen. A keep-screen-on countdown, refilled by each
 * user action, stretches the system screen timeout. Lifecycle methods pair their registrations:
 * the observer in onStart/onStop, the service in onResume/onPause.
 */
package com.ll.fishreader.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.model.bean.ChapterTitleInfo;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.bookshelf.BookShelfHelper;
import com.ll.fishreader.bookshelf.model.bean.ReadTimeBean;
import com.ll.fishreader.config.ConfigCallback;
import com.ll.fishreader.config.ConfigManager;
import com.ll.fishreader.event.CacheProgressEvent;
import com.ll.fishreader.event.ReaderStopEvent;
import com.ll.fishreader.login.UserManager;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.model.bean.BookRecordBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;
import com.ll.fishreader.model.bean.LuckyDrawBean;
import com.ll.fishreader.model.bean.ShareConfigBean;
import com.ll.fishreader.model.history.ReadHistoryRepository;
import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.CpIdManager;
import com.ll.fishreader.model.local.ReadCoinHelper;
import com.ll.fishreader.model.local.ReadDurationManager;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.model.local.cache.ChapterCacheCallback;
import com.ll.fishreader.model.local.cache.ChapterCacheManager;
import com.ll.fishreader.model.local.mission.ChapterReadMission;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.config.AdConfigChangedEvent;
import com.ll.fishreader.pay.PayHelper;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.pay.dialog.PayVipOrNoAdDialog;
import com.ll.fishreader.presenter.ReadPresenter;
import com.ll.fishreader.presenter.contract.ReadContract;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.push.guide.PushGuideHelper;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.data.remote.RecommendRepository;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.reader.module.event.ReaderFinishEvent;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventRecorder;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.storytelling.StorytellingStateManager;
import com.ll.fishreader.storytelling.event.StorytellingRecord;
import com.ll.fishreader.ui.adapter.CategoryAdapter;
import com.ll.fishreader.ui.adapter.LuckyCategoryAdapter;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.ui.bean.LuckyTierState;
import com.ll.fishreader.ui.dialog.BottomPopupDialog;
import com.ll.fishreader.ui.dialog.DoubleRewardTipDialog;
import com.ll.fishreader.ui.dialog.ReadAddBookshelfDialog;
import com.ll.fishreader.ui.dialog.ReadLuckyDrawDialog;
import com.ll.fishreader.ui.dialog.ReadRecommendDialog;
import com.ll.fishreader.ui.dialog.ReadSettingDialog;
import com.ll.fishreader.utils.BrightnessUtils;
import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.DialogUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.LuckyDrawUtils;
import com.ll.fishreader.utils.ReadSessionUtils;
import com.ll.fishreader.utils.ReaderTracker;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.ResourceUtils;
import com.ll.fishreader.utils.RxUtils;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.ShareUtils;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.utils.StatusBarUtils;
import com.ll.fishreader.utils.SystemBarUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.UrlConstants;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.common.scroller.FastScroller;
import com.ll.fishreader.widget.page.Book;
import com.ll.fishreader.widget.page.PageDayAndNightModule;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.support.DailyLimitUtils;
import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageAdTemplateView;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.pushsdk.PushClient;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The view side of the reader's MVP pair. mPresenter comes from createPresenter and is cast to
 * ReadContract.Presenter wherever it is used, so a subclass that overrides createPresenter must
 * still return that contract. It also serves as the click listener for the inflated new-user gift
 * layout.
 */
public class ReadActivity extends BaseMVPActivity implements View.OnClickListener, ReadContract.View {

    /**
     * Request code handed to UserManager.checkLogin in requestLogin. onActivityResult treats a
     * RESULT_OK with this code as a finished login and asks the presenter for the new-user gift.
     */
    private static final int REQUEST_LOGIN = 1365;
    /**
     * Public so the screen that edits reader settings can be started with it. When that result
     * comes back, onActivityResult re-reads the full-screen flag and the page mode.
     */
    public static final int REQUEST_SETTINGS = 1;
    private static final String TAG = "ReadActivity";

    /**
     * Intent extra keys written by start() and read back in initData. A missing book extra makes
     * initData show a toast and finish.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_COPYRIGHT_CP_ID = "extra_copyright_CpId";
    public static final String EXTRA_OPERATION_CP_ID = "extra_operation_CpId";
    public static final String EXTRA_CHANNEL_FIRST_START = "extra_channel_first_start";

    /**
     * The uiHandler message that swaps the animated gift image back to the static lucky icon. The
     * handler also uses the literal codes 1 (show the share prompt) and 2 (hide it), so this value
     * must stay distinct from them.
     */
    private static final int MSG_RESTORE_LUCKY_ICON = 0;
    /**
     * Passed to the presenter's loadLuckyProgress and returned as the type in onLuckyProgress.
     * DRAW recomputes the countdown and claims tiers. ZONE (value 2) fills and shows the lucky
     * panel.
     */
    private static final int LUCKY_TYPE_DRAW = 1;
    private static final int LUCKY_TYPE_ZONE = 2;

    @BindView(R.id.read_pv_page)
    PageView mPvPage;
    @BindView(R.id.read_abl_top_menu)
    AppBarLayout mAblTopMenu;
    @BindView(R.id.read_ll_bottom_menu)
    LinearLayout mLlBottomMenu;
    @BindView(R.id.read_tv_brief)
    TextView mTvBrief;
    @BindView(R.id.read_tv_pre_chapter)
    ImageView mTvPreChapter;
    @BindView(R.id.read_tv_next_chapter)
    ImageView mTvNextChapter;
    @BindView(R.id.read_tv_category)
    TextView mTvCategory;
    @BindView(R.id.read_tv_night_mode)
    TextView mTvNightMode;
    @BindView(R.id.read_tv_setting)
    TextView mTvSetting;
    @BindView(R.id.read_tv_shuquan)
    TextView mTvShuquan;
    @BindView(R.id.read_sb_chapter_progress)
    SeekBar mSbChapterProgress;
    @BindView(R.id.read_tv_page_tip)
    TextView mTvPageTip;
    @BindView(R.id.read_tv_storytelling)
    TextView mTvStorytelling;
    @BindView(R.id.read_dl_slide)
    DrawerLayout mDlSlide;
    @BindView(R.id.read_tv_chapters)
    AppCompatTextView mReadTvChapters;
    @BindView(R.id.read_tv_chapters_order)
    TextView mTvOrder;
    @BindView(R.id.read_iv_chapters_order)
    ImageView mIvOrder;
    @BindView(R.id.read_rv_category)
    RecyclerView mRvCategory;
    @BindView(R.id.read_tv_slide)
    ConstraintLayout mReadTvSlide;
    @BindView(R.id.read_tv_cache_tv)
    AppCompatTextView mReadTvCacheTv;
    @BindView(R.id.read_tv_cache_image)
    AppCompatImageView mReadTvCacheImage;
    @BindView(R.id.read_tv_more)
    AppCompatTextView mReadTvMore;
    @BindView(R.id.read_more_ll)
    LinearLayout mReadMoreLl;
    @BindView(R.id.read_add_bookshelf_tv)
    TextView mReadAddBookShelfTv;
    @BindView(R.id.read_li_cache)
    LinearLayout mReadLiCache;
    @BindView(R.id.read_tv_cache_circle_view)
    CirclePercentView mReadTvCacheCircleView;
    @BindView(R.id.read_tv_reoprterror)
    TextView mTvReportError;
    @BindView(R.id.read_guide_viewStub)
    ViewStub mReadGuideViewStub;
    @BindView(R.id.read_menu_li)
    LinearLayout mReadMenuLi;
    @BindView(R.id.read_back)
    AppCompatImageView mReadBack;
    @BindView(R.id.read_template_view_container)
    TemplateViewContainer mTemplateViewContainer;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.read_add_coin)
    LottieAnimationView mLottieAnimationView;
    @BindView(R.id.read_tv_top_adfree)
    TextView mTvTopAdFree;
    @BindView(R.id.read_cover_layout)
    FrameLayout mCoverLayout;
    @BindView(R.id.read_time_float_rl)
    RelativeLayout mReadTimeFloatRl;
    @BindView(R.id.read_lucky_category_rv)
    RecyclerView mLuckyCategoryRv;
    @BindView(R.id.read_lucky_category_title_tv)
    TextView mLuckyCategoryTitleTv;
    @BindView(R.id.read_lucky_sub_iv)
    ImageView mLuckySubIv;
    @BindView(R.id.read_lucky_gif_iv)
    ImageView mGiftIv;
    @BindView(R.id.read_lucky_category_rl)
    RelativeLayout mLuckyCategoryRl;
    @BindView(R.id.view_stub_active_share_mission)
    ViewStub mActiveShareView;
    @BindView(R.id.view_stub_new_user_gift_mission)
    ViewStub mNewUserGiftView;

    /**
     * These stay null until onNewUserGiftLoaded inflates the gift stub. That is why
     * hideNewUserGift, updateMissionProgress, reportNewUserGift and onClick check them before use.
     */
    View newUserGiftLayout;
    TextView newUserGiftText;
    TextView newUserMissionProgress;
    ProgressBar newUserMissionBar;

    private CategoryAdapter chapterAdapter;
    private LuckyCategoryAdapter luckyCategoryAdapter;
    private ReadSettingDialog readSettingDialog;
    private Animation slideTopInAnim;
    private Animation slideTopOutAnim;
    private Animation slideBottomInAnim;
    private Animation slideBottomOutAnim;
    private Animation addShelfInAnim;
    private Animation addShelfOutAnim;
    /**
     * Created in initWidget. applyScreenOnPolicy acquires it only while a countdown is needed, and
     * releaseWakeLock (called from onPause and when the countdown ends) lets it go.
     */
    private PowerManager.WakeLock wakeLock;
    private ReaderSettings readerConfig;
    /**
     * Built in processLogic with the shared disposable container. onResume, onPause and onDestroy
     * forward to it, so processLogic must have run before the first resume.
     */
    private ReadCoinHelper coinAnimHelper;
    private WakeScreenHandler wakeHandler;
    /**
     * Set by onLuckyInfoLoaded. onLuckyProgress and showLuckyGift index tiers 0, 1 and 2 of it, so
     * it must be loaded, with at least three tiers, before progress arrives.
     */
    public LuckyDrawBean luckyDrawBean;
    /**
     * Settings URIs watched by brightnessObserver. The observer compares the changed URI against
     * each of them to decide which branch applies.
     */
    private final Uri brightnessModeUri = Settings.System.getUriFor("screen_brightness_mode");
    private final Uri brightnessUri = Settings.System.getUriFor("screen_brightness");
    private final Uri autoBrightnessUri = Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * Minutes read, as last reported in ReadTimeBean. It is compared against each tier's minute
     * threshold in onLuckyProgress.
     */
    private int readDuration = 0;
    /**
     * Remaining minutes until the next tier check. onLuckyTick decrements it once per minute, and
     * reaching zero triggers a fresh DRAW progress request.
     */
    private int luckyCountdown = 0;
    private Disposable luckyCountdownDis;
    //幸运区是否可点击进入领取页面
    private boolean luckyAdAvailable = false;
    /**
     * Milliseconds left before the wake lock is released. applyScreenOnPolicy and
     * resetScreenTimeout set it, and WakeScreenHandler lowers it by 1000 each second.
     */
    private long screenOffCountdown = 0;
    /**
     * Created when the activity is constructed, so the brightness observer's callbacks are
     * delivered on that thread's looper.
     */
    private Handler handler = new Handler();

    private ContentObserver brightnessObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards with a null URI. None of the URI comparisons
            // match null, so such a change only reaches the final logging branch.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Changes this process caused are ignored, as are any changes while the settings
            // dialog is not set to follow the system brightness, so a user-chosen level is not
            // overwritten.
            if (selfChange) {
                return;
            } else {
                if (!readSettingDialog.isBrightnessFollowSystem()) {
                    return;
                }
            }

            if (brightnessModeUri.equals(uri)) {
                Log.d(TAG, "亮度模式改变");
            } else if (brightnessUri.equals(uri)  && !BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为手动模式 值改变");
                BrightnessUtils.setBrightness(ReadActivity.this, BrightnessUtils.getScreenBrightness(ReadActivity.this));

            } else if (autoBrightnessUri.equals(uri) && BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为自动模式 值改变");
                BrightnessUtils.setDefaultBrightness(ReadActivity.this);
            } else {
                Log.d(TAG, "亮度调整 其他");
            }
        }
    };

    /**
     * True when the book is already on the shelf, or once addToBookshelf runs. onPause passes it
     * to mPvPage.saveRecord.
     */
    private boolean isCollected = false;
    private boolean nightMode = false;
    private boolean fullScreen = false;
    /**
     * Guards against double registration or unregistration, because onStart and onStop can each
     * run many times.
     */
    private boolean brightnessObserverRegistered = false;
    // 标记新手礼包任务一和任务二是否已完成
    private boolean missionOneDone = false;
    private boolean missionTwoDone = false;
    // 标记是否已经上报过新手礼包曝光事件
    private boolean newUserGiftLogged = false;

    /**
     * The book now open in a reader. initData sets it and onDestroy clears it, so other code can
     * read it while this screen exists.
     */
    @Nullable
    public static String currentBookId;

    private CollBookBean collBook;
    private String bookId;
    /**
     * Set once the offline cache reaches 100 percent. It switches the cache button's look in
     * applyDayNightColors and makes onCacheClick do nothing.
     */
    private boolean cacheCompleted;
    /**
     * From EXTRA_CHANNEL_FIRST_START. onBackPressed uses it to show the notification guide once,
     * then clears it so a later back press exits normally.
     */
    private boolean firstStart = false;
    //活动分享
    private RelativeLayout shareLayout;
    private ImageView shareImage;
    private TextView shareText;
    private ImageView shareIcon;
    private ActiveService.ActiveBinder activeBinder;
    /**
     * The book source from the latest onChaptersUpdated. It is passed to storytelling so playback
     * uses the same source as the shown chapters.
     */
    private String chapterSource;

    /**
     * Bound in onResume and unbound in onPause. On connect, the binder gets the book id, title,
     * current chapter title and cover, and onPageChange keeps that data current.
     */
    private ServiceConnection activeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ActiveService.ActiveBinder) {
                activeBinder = (ActiveService.ActiveBinder) service;
                activeBinder.update(collBook.getBookId(), collBook.getTitle(), mPvPage.getCurChapterTitle(), collBook.getCover());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activeBinder = null;
        }
    };

    private String nightShareImageUrl;
    private String dayShareImageUrl;
    /**
     * Set only by finishReader. onStop stores it in preferences, so other screens can tell whether
     * the reader closed through the normal back path.
     */
    private boolean exitedByBack = false;
    /**
     * How long, in milliseconds, the tier gif stays visible in showLuckyGift before
     * MSG_RESTORE_LUCKY_ICON hides it again.
     */
    private int giftDisplayDelay = 5000;
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //领取礼物5秒后,状态对调
                case MSG_RESTORE_LUCKY_ICON:
                    if (mGiftIv != null) {
                        mGiftIv.setVisibility(View.GONE);
                    }
                    if (mLuckySubIv != null) {
                        mLuckySubIv.setVisibility(View.VISIBLE);
                    }
                    break;
                //分享按钮
                case 1:
                    // The share prompt appears at most once per day. The last display date is
                    // stored as a string, and an empty value means it has never been shown. After
                    // showing it, message 2 hides it again after five seconds.
                    String lastTime = PreferenceUtils.getInstance().getString("READ_ACTIVE_DIALOG_TIME");
                    if (lastTime.equals("")) {
                        shareLayout.setVisibility(View.VISIBLE);
                        PreferenceUtils.getInstance().putString("READ_ACTIVE_DIALOG_TIME", DateUtils.getToday());
                        uiHandler.sendEmptyMessageDelayed(2, 5000);
                    } else {
                        if(!DateUtils.isSameDay(DateUtils.getToday(),lastTime)){
                             shareLayout.setVisibility(View.VISIBLE);
                             PreferenceUtils.getInstance().putString("READ_ACTIVE_DIALOG_TIME", DateUtils.getToday());
                             uiHandler.sendEmptyMessageDelayed(2, 5000);
                        }
                    }
                    break;
                //5秒后隐藏
                case 2:
                    shareLayout.setVisibility(View.GONE);
                    break;
            }
            // Returning false lets the Handler still run its own handleMessage after this
            // callback.
            return false;
        }
    });
    /**
     * True while a countdown toward the next tier is running. onLuckyTick stops decrementing once
     * it drops to false, until onLuckyProgress starts a new countdown.
     */
    private boolean luckyCountdownActive = false;
    /**
     * Set by loadShareConfig once a valid share config arrives. It picks share type 1 (mini
     * program, with reporting) over the plain type 2 web-page share.
     */
    private boolean shareEnabled = false;

    @Override
    protected BaseContract.BasePresenter bindPresenter() {
        return createPresenter();
    }

    /**
     * Packs the book and its CpIds into extras. Any exception from building or starting the intent
     * is only logged, so the caller is never told that the launch failed.
     */
    public static void start(Context context, CollBookBean collBook
            , boolean isCollected, String CpId, String curPageCpId, boolean firstStart) {
        try {
            Intent intent = new Intent(context, ReadActivity.class)
                    .putExtra(EXTRA_IS_COLLECTED, isCollected)
                    .putExtra(EXTRA_COLL_BOOK, collBook)
                    .putExtra(EXTRA_COPYRIGHT_CP_ID, CpId)
                    .putExtra(EXTRA_OPERATION_CP_ID, curPageCpId)
                    .putExtra(EXTRA_CHANNEL_FIRST_START, firstStart);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
            if (!(context instanceof Activity)) {
                //如果不是在Activity中启动Intent需要添加intent.Flag = Intent.FLAG_ACTIVITY_NEW_TASK;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void start(Context context, CollBookBean collBook
            , boolean isCollected, String CpId, String curPageCpId) {
        start(context, collBook, isCollected, CpId, curPageCpId, false);
    }

    /**
     * The shortest overload takes both CpIds from the book bean itself and passes false for the
     * first-start flag.
     */
    public static void start(Context context, CollBookBean collBook, boolean isCollected) {
        start(context, collBook, isCollected, collBook.getCopyrightCpId(), collBook.getOperationCpId());
    }

    protected ReadContract.Presenter createPresenter() {
        return new ReadPresenter();
    }

    /**
     * Reads the book, collected flag and CpIds from the intent, registers the CpIds under the book
     * id, and wires the share button from the inflated share stub. It then starts loading the
     * share config, which later updates the share image and schedules the share prompt.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        //获取书籍对象
        collBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);

        ReadSessionUtils.markReadStart();

        String copyRightCpId = getIntent().getStringExtra(EXTRA_COPYRIGHT_CP_ID);
        String operationCpId = getIntent().getStringExtra(EXTRA_OPERATION_CP_ID);
        //拿到夜间模式的配置
        nightMode = ReaderSettings.getInstance().isNightMode();
        //拿到全屏配置
        fullScreen = ReaderSettings.getInstance().isFullScreen();
        //判断书籍状态
        if (collBook == null) {
            // Without a book, nothing below can run, so the screen shows a toast, closes and
            // returns at once.
            ToastUtils.show("书籍不存在!");
            finish();
            return;
        } else {
            bookId = collBook.getBookId();
            currentBookId = bookId;
        }
        //加载配置
        readerConfig = ReaderSettings.getInstance();
        //判断书籍状态
        if (TextUtils.isEmpty(bookId)) {
            ToastUtils.show("书籍ID为空!");
            finish();
        }

        // Registers both CpIds under this book id so other components can look them up by book.
        CpIdManager.getInstance().setCpIds(bookId, copyRightCpId, operationCpId);
        firstStart = getIntent().getBooleanExtra(EXTRA_CHANNEL_FIRST_START, false);

        // A ViewStub can inflate only once. The share views found here are used later by uiHandler
        // and loadShareConfig.
        View view = mActiveShareView.inflate();
        shareImage = view.findViewById(R.id.active_view);
        shareLayout = view.findViewById(R.id.fl_share);
        shareText = view.findViewById(R.id.read_share_tv);
        shareIcon = view.findViewById(R.id.read_share_iv);

        //活动分享
        shareImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // Before the share config arrives, shareEnabled is false, so a tap falls back to
               // the type 2 web-page share with no click report.
               if(shareEnabled){
                   shareBook(1, bookId);
                   HashMap<String, String> params = new HashMap<>();
                   params.put("curpage_id", bookId);
                   ReportUtils.count(App.getContext(), "sharevip_fxan_0_click", params);
               }else{
                   shareBook(2, bookId);
               }
            }
        });

        shareImage.setVisibility(View.VISIBLE);

        loadShareConfig();
    }

    /**
     * Uses collBook, so it relies on initData having set a non-null book.
     */
    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        toolbar.setTitle(collBook.getTitle());
    }

    @Override
    protected void appendReportParams(@NotNull HashMap map) {
        super.appendReportParams(map);
        map.put("curpage_id", collBook.getBookId());
    }

    @Override
    protected void onPreSetContentView() {
        setupTemplates();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        //禁止滑动展示DrawerLayout
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDlSlide.setFocusableInTouchMode(false);
        // Many later methods, such as dismissMenuIfShowing, onBackPressed, onResume, onStop and
        // the brightness observer, use readSettingDialog without a null check, so they rely on
        // initWidget having run.
        readSettingDialog = new ReadSettingDialog(this, mPvPage);
        PageTemplateManager.getInstance().attachContainer(mTemplateViewContainer);
        // updateCategoryStyle runs before initCategory, so it finds no layout manager yet and
        // skips reversing; initCategory applies the order itself. applyDayNightColors must come
        // after initCategory because it calls chapterAdapter.
        updateCategoryStyle();
        initCategory();
        applyDayNightColors();
        //注册电量、时间和护眼模式广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("action_change_eye_care_mode");
        registerReceiver(batteryTimeReceiver, intentFilter);
        // Applies the saved brightness choice to this window when the screen opens.
        if (ReaderSettings.getInstance().isBrightnessAuto()) {
            BrightnessUtils.setDefaultBrightness(this);
        } else {
            BrightnessUtils.setBrightness(this, ReaderSettings.getInstance().getBrightness());
        }
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "com.ll.fishreader:screen_lock");
        wakeHandler = new WakeScreenHandler(this);
        // Posting waits until the page view is attached, so hiding the system bars applies to a
        // window that is already laid out.
        mPvPage.post(() -> this.restoreSystemUi());

        mPvPage.setBookId(bookId);
        adjustStatusBarPadding();
        adjustBottomMenuMargin();
        showNoAdEntry();
        updateCoverColor();
        showGuideIfNeeded();

        // 幸运领现
        luckyCategoryAdapter = new LuckyCategoryAdapter(App.getContext(), 0);
        mLuckyCategoryRv.setLayoutManager(new LinearLayoutManager(App.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mLuckyCategoryRv.setAdapter(luckyCategoryAdapter);

        //点击tips区域,跳转领奖页面
        luckyCategoryAdapter.setOnItemClickListener((item, position) -> onLuckyItemClick(item, position));
    }

    private void onLuckyItemClick(LuckyCategoryAdapter.Item item, int position) {
        // The reward page opens only once luckyAdAvailable is true. The ZONE branch of
        // onLuckyProgress sets that as soon as reading time has passed the first tier.
        if (null != luckyDrawBean && !TextUtils.isEmpty( luckyDrawBean.getLinkUrl() ) && luckyAdAvailable) {
            FishReaderWebViewActivity.start(App.getContext(), luckyDrawBean.getLinkUrl());
            mLuckyCategoryRl.setVisibility(View.GONE);
            // 上报埋点
            EventBuilder.click( "enter" ).setPage( "lotto" ).putInt( "attr", 5 ).put( "curpage_id", bookId ).report();
        }
    }


    /**
     * 为状态栏留出顶部空间
     */
    private void adjustStatusBarPadding() {
        // 4.4以上才能有透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bars exist only from API 19, so only there is the top menu pushed
            // down by the status bar height.
            mAblTopMenu.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * In full-screen mode the navigation bar may overlay content, so the bottom menu gets a margin
     * equal to its height; otherwise the margin is zero. onActivityResult calls this again when
     * full screen is toggled.
     */
    private void adjustBottomMenuMargin() {
        boolean fullScreen = ReaderSettings.getInstance().isFullScreen();
        if (fullScreen) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtils.getNavigationBarHeight();
            mLlBottomMenu.setLayoutParams(layoutParams);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mLlBottomMenu.setLayoutParams(layoutParams);
        }


        mLlBottomMenu.setOnTouchListener((view, motionEvent) -> onBottomMenuTouch(view, motionEvent));
    }

    // 底部菜单消费所有触摸事件，避免传到阅读页
    private static boolean onBottomMenuTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: " + mAblTopMenu.getMeasuredHeight());
    }


    /**
     * 切换日夜间模式和一些简单ui
     */
    private void applyDayNightColors() {
        mAblTopMenu.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.TOP_MENU_BG_COLOR.getResoures(nightMode)));
        mReadBack.setImageResource(PageDayAndNightModule.READ_BACK.getResoures(nightMode));
        mReadMenuLi.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.TOP_MENU_BG_COLOR.getResoures(nightMode)));
        mTvStorytelling.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.STORYTELLING_BG_COLOR.getResoures(nightMode)));
        mTvStorytelling.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.STORYTELLING_TEXT_COLOR.getResoures(nightMode)));
        mTvStorytelling.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.STORYTELLING_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null);

        mTvBrief.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.BRIEF_BG_COLOR.getResoures(nightMode)));
        mTvBrief.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.BRIEF_TEXT_COLOR.getResoures(nightMode)));
        mTvBrief.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.BRIEF_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null, null);

        mTvReportError.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.REPORT_ERROR_TEXT_COLOR.getResoures(nightMode)));
        mTvReportError.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.REPORT_ERROR_BG_COLOR.getResoures(nightMode)));
        mTvReportError.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.REPORT_ERROR_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null, null);

        mReadTvMore.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.MORE_SETTING_TEXT_COLOR.getResoures(nightMode)));
        mReadTvMore.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.MORE_SETTING_BG_COLOR.getResoures(nightMode)));
        mReadTvMore.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.MORE_SETTING_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null);
        mReadMoreLl.setBackgroundDrawable(ContextCompat.getDrawable(this, PageDayAndNightModule.MORE_SETTING_LI_COMPOUND_DRAWABLE.getResoures(nightMode)));
        // A completed cache in night mode uses its own dimmed color and icon. Every other case
        // takes the normal day or night cache resources.
        if (nightMode && cacheCompleted) {
            mReadTvCacheTv.setTextColor(ContextCompat.getColor(this, R.color.bg_shadow_btn_disable_shadow));
            mReadTvCacheImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_read_menu_cache_success_dart));
        } else {
            mReadTvCacheTv.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.CHAPTER_CACHE_TEXT_COLOR.getResoures(nightMode)));
            mReadTvCacheImage.setImageDrawable(ContextCompat.getDrawable(this, PageDayAndNightModule.CHAPTER_CACHE_COMPOUND_DRAWABLE.getResoures(nightMode)));
        }
        mReadTvCacheTv.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.CHAPTER_CACHE_BG_COLOR.getResoures(nightMode)));
        mReadLiCache.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.CHAPTER_CACHE_BG_COLOR.getResoures(nightMode)));

        mTvTopAdFree.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.NO_AD_TEXT_COLOR.getResoures(nightMode)));
        mTvTopAdFree.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.NO_AD_BG_COLOR.getResoures(nightMode)));
        mTvTopAdFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.NO_AD_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null, null);

        mLlBottomMenu.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.BOTTOM_MENU_BG_COLOR.getResoures(nightMode)));
        mTvPreChapter.setImageResource(PageDayAndNightModule.PRE_CHAPTER_DRAWABLE.getResoures(nightMode));
        mTvNextChapter.setImageResource(PageDayAndNightModule.NEXT_CHAPTER_DRAWABLE.getResoures(nightMode));

        mSbChapterProgress.setProgressDrawable(ContextCompat.getDrawable(this, PageDayAndNightModule.CHAPTER_PROGRESS_DRAWABLE.getResoures(nightMode)));
        mSbChapterProgress.setThumb(ContextCompat.getDrawable(this, PageDayAndNightModule.CHAPTER_PROGRESS_THUMB.getResoures(nightMode)));

        mTvCategory.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.CATEGORY_TEXT_COLOR.getResoures(nightMode)));
        mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.CATEGORY_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null);

        mTvNightMode.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.NIGHT_MODE_TEXT_COLOR.getResoures(nightMode)));
        if (nightMode) {
            mTvNightMode.setText(ResourceUtils.getString(R.string.nb_mode_morning));
        } else {
            mTvNightMode.setText(ResourceUtils.getString(R.string.nb_mode_night));
        }
        Drawable nightDrawable = ContextCompat.getDrawable(this, PageDayAndNightModule.NIGHT_MODE_COMPOUND_DRAWABLE.getResoures(nightMode));

        mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, nightDrawable, null, null);

        mTvSetting.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.SETTING_TEXT_COLOR.getResoures(nightMode)));
        mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.SETTING_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null);

        mTvShuquan.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.SHUQUAN_TEXT_COLOR.getResoures(nightMode)));
        mTvShuquan.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.SHUQUAN_COMPOUND_DRAWABLE.getResoures(nightMode)), null, null);

        // In night mode the drawer uses the night reading background; in day mode it matches the
        // current page style's background.
        int color = nightMode ? ContextCompat.getColor(this, R.color.nb_read_bg_night) : ContextCompat.getColor(App.getContext(), ReaderSettings.getInstance().getPageStyle().getBgColor());//获取背景色值
        mReadTvSlide.setBackgroundColor(color);

        mReadTvChapters.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.READ_TV_CHAPTER_TEXT_COLOR.getResoures(nightMode)));
        mTvOrder.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.ORDER_TEXT_COLOR.getResoures(nightMode)));

        //章节列表内容
        boolean descending = ReaderSettings.getInstance().isChapterDesc();
        if (descending) {
            mTvOrder.setText(R.string.read_chapter_desc);
            mIvOrder.setImageResource(PageDayAndNightModule.ORDER_TEXT_DESC_DRAWABLE.getResoures(nightMode));
        } else {
            mTvOrder.setText(R.string.read_chapter_asc);
            mIvOrder.setImageResource(PageDayAndNightModule.ORDER_TEXT_ASC_DRAWABLE.getResoures(nightMode));
        }

        //刷新目录
        chapterAdapter.setNightMode(nightMode);

        //通知模版更新状态
        for (PageAdTemplateView template : PageTemplateManager.getInstance().getTemplateViews()) {
            if (template instanceof NightModeAware) {
                ((NightModeAware) template).onNightModeChanged(nightMode);
            }
        }

        // Until the share config has supplied both image URLs, bundled day and night drawables are
        // shown. After that, the remote image for the current mode is loaded.
        if(TextUtils.isEmpty(dayShareImageUrl) || TextUtils.isEmpty(nightShareImageUrl)){
            if(nightMode){
                shareImage.setImageResource(R.drawable.ic_read_share_night);
            }else{
                shareImage.setImageResource(R.drawable.ic_read_share);
            }
        }else{
            if(nightMode){
                Glide.with(App.getContext()).load(nightShareImageUrl).asBitmap().into(shareImage);
            }else{
                Glide.with(App.getContext()).load(dayShareImageUrl).asBitmap().into(shareImage);
            }
        }

    }

    /**
     * The adapter keeps chapters in ascending order. Descending order is shown by reversing the
     * layout, not by reordering the data.
     */
    private void initCategory() {
        chapterAdapter = new CategoryAdapter( );
        chapterAdapter.setOnItemClickListener(position -> jumpToChapter(position) );
        mRvCategory.setAdapter(chapterAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(ReaderSettings.getInstance().isChapterDesc());
        mRvCategory.setLayoutManager(layoutManager);
        //目录快速滚动条
        new FastScroller( mRvCategory );
        mRvCategory.setVerticalScrollBarEnabled(true);
    }

    /**
     * Closes the drawer before moving the page, so the chosen chapter is visible right away.
     */
    private void jumpToChapter(int pos) {
        resetScreenTimeout();
        mDlSlide.closeDrawer(Gravity.START);
        mPvPage.skipToChapter(pos);
    }

    /**
     * Registers all three brightness URIs under one observer. Unregistering first clears any
     * leftover registration, and the flag keeps repeated onStart calls from adding duplicates.
     */
    private void registerBrightnessObserver() {
        try {
            if (null != brightnessObserver && !brightnessObserverRegistered) {
                final ContentResolver cr = getContentResolver();
                // 改变亮度调整模式 自动or手动
                cr.unregisterContentObserver(brightnessObserver);
                cr.registerContentObserver(brightnessModeUri, false, brightnessObserver);
                //更改亮度值 自动为调整时可改变 手动为直接调整时改变
                cr.registerContentObserver(brightnessUri, false, brightnessObserver);
                //监听自动调整改变
                cr.registerContentObserver(autoBrightnessUri, false, brightnessObserver);
                brightnessObserverRegistered = true;
            }
        } catch (Throwable th) {
            LogUtil.e(TAG, "register mBrightObserver error! " + th);
        }
    }

    private void unregisterBrightnessObserver() {
        try {
            if (null != brightnessObserver && brightnessObserverRegistered) {
                final ContentResolver cr = getContentResolver();
                cr.unregisterContentObserver(brightnessObserver);
                brightnessObserverRegistered = false;
            }
        } catch (Throwable th) {
            LogUtil.e(TAG, "unregister BrightnessObserver error! " + th);
        }

    }

    @Override
    protected void initClick() {
        super.initClick();
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgressTip(mSbChapterProgress.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvPageTip.setVisibility(View.VISIBLE);
            }

            // The seek bar's value is a chapter index: toggleMenu sets its max to the chapter
            // count minus 1. With 50 chapters the max is 49, and releasing at 10 jumps to chapter
            // index 10.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                resetScreenTimeout();
                if (seekBar == null) {
                    return;
                }
                int position = seekBar.getProgress();
                mPvPage.skipToChapter(position);
                mTvPageTip.setVisibility(View.VISIBLE);
                updateProgressTip(mPvPage.getCurChapterIndex());
            }
        });


        mPvPage.setMenuCallback(new PageView.PageChangeListener() {
            @Override
            public boolean onTouch() {
                resetScreenTimeout();
                return dismissMenuIfShowing();
            }

            @Override
            public void onCenterClick() {
                toggleMenu(true);
                resetScreenTimeout();
            }

            @Override
            public void onChapterChange(int position) {
                chapterAdapter.setChapter(position);
                resetScreenTimeout();
                // 章节改变，则记录一次阅读记录
                ((ReadContract.Presenter) mPresenter).recordChapterRead(ChapterReadMission.create(bookId, position));
                ((ReadContract.Presenter) mPresenter).onChapterChanged(position, bookId);

            }

            @Override
            public void onNightModeExit() {
                nightMode = false;
                mPvPage.setNightMode(nightMode);
                applyDayNightColors();
                resetScreenTimeout();
            }

            @Override
            public void onPageChange(int progress, int max) {
                mSbChapterProgress.setMax(max - 1);
                mSbChapterProgress.setProgress(progress);
                resetScreenTimeout();
                if (null != activeBinder) {
                    activeBinder.update(collBook.getBookId(), collBook.getTitle(), mPvPage.getCurChapterTitle(), collBook.getCover());
                }
            }

            @Override
            public void onCategoryFinish() {
                resetScreenTimeout();
                chapterAdapter.notifyDataSetChanged();
            }
        });
        mPvPage.setChapterEndCallBack( new PageView.ChapterEndListener() {
            @Override
            public void onBookEnd() {
                String url = String.format( Locale.CHINESE , UrlConstants.getChapterEndUrl() + "?bookId=%s&finish=%d" , bookId , collBook.getFinishState());
                Intent intent = new Intent( ReadActivity.this , FishReaderWebViewActivity.class );
                intent.putExtra( "url" , url );
                HashMap<String, String> params = new HashMap<>();
                params.put( "curpage_id" , bookId );
                intent.putExtra( "count_show_time_params" , params );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                try {
                    startActivity( intent );
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } );

        // Closing settings restarts the screen-off countdown and hides the system bars the dialog
        // may have shown.
        readSettingDialog.setOnDismissListener(this::onSettingDismiss);
        //通知分享
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBook(1, bookId);
            }
        });

    }

    private void onSettingDismiss(DialogInterface dialog) {
        resetScreenTimeout();
        restoreSystemUi();
    }

    /**
     * Shows the chapter title and position, but only while the bottom menu and tip are visible and
     * a chapter title exists. The fraction is progress divided by the chapter total, formatted as
     * a percentage with two decimals: progress 10 of 40 gives 0.25, shown as 25.00% in most
     * locales.
     */
    private void updateProgressTip(int progress) {
        if (!TextUtils.isEmpty(mPvPage.getCurChapterTitle())
                 && mLlBottomMenu.getVisibility() == View.VISIBLE && mTvPageTip.getVisibility() == View.VISIBLE) {
            //设置进度
            double percent = (double) progress / mPvPage.getCurChapterTotal();

            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);

            String pageTitle = mPvPage.getChapterTitle(progress);
            if (!TextUtils.isEmpty(pageTitle)) {
                mTvPageTip.setText(pageTitle + "\n" + numberFormat.format(percent));
            } else {
                mTvPageTip.setText("" + numberFormat.format(percent));
            }
        }
    }

    /**
     * The preference flag is written before inflating, so the guide appears only on the first
     * reader launch, even if it is never dismissed.
     */
    private void showGuideIfNeeded() {
        boolean show = PreferenceUtils.getInstance().getBoolean("reader_show_guide", false);
        if (!show) {
            PreferenceUtils.getInstance().putBoolean("reader_show_guide", true);
            if (null != mReadGuideViewStub) {
                ViewStub guideStub = mReadGuideViewStub;
                ConstraintLayout guideLayout = guideStub.inflate().findViewById(R.id.read_guide_layout);
                guideLayout.setVisibility(View.VISIBLE);
                guideLayout.setOnClickListener(view -> hideGuide( guideLayout , view ) );
            }
        }
    }

    private static void hideGuide(ConstraintLayout guideLayout, View v) {
        guideLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.read_tv_pre_chapter)
    public void onPreChapterClick(View view) {
        mPvPage.skipPreChapter();
        resetScreenTimeout();
    }

    @OnClick(R.id.read_tv_next_chapter)
    public void onNextChapterClick(View view) {
        mPvPage.skipNextChapter();
        resetScreenTimeout();
    }

    /**
     * toggleMenu(false) hides the menus but leaves the system bars visible while the dialog is
     * shown; the dialog's dismiss listener hides them again.
     */
    @OnClick(R.id.read_tv_setting)
    public void onSettingClick(View view) {
        toggleMenu(false);
        readSettingDialog.setNightMode(nightMode);
        readSettingDialog.show();

        EventRecorder.create( "set" )
                .put( "curpage_id" , collBook.getBookId() )
                .report();
        resetScreenTimeout();
    }

    @OnClick(R.id.read_tv_shuquan)
    public void onShuquanClick(View view) {
        UrlRouter.route(this , "webview@http://api.reader.example/feedback.html?type=timeline&curpage=sqan", null);
        EventRecorder.create( "sqan" )
                .put( "curpage_id" , bookId )
                .report();
    }

    /**
     * Flips the mode in the page view first, then recolors the menus to match.
     */
    @OnClick(R.id.read_tv_night_mode)
    public void onNightModeClick(View view) {
        nightMode = !nightMode;
        mPvPage.setNightMode(nightMode);
        applyDayNightColors();
        EventRecorder.create( "night" )
                .put( "curpage_id" , collBook.getBookId() )
                .report();
        resetScreenTimeout();
    }


    /**
     * Scrolls the drawer to the current chapter before opening it, but only when the list has
     * items, since a position in an empty adapter means nothing.
     */
    @OnClick(R.id.read_tv_category)
    public void onCategoryClick(View view) {
        if (chapterAdapter.getItemCount() > 0) {
            scrollToCategory(mPvPage.getCurChapterIndex());
        }
        toggleMenu(true);
        mDlSlide.openDrawer(Gravity.START);

        EventRecorder.create( "directory" )
                .put( "curpage_id" , collBook.getBookId() )
                .report();
        resetScreenTimeout();
    }

    /**
     * Saves the flipped order, then scrolls. In descending mode the last adapter position sits at
     * the top of the reversed list, so it shows the newest chapter. In ascending mode it returns
     * to the highlighted chapter.
     */
    @OnClick({R.id.read_tv_chapters_order, R.id.read_iv_chapters_order})
    public void onOrderChange() {
        //获取并更新配置
        boolean descending = !ReaderSettings.getInstance().isChapterDesc();
        ReaderSettings.getInstance().setChapterDesc(descending);
        updateCategoryStyle();
        scrollToCategory(descending ? chapterAdapter.getItemCount() - 1 : chapterAdapter.getChapter());
        resetScreenTimeout();
    }

    /**
     * An offset of 0 puts the target row at the top edge of the list instead of just bringing it
     * into view.
     */
    private void scrollToCategory(int position) {
        RecyclerView.LayoutManager layoutManager = mRvCategory.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            mRvCategory.scrollToPosition(position);
        }
    }

    /**
     * One handler for the four lucky-draw views: the floating icon, the gift gif and two close
     * buttons.
     */
    @OnClick({R.id.read_lucky_sub_iv, R.id.read_lucky_category_close_iv, R.id.read_lucky_sub_close_iv, R.id.read_lucky_gif_iv})
    protected void getPendantMethod(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.read_lucky_sub_iv:
                // The panel is not shown directly. The presenter is asked for ZONE progress, and
                // the ZONE branch of onLuckyProgress fills and reveals the panel.
                if (mLuckyCategoryRl.getVisibility() == View.GONE) {
                    ((ReadContract.Presenter) mPresenter).loadLuckyProgress(LUCKY_TYPE_ZONE);
                } else {
                    mLuckyCategoryRl.setVisibility(View.GONE);
                }
                break;
            case R.id.read_lucky_gif_iv:
                if (null != luckyDrawBean && !TextUtils.isEmpty(luckyDrawBean.getLinkUrl())) {
                    FishReaderWebViewActivity.start(App.getContext(), luckyDrawBean.getLinkUrl());
                    EventBuilder.click("enter").setPage("lotto").putInt("attr", 5).put("curpage_id", bookId).report();
                }
                break;
            case R.id.read_lucky_category_close_iv:
                mLuckyCategoryRl.setVisibility(View.GONE);
                break;
            case R.id.read_lucky_sub_close_iv:
                mReadTimeFloatRl.setVisibility(View.GONE);
                mLuckyCategoryRl.setVisibility(View.GONE);
                // Closing the whole float hides it and saves a closed flag through LuckyDrawUtils.
                LuckyDrawUtils.saveClosedFlag("is_more_than_seven_day");
                //入口app内隐藏
                break;
            default:
                break;
        }
    }


    /**
     * VIP users start storytelling at the current chapter right away. Others see the pay dialog,
     * and storytelling starts only on a successful payment. Both paths need the page view's
     * chapter list to be loaded.
     */
    @OnClick(R.id.read_tv_storytelling)
    protected void onStorytellingClick(View view) {
        EventRecorder.create( "tsan" )
                .put( "curpage_id" , bookId )
                .report();

        if (UserManager.getInstance().isVip()) {
            List<Book> txtChapters = mPvPage.getTxtChapters();
            if (null != txtChapters) {
                StorytellingStateManager.getInstance().startStorytelling( this , collBook, mPvPage.getCurChapterIndex(), txtChapters, chapterSource , true );
            }
        } else {
            PayHelper.showPayDialog(this, bookId, mDisposable, new PayDialog.OnPayListener() {
                @Override
                public void onPayResult(boolean isSuccess) {
                    if (isSuccess) {
                        List<Book> txtChapters = mPvPage.getTxtChapters();
                        if (null != txtChapters) {
                            StorytellingStateManager.getInstance().startStorytelling( ReadActivity.this, collBook, mPvPage.getCurChapterIndex(), txtChapters, chapterSource , true );
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.read_tv_brief)
    public void onBrirfClick(View view) {
            BookDetailActivity.launch(this, bookId);
            EventRecorder.create("jianjie")
                    .put("curpage_id", collBook.getBookId())
                    .report();
        resetScreenTimeout();
    }

    /**
     * Passes the book id, title, chapter source and current chapter title as query parameters to
     * the report page. The chapter title is sent as both chapter and chapter_name.
     */
    @OnClick(R.id.read_tv_reoprterror)
    public void onReportErrorClick(View view) {
        String params = "?book_id=" + collBook.getBookId() + "&novel_name=" + collBook.getTitle()
                + "&from_src=" + mPvPage.getCurChapterBookSource() + "&chapter=" + mPvPage.getCurChapterTitle()
                + "&chapter_name=" + mPvPage.getCurChapterTitle();

        FishReaderWebViewActivity.start(App.getContext(), UrlConstants.getReportErrorUrl() + params);

        EventRecorder.create( "baocuo" )
                .put( "curpage_id" , collBook.getBookId() )
                .report();
        resetScreenTimeout();
    }


    /**
     * Hides the menus and then runs the full back-press flow, so exit dialogs still apply.
     */
    @OnClick(R.id.read_back)
    public void onBackClick() {
        toggleMenu(true);
        onBackPressed();
        EventRecorder.create( "return" )
                .put( "curpage_id" , collBook.getBookId() )
                .report();
        resetScreenTimeout();
    }

    /**
     * Toggles the extra menu panel and moves the add-to-bookshelf button with it: 44dp below the
     * top bar when the panel is hidden, or 32dp below the panel when it shows.
     */
    @OnClick(R.id.read_tv_more)
    public void onMoreClick() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mReadAddBookShelfTv.getLayoutParams();
        if (mReadMoreLl.getVisibility() == View.VISIBLE) {
            mReadMoreLl.setVisibility(View.GONE);
            layoutParams.setMargins(0, DisplayUtils.dpToPx(44), 0, 0);
            layoutParams.addRule(RelativeLayout.BELOW, mAblTopMenu.getId());
        } else {
            mReadMoreLl.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, DisplayUtils.dpToPx(32), 0, 0);
            layoutParams.addRule(RelativeLayout.BELOW, mReadMoreLl.getId());
        }
        mReadAddBookShelfTv.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.read_add_bookshelf_tv)
    public void onAddBookShelfClick() {
        addToBookshelf();
        EventRecorder.create("jrsjfc")
                .put("curpage_id", bookId)
                .report();

        //点击加入书架后，引导开启推送
        PushGuideHelper.showGuide( this  , null , getCurPageName() );
    }

    /**
     * Steps run in order: report the tap, ask for storage permission and stop, offer payment to
     * users with no info or VIP type 0, then start caching only when no finished or running cache
     * exists. The permission request returns here, so caching needs a second tap once the
     * permission is granted.
     */
    @OnClick(R.id.read_li_cache)
    public void onCacheClick() {
        EventRecorder.create("buffer")
                .put("curpage_id", bookId)
                .report();

        //如果没有WRITE_EXTERNAL_STORAGE权限就申请这个权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(ReadActivity.this, permissions.toArray(new String[1]), 100);
            return;
        }

        if (UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().getUserInfo().getVipType() == 0) {
            PayHelper.showPayDialog(this, bookId, mDisposable);

            EventReporter.create("cludcradtc")
                    .put("curpage_id", bookId)
                    .report();
            return;
        }
        if (cacheCompleted) {
            //已经缓存
        } else {
            if (ChapterCacheManager.getInstance().isCaching(bookId)) {
                ToastUtils.show("正在缓存中");
            } else {
                final String bookSource = mPvPage.getCurChapterBookSource();
                // An empty source means no chapter has loaded yet, so nothing is cached. Otherwise
                // the book is added to the shelf, and each progress step is posted on RxBus for
                // onCacheEvent to show.
                if (!TextUtils.isEmpty(bookSource)) {
                    addToBookshelf();
                    ChapterCacheManager.getInstance().startCache(bookId, bookSource, new ChapterCacheCallback() {
                        @Override
                        public void onComplete(String taskID) {

                        }

                        @Override
                        public void onProgress(String taskID, int index, int progress) {
                            RxBus.getInstance().post(new CacheProgressEvent(taskID));
                        }

                        @Override
                        public void onError(Exception e) {
                            ToastUtils.show("缓存失败,请检查网络");
                        }
                    });
                    ToastUtils.show("开始缓存");
                }
            }
        }
    }

    /**
     * Offers two ways to remove ads. The VIP option opens the pay dialog. The video option plays
     * an ad only while the daily limit, tracked per user key, has not been reached.
     */
    @OnClick(R.id.read_tv_top_adfree)
    public void onNoAdClick() {

        EventRecorder.create("noad")
                .put("curpage_id", bookId)
                .report();

        EventReporter.create("noadtc")
                .put("curpage_id", bookId)
                .report();

        PayVipOrNoAdDialog dialog = new PayVipOrNoAdDialog();
        dialog.setListener(new PayVipOrNoAdDialog.Listener() {
            @Override
            public void onVipClick() {
                EventReporter.create("cludcradtc")
                        .put("curpage_id", bookId)
                        .report();

                PayHelper.showPayDialog(ReadActivity.this,bookId, mDisposable );

                EventRecorder.create("noadtc")
                        .put("curpage_id", bookId)
                        .put("attr", "会员永久免广告")
                        .report();

            }

            @Override
            public void onVideoClick() {
                if (!DailyLimitUtils.isLimitReached(ReaderManager.getInstance().getUserKey(), "_add_free_ad_time", true)){
                    AdManager.getInstance().showAdForActivity(ReadActivity.this, 3, true);
                }else{
                    ToastUtils.show("今日观看次数已达上限！");
                }

                EventRecorder.create("noadtc")
                        .put("curpage_id", bookId)
                        .put("attr", "看视频免广告")
                        .report();
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Always hides the system bars first. Then it closes the top menu, or else the settings
     * dialog, and reports whether it closed either one so that onTouch can swallow that touch.
     */
    private boolean dismissMenuIfShowing() {
        restoreSystemUi();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (readSettingDialog.isShowing()) {
            readSettingDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The status bar is always hidden; the navigation bar is hidden only in full-screen mode.
     */
    private void restoreSystemUi() {
        //隐藏状态栏
        SystemBarUtils.hideStatusBar(this);
        // 如果是全屏模式, 则隐藏虚拟按键
        if (fullScreen) {
            SystemBarUtils.hideNavigationBar(this);
        }
    }

    /**
     * 显示免广告按钮
     */
    private void showNoAdEntry() {
        mTvTopAdFree.setVisibility(View.VISIBLE);
    }

    /**
     * 更新目录的背景色和排序样式
     */
    private void updateCategoryStyle() {
        if (nightMode) {
            int color = Color.parseColor("#000000");//获取背景色值
            mReadTvSlide.setBackgroundColor(color);
        } else {
            int color = ContextCompat.getColor(App.getContext(), ReaderSettings.getInstance().getPageStyle().getBgColor());//获取背景色值
            mReadTvSlide.setBackgroundColor(color);
        }

        boolean descending = ReaderSettings.getInstance().isChapterDesc();
        if (descending) {
            mTvOrder.setText(R.string.read_chapter_desc);
            if (!nightMode) {
                mIvOrder.setImageResource(R.drawable.read_chapters_desc);
            } else {
                mIvOrder.setImageResource(R.drawable.read_chapters_desc_dark);
            }
        } else {
            mTvOrder.setText(R.string.read_chapter_asc);
            if (!nightMode) {
                mIvOrder.setImageResource(R.drawable.read_chapters_asc);
            } else {
                mIvOrder.setImageResource(R.drawable.read_chapters_asc_dark);
            }
        }

        // Reverses the layout only if the layout manager is already set. During initWidget it is
        // not, and initCategory applies the order itself.
        RecyclerView.LayoutManager layoutManager = mRvCategory.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setReverseLayout(descending);
        }
    }

    /**
     * 显示与隐藏阅读页的内容
     */
    private void toggleMenu(boolean hideStatusBar) {

        // Animations load lazily on the first toggle.
        initAnimations();

        if (mAblTopMenu.getVisibility() == View.VISIBLE) {

            //关闭
            mAblTopMenu.startAnimation(slideTopOutAnim);
            mLlBottomMenu.startAnimation(slideBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);
            mReadMoreLl.setVisibility(View.GONE);
            // The add-to-bookshelf button animates out only when it was visible. It is hidden on
            // every close anyway.
            if (isAddShelfVisible()) {
                mReadAddBookShelfTv.startAnimation(addShelfOutAnim);
            }
            mReadAddBookShelfTv.setVisibility(View.GONE);

            if (hideStatusBar) {
                restoreSystemUi();
            }
        } else {
            //幸运记时浮层隐藏
            if (mLuckyCategoryRl.getVisibility() == View.VISIBLE) {
                mLuckyCategoryRl.setVisibility(View.GONE);
            }

            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(slideTopInAnim);
            mLlBottomMenu.startAnimation(slideBottomInAnim);

            if (isAddShelfVisible()) {
                mReadAddBookShelfTv.setVisibility(View.VISIBLE);
                mReadAddBookShelfTv.startAnimation(addShelfInAnim);
            }
            // The tip is refreshed before the seek bar bounds are reset, and both use the page
            // view's current chapter index and total.
            updateProgressTip(mPvPage.getCurChapterIndex());
            mSbChapterProgress.setMax(mPvPage.getCurChapterTotal() - 1);
            mSbChapterProgress.setProgress(mPvPage.getCurChapterIndex());
        }

        boolean toggleVisible = mAblTopMenu.getVisibility() == View.VISIBLE;
        PageTemplateManager.getInstance().setMenuVisible(toggleVisible);

    }

    /**
     * slideTopInAnim doubles as the marker that every animation is already loaded, so all six load
     * together or not at all.
     */
    private void initAnimations() {
        if (null != slideTopInAnim) {
            return;
        }
        //初始化动画
        slideTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        slideTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        slideBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        slideBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        addShelfInAnim = AnimationUtils.loadAnimation(this, R.anim.read_add_book_shelf_in);
        addShelfOutAnim = AnimationUtils.loadAnimation(this, R.anim.read_add_book_shelf_out);

        // Only the exit animations are shortened to 200ms, so closing feels quicker than opening.
        slideTopOutAnim.setDuration(200);
        slideBottomOutAnim.setDuration(200);
        addShelfOutAnim.setDuration(200);
    }

    /**
     * Maps each Chapter to a page-view Book with the same fields, in the same order and size. The
     * single chapterSource is stamped on every entry, because the page view reads each chapter's
     * source from the Book.
     */
    private List<Book> convertChapters(final List<Chapter> chapters, String chapterSource) {
        List<Book> books = new ArrayList<>( chapters.size() );
        for (Chapter chapter : chapters) {
            Book book = new Book();
            book.setBookId(chapter.getBookId());
            book.setTitle(chapter.getTitle());
            book.setLink(chapter.getLink());
            book.setChapterId(chapter.getChapterId());
            book.setBookSource(chapterSource);
            book.setTemplateBook(chapter.isTemplateBook());
            book.setTemplateType(chapter.getTemplateType());
            book.setTemplateId(chapter.getTemplateId());
            books.add(book);
        }
        return books;
    }

    /**
     * Subscribes to ad-config changes and the reader's RxBus events, starts the local chapter
     * load, creates the coin helper and hands the intent to the presenter. If a cache task already
     * exists for this book, its progress is shown, and lucky draw data is requested when that
     * feature is on.
     */
    @Override
    protected void processLogic() {
        super.processLogic();

        addDisposable(RxBus.getInstance().observeType(AdConfigChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onAdConfigUpdate(event)));

        AdManager.getInstance().setArrangerListener(null);

        registerEventListeners();
        loadChapters(true, null);

        coinAnimHelper = new ReadCoinHelper(this, mLottieAnimationView, mDisposable, bookId);
        ReaderTracker.INSTANCE.onReaderOpened(this);
        ((ReadContract.Presenter) mPresenter).parseIntent(getIntent());
        if (ChapterCacheManager.getInstance().hasCacheTask(bookId)) {


            final int progress = ChapterCacheManager.getInstance().getCacheProgress(bookId);
            // A cache progress of -1 means the cache manager has no progress for this book, so the
            // cache button stays as it is.
            if (progress > -1) {
                runOnUiThread(() -> updateCacheProgress(progress));
            }
        }

        if (LuckyDrawUtils.isLuckyDrawEnabled()) {
            ((ReadContract.Presenter) mPresenter).loadLuckyDraw();
        }

    }

    /**
     * A changed ad config makes the page view reload its ad content. The null check covers events
     * that arrive before the view is bound.
     */
    private void onAdConfigUpdate(AdConfigChangedEvent event) throws Exception {
        if (null != mPvPage) {
            mPvPage.refreshAd();
        }
    }

    /**
     * Below 100 it shows the percentage (45 shows "45%") and, for a logged-in user with VIP type
     * 1, resumes the paused task. At 100 or more it marks the cache complete and recolors the
     * button.
     */
    private void updateCacheProgress(int progress) {
        if (progress < 100) {
            mReadTvCacheCircleView.setVisibility(View.VISIBLE);
            mReadTvCacheCircleView.setPercentage(progress);
            mReadTvCacheImage.setVisibility(View.GONE);
            mReadTvCacheTv.setText(progress + "%");

            if (UserManager.getInstance().isLogin()) {
                if (null != UserManager.getInstance().getUserInfo() && UserManager.getInstance().getUserInfo().getVipType() == 1) {
                    ChapterCacheManager.getInstance().resumeCache(bookId, new ChapterCacheCallback() {
                        @Override
                        public void onComplete(String taskID) {

                        }

                        @Override
                        public void onProgress(String taskID, int index, int progress) {
                            RxBus.getInstance().post(new CacheProgressEvent(taskID));
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }
        } else {
            mReadTvCacheCircleView.setVisibility(View.GONE);
            mReadTvCacheImage.setVisibility(View.VISIBLE);
            mReadTvCacheTv.setText("已缓存");
            cacheCompleted = true;
            applyDayNightColors();
        }
    }

    /**
     * Picks the chapter source in order: the argument, then the saved reading record, then the
     * source of an existing cache. Whether the stored chapter list loads or fails, the presenter's
     * loadCategory still runs with that source and the record's chapter.
     */
    private void loadChapters(boolean prefetchCacheStatus, String bookSource) {
        BookRecordBean recordBean;
        if (prefetchCacheStatus) {
            recordBean = BookShelfManager.getInstance().getBookRecord(bookId);
        } else {
            // Passing false skips the saved record. After a cache completes, the chapters are then
            // reloaded with the given source and a blank record, instead of the stored reading
            // position.
            recordBean = null;
        }
        if (recordBean == null) {
            recordBean = new BookRecordBean();
        }

        if (TextUtils.isEmpty(bookSource)) {
            bookSource = recordBean.getBookSource();
        }

        if (TextUtils.isEmpty(bookSource)) {
            bookSource = ChapterCacheManager.getInstance().getCacheSource(bookId);
        }

        final String bookSourceResult = bookSource;
        final BookRecordBean rbean = recordBean;

        mReadLiCache.setVisibility(View.VISIBLE);
        addDisposable(BookShelfManager.getInstance().getBookChapters(bookId)
                .compose(RxUtils::toSimpleSingle)
                .subscribe((list) -> onChaptersLoaded(bookSourceResult, rbean, list), (throwable) -> onChaptersLoadFailed(bookSourceResult, rbean, throwable)));

        if (null == mDisposable) {
            mDisposable = new CompositeDisposable();
        }
    }

    /**
     * Shows the locally stored chapters without a target chapter. The presenter's category result
     * later replaces them through onChaptersUpdated.
     */
    private void onChaptersLoaded(String bookSourceResult, BookRecordBean rbean, List list) throws Exception {
        List<Book> books = convertChapters((List<Chapter>) list, bookSourceResult);
        collBook.setBookChapters((List<Chapter>) list);
        mPvPage.setChapters(books, bookSourceResult, null);
        chapterAdapter.refreshItems(books);
        ((ReadContract.Presenter) mPresenter).loadCategory(bookId, bookSourceResult, bookSourceResult, rbean.getChapter());
    }

    /**
     * A failed local read is only logged. The presenter still fetches the category, so chapters
     * can arrive from it alone.
     */
    private void onChaptersLoadFailed(String bookSourceResult, BookRecordBean rbean, Throwable throwable) throws Exception {
        LogUtil.e(throwable);
        ((ReadContract.Presenter) mPresenter).loadCategory(bookId, bookSourceResult, bookSourceResult, rbean.getChapter());
    }

    /**
     * 注册事件
     */
    private void registerEventListeners() {

        // 注册章节缓存事件
        addDisposable(RxBus.getInstance().observeType(CacheProgressEvent.class)
                .subscribe((cacheProgress) -> onCacheEvent(cacheProgress)));

        addDisposable(RxBus.getInstance().observeType(StorytellingRecord.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe((storytellingProgress) -> onStorytellingEvent(storytellingProgress)));

        addDisposable(RxBus.getInstance().observeType(ReaderFinishEvent.class).observeOn(AndroidSchedulers.mainThread())
        .subscribe((readerFinishEvent)-> onReaderJumpEvent(readerFinishEvent)));
    }

    /**
     * Looks up the progress on an io thread and applies it on the main thread. A value below 0
     * means the event was for another book and is ignored. Reaching 100 reloads the chapters with
     * the current source so the cached content is used.
     */
    private void onCacheEvent(final CacheProgressEvent event) throws Exception {
        Single.fromCallable(() -> cacheProgressOf(event)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Integer percent) {
                        onCacheProgressLoaded(percent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                    }

                    private void onCacheProgressLoaded(Integer percent) {
                        // The result can arrive after the activity started finishing, and touching
                        // views then is skipped.
                        if (isFinishing()) {
                            return;
                        }
                        if (percent < 0)
                            return; //不是自己的任务，不处理
                        if (percent < 100) {
                            mReadTvCacheCircleView.setVisibility(View.VISIBLE);
                            mReadTvCacheCircleView.setPercentage(percent);
                            mReadTvCacheImage.setVisibility(View.GONE);
                            mReadTvCacheTv.setText(percent + "%");
                        } else {
                            mReadTvCacheCircleView.setVisibility(View.GONE);
                            mReadTvCacheImage.setVisibility(View.VISIBLE);
                            mReadTvCacheTv.setText("已缓存");
                            cacheCompleted = true;
                            applyDayNightColors();
                            //缓存完成后，刷新章节
                            loadChapters(false, mPvPage.getCurChapterBookSource());
                            ToastUtils.show("缓存完成");
                        }
                    }
                });
    }

    /**
     * Returns this book's cache progress, or -1 when the event has no book id or names another
     * book, which the caller treats as "not ours".
     */
    private Integer cacheProgressOf(CacheProgressEvent event) throws Exception {
        if (!TextUtils.isEmpty(event.getBookId()) && event.getBookId().equals(bookId)) {
            return ChapterCacheManager.getInstance().getCacheProgress(bookId);
        }
        return -1;

    }

    /**
     * Moves the page to the chapter being narrated, but only for this book and only when it
     * differs, so the current page is not reloaded needlessly.
     */
    private void onStorytellingEvent(StorytellingRecord storytellingProgress) throws Exception {

        if (null != bookId && bookId.equals(storytellingProgress.bookId) && mPvPage.getCurChapterIndex() != storytellingProgress.chapterIndex) {
            mPvPage.skipToChapter(storytellingProgress.chapterIndex);
        }
    }

    /**
     * Shows a recommendation dialog for the current chapter before leaving. A network error is
     * reported and the reader closes. A dialog that is not shown, a runtime error while building
     * it, or its dismissal also closes the reader.
     */
    private void onReaderJumpEvent(ReaderFinishEvent readerFinishEvent) throws Exception {
        if (null != bookId) {
            RecommendRepository.getInstance().getRecommendBooks(bookId , mPvPage.getCurChapterIndex() )
                    .subscribeOn( Schedulers.io() )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new SingleObserver<RecommendResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable( d );
                        }

                        @Override
                        public void onSuccess(RecommendResponse value) {
                            onRecommendLoaded(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            //记录
                            EventReporter.create( "tstclistneterror" )
                                    .put( "curpage_id", bookId )
                                    .putInt( "chapter1", mPvPage.getCurChapterIndex() )
                                    .report();
                            finishReader();
                        }

                        private void onRecommendLoaded(RecommendResponse value) {
                            // isDestroyed exists only from API 17. On a destroyed activity no
                            // dialog can be shown, so the result is dropped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                                return;

                            try {
                                DialogUtils.PendingDialog dialog = ReadRecommendDialog.builder(ReadActivity.this, value.getStyle())
                                        .setRecommend(value)
                                        .setOnDismissListener((dismissedDialog)-> onDialogDismissed(dismissedDialog))
                                        .setBookId(bookId)
                                        .setChapterIndex(mPvPage.getCurChapterIndex())
                                        .build();
                                if ( !ReadRecommendDialog.show(ReadActivity.this,dialog)) {
                                    finishReader();
                                }
                            } catch (final RuntimeException throwable) {
                                finishReader();
                            }
                        }
                        private void onDialogDismissed(DialogInterface dialog) {
                            finishReader();
                        }
                    });
        }

    }

    /**
     * The presenter's category result. When updates are enabled, the chapters replace the list,
     * with marked chapter entries retitled. With 10 chapters, an entry at index 3 marks and
     * renames chapter 3, and one at index 12 is skipped by the bounds check. The list is saved
     * locally and, for VIP type 1, the cache task's chapter list is refreshed.
     */
    @Override
    public void onChaptersUpdated(List<Chapter> chapters, String bookSource, String targetChapter, List<ChapterTitleInfo> chapterInfos, boolean chapterUpdateEnable) {
        chapterSource = bookSource;
        if (chapterUpdateEnable) {
            List<Book> books = convertChapters(chapters, bookSource);

            if (chapterInfos != null) {
                for (int i = 0; i < chapterInfos.size(); i++) {
                    final ChapterTitleInfo chapterInfo = chapterInfos.get(i);
                    final int index = chapterInfo.getIndex();
                    if (books.size() > index && index >= 0) {
                        books.get(index).setMarked(true);
                        books.get(index).setTitle(chapterInfo.getTitle());
                    }
                }
            }

            mPvPage.setChapters(books, bookSource, targetChapter);
            chapterAdapter.refreshItems(books);
            BookShelfManager.getInstance().saveBookChapters(chapters);
            mReadLiCache.setVisibility(View.VISIBLE);
            if (null != UserManager.getInstance().getUserInfo() && UserManager.getInstance().getUserInfo().getVipType() == 1) {
                ChapterCacheManager.getInstance().updateChapters(bookId, chapters);
            }
        } else if (chapterAdapter.getItemCount() <= 0) {
            List<Book> books = convertChapters(chapters, bookSource);

            mPvPage.setChapters(books, bookSource, targetChapter);
            chapterAdapter.refreshItems(books);
        }
    }

    @Override
    public void showAdsState(long banTime) {
        if (banTime > 0) {
            AdManager.getInstance().setAdsDisabled(true, mPvPage);
        } else {
            AdManager.getInstance().setAdsDisabled(false, mPvPage);
        }
    }

    /**
     * True only for a book that is not local and is either missing from the shelf or stored as not
     * on the shelf. A lookup error leaves it false, so no prompt appears.
     */
    private boolean isAddShelfVisible() {
        boolean showAddBookShelf = false;
        try {
            CollBookBean collBookBean = BookShelfManager.getInstance().getCollBook(collBook.getBookId());
            if (!collBook.isLocal() && (collBookBean == null || !collBookBean.isInShelf())) {
                showAddBookShelf = true;
            }
        } catch (Exception e) {
        }
        return showAddBookShelf;
    }

    /**
     * Closes layers first: the menu (only when not full screen), then the settings dialog, then
     * the drawer. After that, one exit step runs: the presenter's exit reward for logged-in users
     * not yet shown one, the add-to-bookshelf dialog, the first-start notification guide, or a
     * ReaderFinishEvent that leads to the recommendation dialog.
     */
    @Override
    public void onBackPressed() {
        resetScreenTimeout();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            // 非全屏才收缩，全屏下直接退出
            if (!ReaderSettings.getInstance().isFullScreen()) {
                toggleMenu(true);
                return;
            }
        } else if (readSettingDialog.isShowing()) {
            readSettingDialog.dismiss();
            return;
        } else if (mDlSlide.isDrawerOpen(Gravity.START)) {
            mDlSlide.closeDrawer(Gravity.START);
            return;
        }

        // The presenter answers through showLuckyDraw or onSkipFreeReward. Both mark the reward as
        // shown, so the next back press moves past this step.
        if (UserManager.getInstance().isLogin() && !LuckyDrawUtils.isExitRewardShown()) {
            //弹出提示
            ((ReadContract.Presenter) mPresenter).loadExitReward();
            return;
        }

        // 如果没有加入书架，则执行以下逻辑
        if (isAddShelfVisible()) {
            final ReadAddBookshelfDialog dialog = new ReadAddBookshelfDialog(this, bookId, new ReadAddBookshelfDialog.Callback() {
                @Override
                public void onConfirm() {
                    EventRecorder.create( "xhjjrsjb" )
                            .put("attr", "yes")
                            .put("curpage_id", collBook.getBookId())
                            .report();
                    addToBookshelf();
                    // The reader closes right away when showGuide returns true. The dismiss
                    // listener passed in also closes it, covering the case where the guide stays
                    // open first.
                    if (PushGuideHelper.showGuide( ReadActivity.this  , (dismissedDialog)->onDialogDismissed(dismissedDialog) , getCurPageName() ) ) {
                        finishReader();
                    }
                }

                private void onDialogDismissed(DialogInterface dialog) {
                    finishReader();
                }

                @Override
                public void onCancel() {
                    EventRecorder.create( "xhjjrsjb" )
                            .put("attr", "no")
                            .put("curpage_id", collBook.getBookId())
                            .report();
                    RxBus.getInstance().post(new ReaderFinishEvent());
                }
            });
            dialog.show();
            EventBuilder.show("xhjjrsjb").put("curpage_id", collBook.getBookId()).report();
        } else if ( firstStart ) {
            // Cleared before showing the guide, so it appears at most once per launch. Closing the
            // guide closes the reader.
            firstStart = false;
            NotificationManager.showNotificationGuide( this , (dismissedDialog)->onDialogDismissed(dismissedDialog) , getCurPageName() , 8 );
        } else {
            RxBus.getInstance().post(new ReaderFinishEvent());
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finishReader();
    }

    /**
     * isCollected turns true before the async add finishes, so a pause in between already saves
     * the record as collected. The button hides only on success.
     */
    private void addToBookshelf() {
        isCollected = true;
        BookShelfHelper.addToBookshelf(collBook, mDisposable, new BookShelfHelper.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                ToastUtils.show("加入书架成功");
                mReadAddBookShelfTv.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
            }
        });

    }

    /**
     * Calls the base back behavior directly, skipping this class's override, and flags the exit as
     * a back-press exit for onStop to record.
     */
    private void finishReader() {
        exitedByBack = true;
        super.onBackPressed();
    }

    /**
     * Paired with onStop: the brightness observer and the presenter's read timer run only while
     * the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerBrightnessObserver();
        ((ReadContract.Presenter) mPresenter).startReadTimer();
    }

    /**
     * Re-applies the screen-on policy the pause released, hides the system bars, resumes read-time
     * and coin tracking, stores the entry time in milliseconds, and binds the floating service
     * that onPause unbinds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyScreenOnPolicy();
        //隐藏StatusBar
        restoreSystemUi();

        ReadDurationManager.getInstance().start();
        if (mAblTopMenu.getVisibility() != View.VISIBLE && !readSettingDialog.isShowing()) {
            restoreSystemUi();
        }

        coinAnimHelper.onResume();
        PreferenceUtils.getInstance().putLong("user_present_information_flow_pref", "last_enter_reader_time", System.currentTimeMillis());
        // The first resume asks for the ad config; the ad templates learn of each resume.
        AdManager.getInstance().onActivityResume(this);

        //启动浮窗服务
        ActiveService.bind(this, activeServiceConnection);
    }

    /**
     * Releases the wake lock, saves the reading record and syncs reading history in the
     * background. Sync errors are silently dropped. Tracking pauses, and the floating service gets
     * a last update with the extra false flag before it is unbound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        mPvPage.saveRecord(collBook, isCollected);
        ReadHistoryRepository.getInstance().syncReadHistory(bookId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        ReadDurationManager.getInstance().pause();
        coinAnimHelper.onPause();
        if (null != activeBinder) {
            activeBinder.update(collBook.getBookId(), collBook.getTitle(), mPvPage.getCurChapterTitle(), collBook.getCover(), false);
        }

        //停止浮窗服务
        ActiveService.unbind(this, activeServiceConnection);
    }

    /**
     * Undoes onStart, closes the settings dialog so it does not outlive the visible screen, and
     * stores whether the exit came through finishReader. ReaderStopEvent then lets other
     * components react to the reader stopping.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
        if (readSettingDialog.isShowing()) {
            readSettingDialog.dismiss();
        }
        ReadDurationManager.getInstance().stop();
        ((ReadContract.Presenter) mPresenter).stopReadTimer();

        PreferenceUtils.getInstance().putBoolean("is_user_exit_read_activity_with_back", exitedByBack);

        RxBus.getInstance().post(new ReaderStopEvent());
    }

    /**
     * Reading progress is saved before the base onDestroy runs. Afterwards, marking the exit
     * reward as shown means onBackPressed does not offer it again, even if it was never displayed.
     */
    @Override
    protected void onDestroy() {
        ((ReadContract.Presenter) mPresenter).saveReadProgress(mPvPage.getCurChapterIndex(), bookId);
        super.onDestroy();
        markRewardShown();
        currentBookId = null;
        unregisterReceiver(batteryTimeReceiver);
        ReadDurationManager.getInstance().stop();

        coinAnimHelper.onDestroy();

        PageTemplateManager.getInstance().release();
        removeTipsTemplate();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When volume paging is on, the volume keys turn pages and return the page view's result;
     * reporting errors are swallowed so they cannot block the turn. When it is off, the keys fall
     * through to the default volume handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean enable = ReaderSettings.getInstance().isVolumeTurnPage();
        ReaderSettings.getInstance().getPageMode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 上一页
                if (enable) {
                    try {
                        EventRecorder.create( "volume" )
                                .setPage( "reader" )
                                .put( "curpage_id" , bookId )
                                .put( "attr" , "UP" )
                                .report();
                    } catch( Exception e){}
                    return mPvPage.pageUp();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 下一页
                if (enable) {
                    try {
                        EventRecorder.create( "volume" )
                                .setPage( "reader" )
                                .put( "curpage_id" , bookId )
                                .put( "attr" , "DOWN" )
                                .report();
                    }catch( Exception e){}
                    return mPvPage.pageDown();
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every result hides the status bar again. A settings result re-reads full screen, adjusting
     * the bottom margin only when it changed, and re-applies the navigation bar, page mode and
     * screen-on policy. Errors from the last two are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //隐藏状态栏
        SystemBarUtils.hideStatusBar(this);
        if (requestCode == REQUEST_SETTINGS) {
            boolean newFullScreen = ReaderSettings.getInstance().isFullScreen();
            if (fullScreen != newFullScreen) {
                fullScreen = newFullScreen;
                adjustBottomMenuMargin();
            }
            if (fullScreen) {
                SystemBarUtils.hideNavigationBar(this);
            } else {
                SystemBarUtils.showNavigationBar(this);
            }

            try {
                mPvPage.setPageMode(ReaderSettings.getInstance().getPageMode());
                applyScreenOnPolicy();
            } catch( Exception e)
    {}
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            ((ReadContract.Presenter) mPresenter).receiveNewUserGift();
        }
    }

    /**
     * 电量与时间变化广播接收者
     */
    private BroadcastReceiver batteryTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //获取当前电量
                int level = intent.getIntExtra("level", 0);
                mPvPage.setBattery(level);
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                mPvPage.updateTime();
            } else if ("action_change_eye_care_mode".equals(action)) {
                resetScreenTimeout();
                updateCoverColor();
            }
        }
    };

    // 新手礼包==========================================================================================

    @Override
    public void onNewUserGiftLoaded(Map<Class, ?> info) {
        Object readInfo = info.get(ChapterReadMission.class);

        View view = mNewUserGiftView.inflate();
        newUserGiftLayout = view.findViewById(R.id.layout_new_user_gift);
        newUserGiftText = view.findViewById(R.id.tv_new_user_gift);
        newUserMissionProgress = view.findViewById(R.id.tv_new_user_mission_progress);
        newUserMissionBar = view.findViewById(R.id.progress_new_user_mission);

        newUserGiftLayout.setOnClickListener(this);
        if (readInfo instanceof Integer) {
            int total = (int) readInfo;
            newUserMissionBar.setProgress(0);
            newUserMissionBar.setMax(total);
        }


        new Handler().post( () -> onNewUserGiftShown());
    }

    /**
     * Starts the read timer and records the current chapter for the mission counter, then reports
     * the gift's current text.
     */
    private void onNewUserGiftShown() {
        ((ReadContract.Presenter) mPresenter).startReadTimer();
        ((ReadContract.Presenter) mPresenter).recordChapterRead(ChapterReadMission.create( bookId ,  mPvPage.getCurChapterIndex()));

        reportNewUserGift();
    }

    /**
     * Reports the gift text on each call until both missions are done. The flag is set before
     * reporting, so the call that first sees both done still reports once, and every later call
     * does nothing.
     */
    private void reportNewUserGift() {
        if( !newUserGiftLogged ) {
            newUserGiftLogged = missionOneDone && missionTwoDone;
            if( newUserGiftText != null ) {
                CharSequence msg = newUserGiftText.getText();
                if( msg != null ) {
                    EventReporter.create("xinrenl")
                            .put("attr", msg.toString())
                            .put("curpage_id", bookId)
                            .report();
                }
            }
        }
    }

    /**
     * The gift shows as complete only when the reading mission is done as well. Otherwise the bar
     * is left alone until onMissionTwoReached arrives.
     */
    @Override
    public void onMissionOneComplete() {
        //第一个任务完成
        missionOneDone = true;
        if (missionTwoDone) {
            newUserMissionProgress.setText(R.string.read_new_user_gift_complete);
            newUserMissionBar.setProgress(newUserMissionBar.getMax());
            newUserGiftText.setText(R.string.read_new_user_gift_get);
            reportNewUserGift();
        }

    }

    /**
     * If mission one is still open, the bar stops one short of the target: target 10 shows 9 of
     * 10, or 90%. The full 100% appears only once both missions are done.
     */
    @Override
    public void onMissionTwoReached(int target) {
        //当前阅读量，等于给定目标
        missionTwoDone = true;
        if (missionOneDone) {
            //如果第一个任务已经被完成，那么直接显示新手礼包完成
            newUserMissionProgress.setText(R.string.read_new_user_gift_complete);
            newUserMissionBar.setProgress(newUserMissionBar.getMax());
            newUserGiftText.setText(R.string.read_new_user_gift_get);
            reportNewUserGift();
        } else {
            //进度设置为 target-1
            updateMissionProgress(target - 1, target);
        }
    }

    /**
     * Integer percentage: 3 of 8 gives 300 / 8, shown as "37%". The null checks cover calls that
     * arrive before the gift stub is inflated.
     */
    @Override
    public void updateMissionProgress(int progress, int total) {
        //更新任务二进度
        int percentage = progress * 100 / total;
        if (newUserMissionProgress != null) {
            newUserMissionProgress.setText(String.format(Locale.getDefault(), "%d%%", percentage));
        }
        if (newUserMissionBar != null) {
            newUserMissionBar.setProgress(progress);
        }
    }

    /**
     * The only view registered with this listener is the new-user gift layout. The presenter
     * handles the tap and the gift's current text is reported.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_new_user_gift) {
            ((ReadContract.Presenter) mPresenter).onNewUserGiftClick(this);
            if (newUserGiftText != null) {
                CharSequence msg = newUserGiftText.getText();
                if (msg != null) {
                    EventRecorder.create("xinrenl")
                            .put("attr", msg.toString())
                            .put("curpage_id", bookId)
                            .report();
                }
            }
        }
    }

    @Override
    public void hideNewUserGift() {
        if (newUserGiftLayout != null) {
            newUserGiftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If already logged in, the gift is received right away. Otherwise checkLogin is given
     * REQUEST_LOGIN, and a RESULT_OK for it in onActivityResult receives the gift.
     */
    @Override
    public void requestLogin() {
        if (UserManager.checkLogin(this  ,REQUEST_LOGIN)) {
            ((ReadContract.Presenter) mPresenter).receiveNewUserGift();
        }
    }


    /**
     * 护眼模式下覆盖整个阅读页面的背景色
     */
    private void updateCoverColor() {
        if (readerConfig != null) {
            if (readerConfig.isEyeCareMode()) { // 护眼模式
                int color = toCoverColor(30);
                mCoverLayout.setBackgroundColor(color);
            } else {
                int color = getResources().getColor(R.color.transparent);
                mCoverLayout.setBackgroundColor(color);
            }
        }
    }

    /**
     * @param coverLevel 护眼模式下背景的深浅程度 范围[10-80], 越大阅读页背景色越深
     * @return 阅读页覆盖背景色
     */
    public @ColorInt
    int toCoverColor(int coverLevel) {
        if (coverLevel < 10) coverLevel = 10;
        else if (coverLevel > 80) coverLevel = 80;

        float alpha = (float) coverLevel / 80F;
        int a = (int) (180 * alpha);
        int r = (int) (200 - 190 * alpha);
        int g = (int) (180 - 170 * alpha);
        int b = (int) (60 - 60 * alpha);

        return Color.argb(a, r, g, b);
    }

    // 阅读奖励==========================================================================================

    @Override
    public void showCoinReward(int rewardCoin, int rewardType) {
        SpannableString msg = null;
        if (rewardType == 3) {
            DoubleRewardTipDialog adFreeTimeDialog = new DoubleRewardTipDialog();
            adFreeTimeDialog.setRewardCoin(rewardCoin);
            adFreeTimeDialog.show(getSupportFragmentManager(), "doubleAdFreeTimeDialog");

        } else if (rewardType == 1) {
            String gold = rewardCoin + getString(R.string.coin_name);
            String tipStr = getString(R.string.read_successfully_add) + gold;

            int color = getResources().getColor(R.color.tab_text_pressed);
            msg = new SpannableString(tipStr);
            msg.setSpan(new ForegroundColorSpan(color),
                    tipStr.indexOf(gold), tipStr.indexOf(gold) + gold.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (null != msg) {
            try {
                BottomPopupDialog adVideoAdFreeTimeOrCoinDialog = new BottomPopupDialog();
                adVideoAdFreeTimeOrCoinDialog.setTitle(getString(R.string.read_congratulations)).setMessage(msg)
                        .setPositiveButton(getString(R.string.read_know),
                                (dialog, which) -> dismissPopup(adVideoAdFreeTimeOrCoinDialog, dialog, which) )
                        .show(getSupportFragmentManager(), "adVideoAdFreeTimeOrCoinDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void dismissPopup(BottomPopupDialog adVideoAdFreeTimeOrCoinDialog, DialogInterface dialog, int which) {
        adVideoAdFreeTimeOrCoinDialog.dismiss();
    }

    // 幸运领现==========================================================================================
    @Override
    public void showLuckyDraw(ExitLuckyDrawBean draw) {
        ReadLuckyDrawDialog luckyDrawDialog = new ReadLuckyDrawDialog(this, draw, new ReadLuckyDrawDialog.Listener() {
            @Override
            public void onConfirm() {
                //类型为1时打开领奖页面
                if (draw.getType() == 1) {
                    FishReaderWebViewActivity.start(App.getContext(), draw.getUrl());
                    EventBuilder.click( "enter" ).setPage( "lotto" )
                            .putInt("attr", 6)
                            .put("curpage_id", bookId)
                            .report();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        luckyDrawDialog.show();
        //标记已经显示
        markRewardShown();
        EventBuilder.show( "enter" ).setPage( "lotto" )
                .putInt("attr", 6)
                .put("curpage_id", bookId).report();
    }

    /**
     * Sets the exit-reward flag only when it is still unset.
     */
    private void markRewardShown() {
        if (!LuckyDrawUtils.isExitRewardShown()) {
            LuckyDrawUtils.setExitRewardShown(true);
        }
    }

    /**
     * Marks the reward as shown, then re-runs the back-press flow, which now moves past the reward
     * step to the bookshelf, guide or finish steps.
     */
    @Override
    public void onSkipFreeReward(String draw) {
        markRewardShown();

        onBackPressed();
    }

    @Override
    public void onLuckyInfoLoaded(LuckyDrawBean drawBean) {
        // 每次重新获取幸运领现数据的时候，重新开始幸运记时
        scheduleLuckyCountdown();
        ((ReadContract.Presenter) mPresenter).loadLuckyProgress(LUCKY_TYPE_DRAW);
        this.luckyDrawBean = drawBean;
        mReadTimeFloatRl.setVisibility(View.VISIBLE);
        Glide.with(App.getContext()).load(drawBean.getIconUrl()).into(mLuckySubIv);
        luckyCategoryAdapter.setData(drawBean.getTiers(), luckyCountdown);

        EventBuilder.show( "enter" ).setPage( "lotto" )
                .putInt("attr", 5)
                .put("curpage_id", bookId)
                .report();
    }

    @Override
    public void hideLuckyFloat(String msg) {
        mReadTimeFloatRl.setVisibility(View.GONE);
    }

    @Override
    public void onLuckyProgress(ReadTimeBean record, int type) {
        readDuration = record.getReadMinutes();
        // 幸运领现领取
        if (type == LUCKY_TYPE_DRAW) {
            //判断当前所处的阶段，计算距离下一阶段的倒计时
            if (readDuration < luckyDrawBean.getTiers().get(0).getMinutes()) {
                //当未阅读满第一个时间点
                luckyCountdown = luckyDrawBean.getTiers().get(0).getMinutes() - readDuration + 3;
                luckyCountdownActive = true;
            } else {
                if (readDuration < luckyDrawBean.getTiers().get(1).getMinutes()) {
                    //当未阅读满第二个时间点
                    luckyCountdown = luckyDrawBean.getTiers().get(1).getMinutes() - readDuration + 3;
                    // 领取前一阶段礼包奖励
                    claimLuckyTier(0);
                    luckyCountdownActive = true;
                } else {
                    //当未阅读满第三个时间点
                    if (readDuration < luckyDrawBean.getTiers().get(2).getMinutes()) {
                        luckyCountdown = luckyDrawBean.getTiers().get(2).getMinutes() - readDuration + 3;
                        // 领取前一阶段礼包奖励
                        claimLuckyTier(1);
                        luckyCountdownActive = true;
                    } else {
                        //已经完成第三阶段
                        claimLuckyTier(2);
                    }
                }
            }
        } else if (type == LUCKY_TYPE_ZONE) {
            // ZONE fills the panel title with the minutes left and the next reward text, or "可领"
            // with the last tier's reward once every tier has passed. It also decides whether taps
            // open the reward page. With tiers 10/30/60 and 12 minutes read, the prefix shows 18
            // minutes, level is 1 and taps are enabled.
            mLuckyCategoryRl.setVisibility(View.VISIBLE);
            String prefix = "";
            String suffix = "";
            //当前所处的等级，全部完成时为3
            int level = 3;
            if (readDuration < luckyDrawBean.getTiers().get(0).getMinutes()) {
                //当未阅读满第一个时间点
                prefix = "再阅读" + (luckyDrawBean.getTiers().get(0).getMinutes() - readDuration) + "分钟领";
                suffix = luckyDrawBean.getTiers().get(0).getRewardText();
                level = 0;
                luckyAdAvailable = false;
            } else {
                if (readDuration < luckyDrawBean.getTiers().get(1).getMinutes()) {
                    //当未阅读满第二个时间点
                    prefix = "再阅读" + (luckyDrawBean.getTiers().get(1).getMinutes() - readDuration) + "分钟领";
                    suffix = luckyDrawBean.getTiers().get(1).getRewardText();
                    level = 1;
                    luckyAdAvailable = true;
                } else {
                    //当未阅读满第三个时间点
                    if (readDuration < luckyDrawBean.getTiers().get(2).getMinutes()) {
                        prefix = "再阅读" + (luckyDrawBean.getTiers().get(2).getMinutes() - readDuration) + "分钟领";
                        suffix = luckyDrawBean.getTiers().get(2).getRewardText();
                        level = 2;
                        luckyAdAvailable = true;
                    } else {
                        //超过全部时间
                        prefix = "可领";
                        suffix = luckyDrawBean.getTiers().get(2).getRewardText();
                        luckyAdAvailable = true;
                    }
                }
            }
            //最后闭合前后缀
            String title = prefix + suffix;
            SpannableString spanString = new SpannableString( title );
            ForegroundColorSpan span = new ForegroundColorSpan( App.getContext().getResources().getColor( R.color.read_lucky_float_title ) );
            // Only the trailing reward text is colored: the span starts at the title length minus
            // the suffix length.
            spanString.setSpan( span, title.length()-suffix.length(), title.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            mLuckyCategoryTitleTv.setText( spanString );
            luckyCategoryAdapter.setData(luckyDrawBean.getTiers(), readDuration, level);
        }
    }

    @Override
    public void onCountdownStart(long delay) {

    }

    @Override
    public void onRefreshRequested() {
        if (LuckyDrawUtils.isLuckyDrawEnabled()) {
            ((ReadContract.Presenter) mPresenter).loadLuckyDraw();
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError() {

    }

    // 每分钟倒计时一次
    private void scheduleLuckyCountdown() {
        // Each call replaces the one-minute interval of the call before. The first tick comes one
        // minute after subscribing.
        if (luckyCountdownDis != null) {
            luckyCountdownDis.dispose();
        }
        // Ticks arrive on the main thread so onLuckyTick can call the presenter directly. The
        // disposable also goes into the shared container, which releases it along with the
        // screen's other subscriptions.
        luckyCountdownDis = Observable.interval(1L, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onLuckyTick(value), throwable -> logError(throwable));
        addDisposable(luckyCountdownDis);
    }

    private static void logError( Throwable throwable ) throws Exception
    {
        LogUtil.e(TAG, throwable);
    }

    /**
     * Each tick lowers the countdown by one minute. At zero it asks for DRAW progress again and
     * stops. A countdown of 21 fires after about 21 minutes, and onLuckyProgress then starts a new
     * countdown if another tier remains.
     */
    private void onLuckyTick( Long value ) throws Exception
    {
        if (luckyCountdownActive) {
            luckyCountdown--;
            if (luckyCountdown == 0) {
                ((ReadContract.Presenter) mPresenter).loadLuckyProgress(LUCKY_TYPE_DRAW);
                luckyCountdownActive = false;
            }
        }
    }

        /**
         * 更新领取
         *
         * @param level
         */
    private void claimLuckyTier(int level) {
        // 读取已领取状态
        String tierInfo = LuckyDrawUtils.getClaimedTiers();
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<LuckyTierState>>() {
            }.getType();
            List<LuckyTierState> tierList = gson.fromJson(tierInfo, type);
            boolean firstTierClaimed = tierList.get(0).isClaimed();
            boolean secondTierClaimed = tierList.get(1).isClaimed();
            boolean thirdTierClaimed = tierList.get(2).isClaimed();
            if (!firstTierClaimed && level == 0) {
                //当前为可领时刻  并且第一阶段未领取的时候,执行领取操作
                showLuckyGift(level);
                LuckyDrawUtils.saveClaimedTier(level + "");
            } else if (!secondTierClaimed && level == 1) {
                showLuckyGift(level);
                LuckyDrawUtils.saveClaimedTier(level + "");
            } else if (!thirdTierClaimed && level == 2) {
                showLuckyGift(level);
                LuckyDrawUtils.saveClaimedTier(level + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the icon's layout space while the tier's gif plays in its place.
     * MSG_RESTORE_LUCKY_ICON swaps them back after giftDisplayDelay.
     */
    private void showLuckyGift(int level) {
        mLuckySubIv.setVisibility( View.INVISIBLE );
        mGiftIv.setVisibility( View.VISIBLE );
        Glide.with(this).load(luckyDrawBean.getTiers().get(level).getGifUrl()).asGif().into(mGiftIv);
        //显示，然后延时五秒，然后影藏
        uiHandler.sendEmptyMessageDelayed(MSG_RESTORE_LUCKY_ICON, giftDisplayDelay);
    }

    @Override
    protected void appendCountShowTimeAttrs(HashMap map) {
        super.appendCountShowTimeAttrs(map);

        map.put("curpage_id", mPvPage.getBookId());
        map.put("attr", (mPvPage.getCurChapterIndex())+"");
        map.put("source", mPvPage.getCurChapterBookSource());
        map.put("page_num", String.valueOf( mPvPage.getAndResetPageTurned() ) );
    }

    /**
     * A negative lock time keeps the screen on for as long as the page is shown. Otherwise the
     * screen is held only when the system timeout is shorter. With a 300000ms lock and a 30000ms
     * system timeout, the countdown starts at 271000ms, and the system timeout takes over once it
     * runs out.
     */
    private void applyScreenOnPolicy() {
        final long timeout = ReaderSettings.getInstance().getLockMode().getTime();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 当锁屏属性改变,或者系统屏幕超时属性改变，则唤醒Activity的屏幕超时控制
        this.wakeHandler.removeMessages(1);
        if (timeout < 0) {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            final long systemScreenOffTime = getSystemScreenTimeout();
            // 只有系统超时时间小于预设时间才需要控制
            if (systemScreenOffTime < timeout) {
                if (getWindow() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // A counted lock is taken once, though this runs from both the settings result
                // and onResume, as onPause releases it once.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                screenOffCountdown = (timeout - systemScreenOffTime) + 1000; // 额外多加一秒
                wakeHandler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * User actions refill the countdown to its starting value without starting a new loop. Nothing
     * changes when the lock time is 0 or negative, or not longer than the system timeout.
     */
    private void resetScreenTimeout() {
        long timeout = ReaderSettings.getInstance().getLockMode().getTime();
        if (timeout > 0) {
            final long systemScreenOffTime = getSystemScreenTimeout();
            // 只有系统超时时间小于预设时间才需要控制
            if (systemScreenOffTime < timeout) {
                screenOffCountdown = (timeout - systemScreenOffTime + 1000); // 额外多加一秒
            }
        }
    }

    /**
     * Clears keep-screen-on, releases the lock and stops the countdown messages. Any exception is
     * only printed, so a lifecycle callback never crashes here.
     */
    private void releaseWakeLock() {
        try {
            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            wakeLock.release();
            wakeHandler.removeMessages(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * SCREEN_OFF_TIMEOUT is in milliseconds. A read failure gives 0, so any positive lock time is
     * longer and its countdown becomes the full lock time plus one second.
     */
    private int getSystemScreenTimeout() {
        int duration = 0;

        try {
            duration = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            // 读取失败时按0处理
        }

        return duration;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 4 is handled here. A granted result starts the push client with the
        // application context.
        switch (requestCode) {
            case 4:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取到推送的权限后，初始化推送
                    PushClient.init(getApplicationContext());
                }
                break;
            default:
        }
    }

    /**
     * Paired with removeTipsTemplate in onDestroy, so the loader lives only as long as this
     * reader.
     */
    private void setupTemplates() {
        PageTemplateManager.getInstance().addLoader(new TipsTemplateViewLoader());
    }

    private void removeTipsTemplate() {
        PageTemplateManager.getInstance().removeLoader(TipsTemplateViewLoader.NAME);
    }

    /*分享 START */

    private void loadShareConfig() {
        ConfigManager.getInstance().loadConfig(this, "READ_SHARE_CONFIG", new ConfigCallback<ShareConfigBean.Config>(){
            @Override
            public boolean isValid(ShareConfigBean.Config configBean) {
                return configBean != null && configBean.getShare() != null;
            }

            @Override
            public void onSuccess(ShareConfigBean.Config configBean) {
                ShareConfigBean.Config.Share share = configBean.getShare();
                if(share != null){
                    shareEnabled = true;
                    shareText.setText(share.getText());
                    nightShareImageUrl = share.getNightImageUrl();
                    dayShareImageUrl = share.getDayImageUrl();
                    if(nightMode){
                        Glide.with(App.getContext())
                                .load(nightShareImageUrl)
                                .asBitmap()
                                .into(shareImage);
                    }else{
                        Glide.with(App.getContext())
                                .load(dayShareImageUrl)
                                .asBitmap()
                                .into(shareImage);
                    }
                    Glide.with(App.getContext())
                            .load(share.getIconUrl())
                            .asBitmap()
                            .into(shareIcon);
                    //一分钟后显示分享提示
                    uiHandler.sendEmptyMessageDelayed(1,60000);
                }
            }
        });
    }

    /**
     * Book details are fetched on an io thread and shared from the main thread. A failed fetch is
     * only printed, so the tap does nothing.
     */
    private void shareBook(int type, String bookId) {
        BookDetailRepository.getInstance().getBookDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((bookDetailBean) ->
                        shareBookWithDetail(type, bookId, bookDetailBean), (error) ->
                        printError(error));
    }

    /**
     * Type 1 shares a mini-program link carrying the book id and device id, plus a token of uid
     * and current milliseconds when logged in, and counts a show report. Type 2 shares the plain
     * book web page. Null details share nothing.
     */
    private void shareBookWithDetail(int type, String curBookId, com.ll.fishreader.model.bean.Book bookDetailBean) throws Exception {
        if(bookDetailBean != null){
            if(type == 1){
                if (UserManager.getInstance().isLogin()) {
                    //如果用户已经登录，生成用户token
                    String token = UserManager.getInstance().getAccount().getUid() + System.currentTimeMillis();
                    doShare(type, bookDetailBean.getShareTitle(), "《" + bookDetailBean.getTitle() + "》免费看 送会员>>", bookDetailBean.getCover(),
                            UrlConstants.getShareUrl() + "&book_id=" + bookDetailBean.getBookId()
                                    + "&m2=" + DeviceUtils.getDeviceId(this)
                                    + "&token=" + token);
                } else {
                    //如果用户没有登录
                    doShare(type, bookDetailBean.getShareTitle(), "《" + bookDetailBean.getTitle() + "》免费看 送会员>>", bookDetailBean.getCover(),
                            UrlConstants.getShareUrl() + "&book_id="
                                    + bookDetailBean.getBookId()
                                    + "&m2=" + DeviceUtils.getDeviceId(this));
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("curpage_id", curBookId);
                ReportUtils.count(App.getContext(), "sharevip_fxan_0_show", params);
            }else if(type == 2){
                doShare(type, bookDetailBean.getShareTitle(), "《" + bookDetailBean.getTitle() + "》免费看 送会员>>", bookDetailBean.getCover(), ShareUtils.SHARE_BOOK_URL + bookDetailBean.getBookId());
            }
        }
    }

    private static void printError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    /**
     * Packs the share fields into JSON for ShareUtils. Type 1 goes to the mini-program share and
     * type 2 to the web-page share. A JSON error drops the share silently.
     */
    private void doShare(int type, String title, String summary, String imageUri, String shareUrl) {
        //分享
        JSONObject jsonObject = new JSONObject();
        try {
            //分享动态
            jsonObject.put("type", "website");
            jsonObject.put("title", title);
            jsonObject.put("summary", summary);
            jsonObject.put("imageURI", imageUri);
            jsonObject.put("shareUrl", shareUrl);
            jsonObject.put("bookid", bookId);
            // 分享链接中可能带有用户token，日志中不输出
            Log.i("shareContent", "type=" + type + ", bookid=" + bookId);
            if (type == 1) {
                addDisposable(ShareUtils.shareMiniProgram(this, jsonObject).subscribe());
            } else if (type == 2) {
                addDisposable(ShareUtils.shareWebPage(this, jsonObject).subscribe());
            }

        } catch (Exception ignored) {

        }
    }

    /*分享 END*/

    @Override
    protected int getContentId() {
        return R.layout.activity_read;
    }

    /**
     * Holds the activity only weakly, so delayed countdown messages do not keep a destroyed reader
     * alive. Each message 1 takes 1000ms off screenOffCountdown and re-posts after a second. Once
     * the countdown is 0 or less, it releases the wake lock. A 271000ms countdown therefore runs
     * about 272 ticks.
     */
    static class WakeScreenHandler extends Handler {
        WeakReference<Activity> activityRef;

        public WakeScreenHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                ReadActivity activity = (ReadActivity) activityRef.get();
                if (activity.screenOffCountdown > 0) {
                    activity.screenOffCountdown -= 1000;
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    activity.releaseWakeLock();
                }
            }
        }
    }


    /**
     * 新手礼包的回调
     */
    public interface NewUserGiftCallback {
        void onMissionOneComplete();

        void onMissionTwoProgress(int progress);
    }

}
