/*
 * Shows one book's detail screen. The activity resolves a local book id from its launch extras or
 * saved state, converting a raw id through BookIdCache or the remote repository when needed. It
 * then asks the presenter for the detail, which comes back through showBookDetail to fill the
 * header, covers, brief intro fragment and bottom buttons. Shelf state lives in collBook and
 * isInShelf; refreshShelfState rebuilds it after presenter shelf callbacks and on later resumes.
 * Offline caching goes through startCache to BookCacheManager, and progress returns as
 * CacheProgressEvent over RxBus to the cache icon. A remote share configuration with activity info
 * switches sharing to the VIP type and shows a notice that ShareNoticeHandler hides after five
 * seconds.
 */
package com.ll.fishreader.bookdetail.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.fragment.BookDetailBriefIntroFragment;
import com.ll.fishreader.bookdetail.presenter.BookDetailPresenter;
import com.ll.fishreader.bookdetail.contract.BookDetailContract;
import com.ll.fishreader.config.ConfigCallback;
import com.ll.fishreader.config.ConfigManager;
import com.ll.fishreader.event.CacheProgressEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.ShareConfigBean;
import com.ll.fishreader.model.local.BookIdCache;
import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.cache.BookCacheManager;
import com.ll.fishreader.model.local.cache.CacheCallback;
import com.ll.fishreader.model.remote.RemoteRepository;
import com.ll.fishreader.pay.PayUtils;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.push.guide.PushGuideHelper;
import com.ll.fishreader.stat.EventRecorder;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.utils.UrlConstants;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.ShareUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.RefreshLayout;
import com.ll.fishreader.widget.ShadowImageView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

public class BookDetailActivity extends BaseMVPActivity implements BookDetailContract.View {
    private static final String logTag = "BookDetailActivity";
    /**
     * Key that initData reads for a raw id that must be mapped to the local bookId. launch stores
     * its id under extraKeyBookId instead, and onSaveInstanceState saves under extraKeyBookId, so
     * a recreated activity takes the else branch of initData.
     */
    private static final  String extraBookId= "extra_book_id";

    /**
     * Public extra keys written by launch and reused as saved-state keys by onSaveInstanceState
     * and initData.
     */
    public static final String extraKeyBookId = "extra_key_book_id";
    public static final String extraCopyrightCpId = "extra_copyright_cp_id";
    public static final String extraOperationCpId = "extra_operation_cp_id";

    /**
     * Sent as the curpage value when the share-activity notice is reported.
     */
    private static final String pageName = "fictioninfo";

    /**
     * Message codes for ShareNoticeHandler; handling the show code posts the hide code 5000 ms
     * later.
     */
    private static final int MSG_SHOW_NOTICE = 1;
    private static final int MSG_HIDE_NOTICE = 2;


    @BindView(R.id.book_detail_appbarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.book_detail_fl)
    FrameLayout mBookDetailContentFl;
    @BindView(R.id.book_detail_ctl)
    CollapsingToolbarLayout mCtl;
    @BindView(R.id.book_detail_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.book_detail_top_rl)
    RelativeLayout mTopRv;
    @BindView(R.id.book_detail_cover_iv)
    ShadowImageView mCoverIv;
    @BindView(R.id.book_detail_top_bg_iv)
    ImageView mTopBgIv;
    @BindView(R.id.book_detail_type)
    TextView mTypeTv;
    @BindView(R.id.book_detail_status_isover)
    TextView mIsOverTv;
    @BindView(R.id.book_detail_word_count_tv)
    TextView mWordCountTv;

    @BindView(R.id.book_detail_add_book_shelf_btn)
    Button mAddShelfBtn;
    @BindView(R.id.book_detail_read_btn)
    Button mReadBtn;
    @BindView(R.id.book_detail_back_iv)
    ImageView mBackIv;
    @BindView(R.id.book_detail_shuquan_iv)
    ImageView mShuquanIv;
    @BindView(R.id.book_detail_share_iv)
    LinearLayout mShareIv;
    @BindView(R.id.book_detail_title_tv)
    TextView mTitleTv;
    @BindView(R.id.book_detail_author_tv)
    TextView mAuthorTv;

    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.active_notice_fl)
    FrameLayout mActiveNoticeFl;       //分享活动提示布局
    @BindView(R.id.active_share_tv)
    TextView mActiveShareTv;  //分享活动提示文字
    @BindView(R.id.active_share_iv)
    ImageView mActiveShareIv; //分享活动图标
    @BindView(R.id.book_video_play_btn)
    View mBookVideoPlayBtn;

    /**
     * Created anew by initWidget on each creation; showBookDetail pushes the intro, tags, related
     * books and info into it.
     */
    private BookDetailBriefIntroFragment briefIntroFragment;

    //分享活动相关
    @Nullable
    ShareNoticeHandler shareHandler;
    @BindView(R.id.book_detail_legal_bottom_fl)
    LinearLayout mBookDetailLegalBottomFl;
    @BindView(R.id.book_detail_legal_cache_li)
    ImageView mBookDetailLegalCacheLi;
    @BindView(R.id.book_detail_legal_cache_image)
    ImageView mBookDetailLegalCacheImage;
    @BindView(R.id.book_detail_legal_cache_tv)
    TextView mBookDetailLegalCacheTv;
    @BindView(R.id.book_detail_legal_cache_circle_view)
    CirclePercentView mBookDetailLegalCacheCircleView;
    @BindView(R.id.book_detail_legal_add_book_shelf_li)
    LinearLayout bookDetailLegalAddBookShelfLi;
    @BindView(R.id.book_detail_legal_add_book_shelf_tv)
    TextView mBookDetailLegalAddBookShelfTv;
    @BindView(R.id.book_detail_legal_read_btn)
    Button mBookDetailLegalReadBtn;

    private ProgressDialog progressDialog;


    /**
     * Bean handed to the reader and to the presenter's shelf check. refreshShelfState sets it, and
     * it stays null until a stored or loaded book exists.
     */
    private CollBookBean collBook;
    /**
     * Latest detail from the presenter; null until showBookDetail runs, which the share paths
     * check before use.
     */
    private Book bookDetail;
    /**
     * Local id used for every request, cache call and report; it stays null while fetchBookId is
     * converting a raw id.
     */
    private String bookId;
    /**
     * Optional launch values; when non-null, openReader prefers them over the cp ids on collBook.
     */
    private String copyrightCpId;
    private String operationCpId;

    private String bookTitle;
    /**
     * Glide target bound to the cover view, built in initWidget and reused for each detail load.
     */
    private ViewTarget<ShadowImageView, Bitmap> coverTarget;

    /**
     * Set to true only in this class, never back to false. Once the book is on the shelf,
     * onShelfFailed stays silent and the reader is told the book is collected.
     */
    private boolean isInShelf = false;
    /**
     * Set by the share config callback; in onShareClick it chooses the VIP share type over the
     * plain book share.
     */
    private boolean hasShareActivity = false;
    /**
     * Gates both showing and dismissing the add-to-shelf progress dialog; it starts false.
     */
    private boolean showShelfProgress = false;


    /**
     * Shared by both add-to-shelf controls, the top button and the one in the legal bottom bar.
     */
    private View.OnClickListener addShelfClickListener = v -> {
        onAddShelfClick(v);
    };


    /**
     * Delegates to createPresenter so a subclass can supply its own presenter; mPresenter is later
     * cast to BookDetailContract.Presenter.
     */
    @Override
    protected BaseContract.BasePresenter bindPresenter() {
        return createPresenter();
    }


    /**
     * Adds the book to the shelf first, then may show the push guide for the current page.
     */
    private void onAddShelfClick(View v) {
        addCollBookToShelf();
        PushGuideHelper.showIfNeeded(this, null, getCurPageName());
    }


    /**
     * Packs the user-center id and the optional cp ids as extras that initData reads back under
     * the same keys.
     */
    public static void launch(@NonNull Context context,
                              @NonNull String userCenterBookId,
                              @Nullable String copyrightCpId,
                              @Nullable String operationCpId) {
        Intent intent = new Intent(context, BookDetailActivity.class);

        intent.putExtra(extraKeyBookId, userCenterBookId);
        intent.putExtra(extraCopyrightCpId, copyrightCpId);
        intent.putExtra(extraOperationCpId, operationCpId);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, because there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static void launch(@NonNull Context context,
                              @NonNull String userCenterBookId) {
        launch(context, userCenterBookId, null, null);
    }

    /**
     * Same as the two-argument launch, with both cp ids null.
     */
    public static void start(@NonNull Context context, @NonNull String bookId) {
        launch(context, bookId);
    }

    @Override
    protected void onPreSetContentView() {
        setupWindowFlags();
    }

    /**
     * Makes the status bar transparent on Lollipop and later, or translucent through a window flag
     * on KitKat. From Marshmallow on it requests dark status bar icons to suit the light header.
     */
    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //让内容延伸到状态栏
            int systemUiVirsibility = getWindow().getDecorView().getSystemUiVisibility();
            systemUiVirsibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVirsibility);
        }

        //6.0 以上状态栏使用黑色文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUiVirsibility = getWindow().getDecorView().getSystemUiVisibility();
            systemUiVirsibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVirsibility);
        }
    }

    /**
     * Both add-shelf controls start disabled; only refreshShelfState or a successful fetchBookId
     * enables them. The custom ViewTarget puts the placeholder, the loaded bitmap or the error
     * drawable straight onto the ShadowImageView.
     */
    @Override
    protected void initWidget() {
        super.initWidget();

        mAddShelfBtn.setEnabled(false);
        bookDetailLegalAddBookShelfLi.setEnabled(false);
        coverTarget = new ViewTarget<ShadowImageView, Bitmap>(mCoverIv) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                view.setImageBitmap(resource);
            }

            @Override
            public void onLoadStarted(final Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                view.setImageDrawable(errorDrawable);
            }
        };

        mShareIv.setVisibility(View.VISIBLE);

        addBriefIntroFragment();
    }

    /**
     * Adds the fragment under the tag bookDetailFragment into book_detail_fl. Because onCreate
     * drops saved fragment state, this is the only copy after a recreation.
     */
    private void addBriefIntroFragment() {
        briefIntroFragment = new BookDetailBriefIntroFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.book_detail_fl, briefIntroFragment, "bookDetailFragment")
                .commit();

    }

    protected BookDetailContract.Presenter createPresenter() {
        return new BookDetailPresenter();
    }


    /**
     * Removing the support fragments entry stops the fragment manager from restoring old
     * fragments. Without it, a restored BookDetailBriefIntroFragment would sit beside the new one
     * that initWidget adds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);

    }

    /**
     * Two ways in: a raw id under extra_book_id that must be mapped, or a ready local id with cp
     * ids under the public keys. Saved state wins over the intent in both cases. The share config
     * load starts afterwards whether or not bookId is known yet.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        String bookIdParam = null;
        if (savedInstanceState != null) {
            bookIdParam = savedInstanceState.getString(extraBookId);
        } else {
            bookIdParam = getIntent().getStringExtra(extraBookId);
        }

        //把传入的书籍 id 转换为本地使用的 bookId
        if (!TextUtils.isEmpty(bookIdParam)) {
            // A cached mapping avoids the network. On a miss, fetchBookId resolves the id
            // asynchronously and bookId stays null until it returns.
            String mappedBookId = BookIdCache.getInstance().get(bookIdParam);
            if (TextUtils.isEmpty(mappedBookId)) {
                fetchBookId(bookIdParam);
            } else {
                bookId = mappedBookId;
            }
        } else {
            // No raw id, so the local id and cp ids are taken as they are: from saved state on
            // recreation, otherwise from the launch extras.
            if (savedInstanceState != null) {
                bookId = savedInstanceState.getString(extraKeyBookId);
                copyrightCpId = savedInstanceState.getString(extraCopyrightCpId);
                operationCpId = savedInstanceState.getString(extraOperationCpId);
            } else {
                bookId = getIntent().getStringExtra(extraKeyBookId);
                copyrightCpId = getIntent().getStringExtra(extraCopyrightCpId);
                operationCpId = getIntent().getStringExtra(extraOperationCpId);
            }
        }

        // Created before loadShareConfig so the config callback has a handler to post to.
        shareHandler = new ShareNoticeHandler(this);

        /****加载分享活动配置****/
        loadShareConfig();
    }


    /**
     * Converts a raw id on the io scheduler and delivers the result on the main thread, tracking
     * the subscription with addDisposable. The shelf and read buttons stay off until success.
     * Success caches the pair in BookIdCache and runs processLogic again, so the detail is
     * requested with the new id. On error only a toast is shown and the buttons stay disabled.
     */
    private void fetchBookId(String bookIdParam) {
        RemoteRepository.getInstance().convertBookId(bookIdParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        mAddShelfBtn.setEnabled(false);
                        bookDetailLegalAddBookShelfLi.setEnabled(false);
                        mReadBtn.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(String mappedBookId) {
                        mAddShelfBtn.setEnabled(true);
                        bookDetailLegalAddBookShelfLi.setEnabled(true);
                        mReadBtn.setEnabled(true);

                        bookId = mappedBookId;
                        BookIdCache.getInstance().put(bookIdParam, mappedBookId);
                        processLogic();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Wires every button to its handler, the retry from the error state, the toolbar styling that
     * follows the collapse state, and the share-activity icon.
     */
    @Override
    protected void initClick() {
        super.initClick();
        mAddShelfBtn.setOnClickListener(addShelfClickListener);
        mReadBtn.setOnClickListener(v -> {
            onReadClick(v);
        });
        mBookDetailLegalCacheLi.setOnClickListener(v -> {
            onCacheClick(v);
        });

        bookDetailLegalAddBookShelfLi.setOnClickListener(addShelfClickListener);
        mBookDetailLegalReadBtn.setOnClickListener(v -> {
            onLegalReadClick(v);
        });

        mBackIv.setOnClickListener(v -> {
            onBackClick(v);
        });

        mShuquanIv.setOnClickListener(v -> {
            onShuquanClick(v);
        });
        mShareIv.setOnClickListener(v -> {
            onShareClick(v);
        });

        // Retrying from the error view re-requests the detail, but only when a local id is known.
        mRefreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                if (!TextUtils.isEmpty(bookId)) {
                    ((BookDetailContract.Presenter) mPresenter).requestDetail(bookId);
                }
            }
        });

        // Collapsed means the offset has used the whole scroll range. For example, a range of 300
        // and an offset of -300 add up to 0, which shows the white scrim, the title and the dark
        // back icon.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean wasCollapsed = true;
            int totalScrollRange = -1;  //将在第一次滑动时候进行初始化
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();

                }

                if (totalScrollRange + verticalOffset == 0) {
                    //为0代表呈现出的是折叠状态
                    mCtl.setContentScrimColor(getResources().getColor(R.color.white));
                    mCtl.setTitle(bookTitle);
                    mBackIv.setImageResource(R.drawable.back);
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    // wasCollapsed lets the expanded styling apply once per change from collapsed
                    // rather than on every scroll step. It starts true, so the first expanded
                    // callback also sets the transparent scrim and the light back icon.
                    mCtl.setTitle("");
                    mCtl.setContentScrimColor(getResources().getColor(R.color.transparent));
                    mBackIv.setImageResource(R.drawable.ic_detail_back);
                    wasCollapsed = false;
                }
            }
        });
        //分享活动点击事件
        mActiveShareIv.setOnClickListener(new View.OnClickListener() {
            // Same VIP share as the header button uses in activity mode, but without the isLegal
            // check and without the click report.
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded detail.
                if (bookDetail == null) {
                    return;
                }
                if (LoginManager.getInstance().isLoggedIn()) {
                    // The token is the user id followed directly by the current time in
                    // milliseconds; for example, id 42 at 5000 ms gives 425000.
                    String token = LoginManager.getInstance().getUser().getId() + System.currentTimeMillis();
                    shareBook(1, bookDetail.getIntro(), "《" + bookDetail.getTitle() + "》免费看 送会员>>", bookDetail.getCover(),
                            UrlConstants.getShareUrl() + "&book_id=" + bookDetail.getId() + "&m2=" + DeviceUtils.getDeviceId(BookDetailActivity.this) + "&token=" + token);
                } else {
                    shareBook(1, bookDetail.getIntro(), "《" + bookDetail.getTitle() + "》免费看 送会员>>", bookDetail.getCover(),
                            UrlConstants.getShareUrl() + "&book_id=" + bookDetail.getId() + "&m2=" + DeviceUtils.getDeviceId(BookDetailActivity.this));
                }
            }
        });
    }

    /**
     * Both read buttons share openReader.
     */
    private void onReadClick(View v) {
        openReader();
    }

    /**
     * The buffer event is recorded before any check, so denied, repeated or already finished
     * attempts are counted too.
     */
    private void onCacheClick(View v) {
        EventRecorder.create("buffer").put("curpage_id", bookId).report();
        startCache();
    }

    private void onLegalReadClick(View v) {
        openReader();
    }

    /**
     * finish only schedules the close, so the return-click report below still runs.
     */
    private void onBackClick(View v) {
        finish();
        HashMap<String, String> map = new HashMap<>();
        map.put("curpage_id", bookId);
        ReportUtils.count(App.getContext(), "fictioninfo_return_0_click", map);
    }

    /**
     * Opens a feedback web page through UrlRouter and reports the click with the current book id.
     */
    private void onShuquanClick(View v) {
        UrlRouter.route(this, "webview@http://api.feedback.example/feedback.html?type=timeline&curpage=sqan", null);

        HashMap<String, String> map = new HashMap<>();
        map.put("curpage_id", bookId);
        ReportUtils.count(App.getContext(), "fictioninfo_sqan_0_click", map);
    }

    /**
     * Sharing needs a loaded detail and a legal book. In activity mode it sends a type 1 VIP share
     * whose URL carries the book id, the device id and, for a logged-in user, a token, and then
     * reports the click.
     */
    private void onShareClick(View v) {
        if (bookDetail == null) {
            return;
        }
        if (!bookDetail.isLegal()) {
            return;
        }
        if (hasShareActivity) {
            if (LoginManager.getInstance().isLoggedIn()) {
                String token = LoginManager.getInstance().getUser().getId() + System.currentTimeMillis();
                shareBook(1, bookDetail.getIntro(), "《" + bookDetail.getTitle() + "》免费看 送会员>>", bookDetail.getCover(),
                        UrlConstants.getShareUrl() + "&book_id=" + bookDetail.getId() + "&m2=" + DeviceUtils.getDeviceId(BookDetailActivity.this) + "&token=" + token);
            } else {
                shareBook(1, bookDetail.getIntro(), "《" + bookDetail.getTitle() + "》免费看 送会员>>", bookDetail.getCover(),
                        UrlConstants.getShareUrl() + "&book_id=" + bookDetail.getId() + "&m2=" + DeviceUtils.getDeviceId(BookDetailActivity.this));
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("curpage_id", bookId);
            ReportUtils.count(App.getContext(), "sharevip_fxan_0_click", map);
        } else {
            // Plain book share, type 2, whose URL is the book share URL with the book id appended.
            shareBook(2, bookDetail.getIntro(), "《" + bookDetail.getTitle() + "》免费看 送会员>>", bookDetail.getCover(), ShareUtils.BOOK_SHARE_URL + bookDetail.getId());
            EventRecorder.create("share").put("curpage_id", bookId).report();
        }
    }

    /**
     * 出现错误的时候
     */
    @Override
    public void showError() {
        // Switches the refresh layout to its error state, from which the reload listener retries.
        mRefreshLayout.showError();
    }

    /**
     * Guards run in this order: storage permission, VIP status, an already running task, a
     * finished cache, and the presence of a download URL. Each one that fails ends the call.
     */
    private void startCache() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Uses request code 100; this call then returns without starting a cache.
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]), 100);
            return;
        }

        // Missing VIP info or status 0 opens the pay dialog. When that dialog reports isLogin
        // true, startCache runs again from the top, so the permission and VIP checks repeat.
        if (LoginManager.getInstance().getVipInfo() ==null ||LoginManager.getInstance().getVipInfo().getVipStatus() == 0) {
            PayUtils.showVipDialog(this, bookId, mDisposable, new PayDialog.OnPayResultListener() {
                @Override
                public void onResult(boolean isLogin) {
                    if (isLogin) {
                        startCache();
                    }
                }
            });
            EventReporter.create("cludcradtc").put("curpage_id", bookId).report();
            return;
        }

        // One task per book: a running task is not restarted.
        if (BookCacheManager.getInstance().isCaching(bookId)) {
            ToastUtils.show("正在缓存中");
            return;
        }

        if (isCachedComplete()) {
            //已经缓存完成
            ToastUtils.show("缓存已完成");
            return;
        }

        // With no download URL there is nothing to cache, and no message is shown.
        if (bookDetail.getDownloadUrls() == null || bookDetail.getDownloadUrls().size() <= 0) {
            //缓存不了
            return;
        }

        // Only the first URL is used; any others are ignored.
        String downloadUrl = bookDetail.getDownloadUrls().get(0);

        // The book is put on the shelf before its cache starts.
        addCollBookToShelf();

        BookCacheManager.getInstance().startCache(bookId, downloadUrl, new CacheCallback() {
            @Override
            public void onComplete(String bookId) {

            }

            // Each progress step is posted as an event instead of touching views here; the
            // subscription from subscribeCacheEvents turns it into an icon update on the main
            // thread.
            @Override
            public void onProgress(String bookId, int total, int progress) {
                RxBus.getInstance().post(new CacheProgressEvent(bookId));
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show("缓存失败,请检查网络");

            }
        });
    }

    /**
     * Opens the reader only when collBook exists, passing the shelf flag and the bean. A non-null
     * launch cp id wins over the bean's own value.
     */
    private void openReader() {
        if (collBook != null) {
            Intent in = new Intent(this, ReadActivity.class)
                    .putExtra("extra_is_collected", isInShelf)
                    .putExtra("extra_coll_book", collBook)
                    .putExtra("extra_copyright_CpId",
                            copyrightCpId == null ? collBook.getCopyrightCpId() : copyrightCpId)
                    .putExtra("extra_operation_CpId", operationCpId == null ? collBook.getOperationCpId() : operationCpId);

            // With CLEAR_TOP, an existing ReadActivity in this task is brought to the front and
            // the activities above it are finished.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if (LoginManager.getInstance().getUser() != null) {
            LoginManager.getInstance().getUser().getId();
        }

        // The click is reported even when collBook is null and no reader opens. Concatenating with
        // an empty string turns a null bookId into the text null.
        HashMap<String, String> map = new HashMap<>();
        map.put("curpage_id", "" + bookId);
        ReportUtils.count(App.getContext(), "fictioninfo_ksyd_0_click", map);
    }

    private void addCollBookToShelf() {
        // Without a collBook, or with the book already on the shelf (checkShelf would take it
        // off), the click is neither added nor reported.
        if (collBook != null && !collBook.isInShelf()) {
            ((BookDetailContract.Presenter) mPresenter).checkShelf(collBook);

            HashMap<String, String> map = new HashMap<>();
            map.put("curpage_id", bookId);
            ReportUtils.count(App.getContext(), "fictioninfo_jrsj_0_click", map);
        }

    }


    /**
     * Requests the detail only when bookId is known; a pending fetchBookId calls this method again
     * once the id arrives. Each call also subscribes to cache progress events.
     */
    @Override
    protected void processLogic() {
        super.processLogic();

        if (!TextUtils.isEmpty(bookId)) {
            ((BookDetailContract.Presenter) mPresenter).requestDetail(bookId);
        }

        subscribeCacheEvents();
    }

    /**
     * Each CacheProgressEvent on the bus goes to onCacheEvent; the subscription is disposed along
     * with the activity's other disposables.
     */
    private void subscribeCacheEvents() {
        //订阅缓存进度事件
        addDisposable(RxBus.getInstance().observeType(
                CacheProgressEvent.class).subscribe(
                event -> {
                    onCacheEvent(event);
                }
        ));

    }

    /**
     * Reads the progress on the io scheduler and updates the cache icon on the main thread. Errors
     * are only logged.
     */
    private void onCacheEvent(CacheProgressEvent event) throws Exception {
        Single.fromCallable(() -> queryCacheProgress(event))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Integer progress) {
                        updateCacheIcon(progress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error(e.getMessage());
                    }

                    private void updateCacheIcon(Integer progress) {
                        // A late result after finish must not touch views or show a toast.
                        if (isFinishing()) {
                            return;
                        }
                        // A value of -1 from queryCacheProgress marks an event for another book,
                        // so it is ignored.
                        if (progress < 0) {
                            return;
                        }

                        // For example, 40 shows the downloading icon, while 100 shows the success
                        // icon and a completion toast.
                        if (progress < 100) {
                            mBookDetailLegalCacheLi.setImageResource(R.drawable.ic_book_detail_downloading);
                        } else {
                            mBookDetailLegalCacheLi.setImageResource(R.drawable.ic_book_detail_download_success);
                            ToastUtils.show("缓存完成");
                        }
                    }
                });

    }

    /**
     * Returns -1 when the event carries no id or another book's id. Otherwise it returns
     * BookCacheManager's progress for this book.
     */
    private Integer queryCacheProgress(CacheProgressEvent event) throws Exception {
        //这里要根据bookId进行刷新
        if (TextUtils.isEmpty(event.getBookId()) || !event.getBookId().equals(bookId)) {
            return -1;
        }

        return BookCacheManager.getInstance().getProgress(bookId);
    }


    /**
     * Ends the refresh layout's loading state once the presenter reports completion.
     */
    @Override
    public void complete() {
        mRefreshLayout.showFinish();
    }

    /**
     * Stores the resolved local id, not the raw one, so initData on recreation skips the id
     * mapping.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(extraKeyBookId, bookId);
        outState.putString(extraCopyrightCpId, copyrightCpId);
        outState.putString(extraOperationCpId, operationCpId);

    }

    /**
     * Stores the detail and title, which the collapsed toolbar and the share paths read. It loads
     * the cover twice, as a sharp image and as a blurred header background. It then fills the
     * texts and the fragment and refreshes the shelf state.
     */
    @Override
    public void showBookDetail(final Book bookDetail,
                               final List<Book> userlikeBooks,
                               final List<Chapter> chapters) {
        this.bookDetail = bookDetail;
        bookTitle = bookDetail.getTitle();
        Glide.with(this)
                .load(bookDetail.getCover())
                .asBitmap()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .into(coverTarget);        /***封面*/
        // The same cover is blurred for the header background with radius 30.
        Glide.with(this)
                .load(bookDetail.getCover())
                .placeholder(R.drawable.ic_book_detail_top_bg)
                .error(R.drawable.ic_book_load_error)
                .bitmapTransform(new BlurTransformation(this, Glide.get(this).getBitmapPool(), 30))
                .into(mTopBgIv);

        /***文字信息***/
        mTitleTv.setText(bookDetail.getTitle());
        mAuthorTv.setText(bookDetail.getAuthor());
        mTypeTv.setText(bookDetail.getCategoryName());

        // Status 0 shows the not-finished label; any other value shows finished.
        mIsOverTv.setText(getString(bookDetail.getStatus() == 0 ? R.string.book_detail_activity_status_not_over : R.string.book_detail_activity_status_over));

        // The count is shown in units of ten thousand by integer division, so 123456 words shows
        // 12. A count of 0 shows a dash instead.
        if (bookDetail.getWordCount() != 0) {
            //万字
            mWordCountTv.setText(getResources().getString(R.string.nb_book_word, String.valueOf(bookDetail.getWordCount() / 10000)));
        } else {
            mWordCountTv.setText(getResources().getString(R.string.nb_book_word, "-"));
        }

        briefIntroFragment.showBriefIntro(bookDetail.getIntro());

        refreshShelfState();

        showRelatedBooks(userlikeBooks);
        showTags(bookDetail.getTags());

        briefIntroFragment.showBookInfo(bookDetail);

        // The legal bottom bar appears only for a legal book with at least one download URL. An
        // existing cache task for the book restores its icon state.
        if (bookDetail.getDownloadUrls() != null
                && bookDetail.getDownloadUrls().size() > 0
                && bookDetail.isLegal()) {
            mBookDetailLegalBottomFl.setVisibility(View.VISIBLE);
            if (BookCacheManager.getInstance().hasCacheTask(bookId)) {
                int cacheProgress = BookCacheManager.getInstance().getProgress(bookId);
                // Any progress of -1 or lower is treated as having nothing to show.
                if (cacheProgress > -1) {
                    runOnUiThread(() -> {
                        showCacheState(cacheProgress);
                    });
                }

            }
        }
    }

    /**
     * Below 100 it shows the downloading icon and, for a logged-in user with VIP status 1 and a
     * live task, registers a callback again. That callback makes progress events reach this screen
     * once more. At 100 or more it shows the success icon.
     */
    private void showCacheState(int progress) {
        if (progress < 100) {
            mBookDetailLegalCacheLi.setImageResource(R.drawable.ic_book_detail_downloading);
            if (LoginManager.getInstance().isLoggedIn()
                    && LoginManager.getInstance().getVipInfo() != null
                    && LoginManager.getInstance().getVipInfo().getVipStatus() == 1
                    && BookCacheManager.getInstance().hasCacheTask(bookId)) {
                //重新注册
                BookCacheManager.getInstance().registerCallback(bookId, new CacheCallback() {
                    @Override
                    public void onProgress(String bookId, int total, int progress) {
                        RxBus.getInstance().post(new CacheProgressEvent(bookId));
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onComplete(String bookId) {

                    }
                });
            }
        } else {
            mBookDetailLegalCacheLi.setImageResource(R.drawable.ic_book_detail_download_success);
        }
    }

    /**
     * A book on the shelf takes its CollBookBean from BookShelfManager. Otherwise (the reader also
     * stores books it opens, not on the shelf) one is built from the detail. Without a detail,
     * collBook stays the stored one or null and both shelf buttons keep their previous state.
     */
    private void refreshShelfState() {
        /*****加入书架按钮状态改变*****/
        collBook = BookShelfManager.getInstance().getCollBook(bookId);
        if (collBook == null || !collBook.isInShelf()) {
            if (bookDetail == null) {
                return;
            }
            // Builds the bean from the detail, applies its defaults, and then sets its id to the
            // local bookId.
            collBook = bookDetail.getCollBook();
            collBook.initDefaults();
            collBook.setId(bookId);

            mAddShelfBtn.setEnabled(true);
            bookDetailLegalAddBookShelfLi.setEnabled(true);
        } else {
            // The book is on the shelf, so both controls are disabled and relabelled, and the
            // bottom label loses its icon.
            isInShelf = true;
            mAddShelfBtn.setEnabled(false);
            mAddShelfBtn.setText("已加入书架");
            mAddShelfBtn.setTextColor(getResources().getColor(R.color.common_text_light));

            bookDetailLegalAddBookShelfLi.setEnabled(false);
            mBookDetailLegalAddBookShelfTv.setText("已加入书架");
            mBookDetailLegalAddBookShelfTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mBookDetailLegalAddBookShelfTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }

    }

    private void showRelatedBooks(List<Book> userlikeBooks) {
        briefIntroFragment.bindBook(bookId, userlikeBooks);
    }

    private void showTags(List<String> tags) {
        briefIntroFragment.showTags(tags);
    }


    /**
     * Does nothing unless showShelfProgress is true. The dialog is created once on first use and
     * reused for later adds.
     */
    public void showAddingToShelf() {
        if (showShelfProgress) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("正在添加到书架中");
            }
            progressDialog.show();
        }
    }

    /**
     * After a successful add, reloads the shelf state so both controls switch to the added look,
     * then shows a toast.
     */
    @Override
    public void onAddedToShelf() {
        if (showShelfProgress && progressDialog != null) {
            progressDialog.dismiss();
        }

        refreshShelfState();
        ToastUtils.show("加入书架成功");
    }

    /**
     * Reloads the shelf state; isInShelf itself is not cleared here.
     */
    @Override
    public void onRemovedFromShelf() {
        refreshShelfState();
    }

    /**
     * Once the book is known to be on the shelf, a failure is ignored without a toast.
     */
    @Override
    public void onShelfFailed() {
        if (isInShelf) {
            return;
        }

        if (showShelfProgress && progressDialog != null) {
            progressDialog.dismiss();
        }

        ToastUtils.show("加入书架失败！");
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_book_detail;
    }

    /**
     * Lets onResume skip the first resume, which follows creation, while the initial load is still
     * running.
     */
    private boolean isFirstResume = true;

    /**
     * On later resumes, such as coming back from the reader, it checks whether the book is now on
     * the shelf and only then refreshes. A book that has left the shelf is not reflected here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            CollBookBean stored = bookId == null ? null : BookShelfManager.getInstance().getCollBook(bookId);
            if (stored != null && stored.isInShelf()) {
                isInShelf = true;
                refreshShelfState();
            }
        }else {
            isFirstResume = false;
        }

    }


    /*********分享活动相关************/
    private void loadShareConfig() {

        // Asks ConfigManager for the DETAIL_SHARE_CONFIG entry. The callback's isValid accepts
        // only a config with activity info, and onConfig casts the result to the detail config
        // type.
        ConfigManager.getInstance().loadConfig(BookDetailActivity.this, "DETAIL_SHARE_CONFIG", new ConfigCallback() {
            @Override
            public void onConfig(Object config) {
                ShareConfigBean.DetailConfig detailShareConfig = (ShareConfigBean.DetailConfig) config;

                showShareNotice(detailShareConfig);
            }

            // With activity info present, it enables share-activity mode, shows the notice and has
            // the handler hide it later. It also sets the share and cache texts and icons from the
            // config and reports the notice being shown.
            private void showShareNotice(ShareConfigBean.DetailConfig o) {
                ShareConfigBean.DetailConfig.ActivityInfo adv = o.getActivityInfo();
                if (adv != null) {
                    hasShareActivity = true;
                    //开始分享活动
                    mActiveNoticeFl.setVisibility(View.VISIBLE);

                    // The handler also sets the notice visible, then posts the hide message 5000
                    // ms later.
                    if (shareHandler != null) {
                        shareHandler.sendEmptyMessage(MSG_SHOW_NOTICE);
                    }

                    //更新 tips
                    mActiveShareTv.setText(adv.getShareText());
                    // The cache label in the bottom bar also takes its text and icon from the
                    // activity info.
                    mBookDetailLegalCacheTv.setText(adv.getCacheText());
                    Glide.with(BookDetailActivity.this)
                            .load(adv.getShareIconUrl())
                            .asBitmap()
                            .into(mActiveShareIv);
                    Glide.with(BookDetailActivity.this)
                            .load(adv.getCacheIconUrl())
                            .asBitmap()
                            .into(mBookDetailLegalCacheImage);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("curpage_id", bookId);
                    map.put("curpage", pageName);
                    ReportUtils.count(App.getContext(), "sharevip_fxan_0_show", map);
                }
            }

            // Returning false for a null config or one without activity info keeps onConfig from
            // handling it.
            @Override
            public boolean isValid(Object config) {
                return isShareConfigValid((ShareConfigBean.DetailConfig) config);
            }

            private boolean isShareConfigValid(ShareConfigBean.DetailConfig config) {
                return config != null && config.getActivityInfo() != null;
            }
        });
    }
    /**************************/

    /**
     *  1:会员活动分享
     *  2:书籍分享
     */
    private void shareBook(int shareType, String title, String summary, String imageUrl, String url) {
        // Builds the share payload as JSON with type, title, summary, image, URL and book id. Type
        // 1 goes to the VIP activity share and type 2 to the book share, while other values send
        // nothing. If any step throws, nothing is shared and no message is shown.
        JSONObject content = new JSONObject();

        try {
            content.put("type", "website");
            content.put("title", title);
            content.put("summary", summary);
            content.put("imageURI", imageUrl);
            content.put("shareUrl", url);
            content.put("bookid",bookId);
            Log.i("shareContent",content.toString());

            if (shareType == 1) {
                // The share runs as an Rx stream tracked by addDisposable, so it is disposed along
                // with the activity's other disposables.
                addDisposable(ShareUtils.shareVipActivity(BookDetailActivity.this, content).subscribe());
            } else if (shareType == 2) {
                addDisposable(ShareUtils.shareBook(BookDetailActivity.this, content).subscribe());
            }

        } catch (Exception e) {
        }
    }

    /**
     * Progress of 100 or more counts as complete; for example, 99 is still in progress.
     */
    private boolean isCachedComplete() {
        int cacheProgress = BookCacheManager.getInstance().getProgress(bookId);
        if (cacheProgress >= 100 ) {
            return true;
        }
        return false;
    }

    /**
     * Dropping pending messages stops a delayed hide from running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHandler != null) {
            shareHandler.removeCallbacksAndMessages(null);  //清空所有消息以及回调
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so a pending delayed message does
     * not keep a destroyed activity in memory.
     */
    static class ShareNoticeHandler extends Handler {
        WeakReference<Activity> activityRef;
        public ShareNoticeHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected; in that case the message is dropped.
            if (activityRef.get() == null) {
                return;
            }

            BookDetailActivity activity = (BookDetailActivity) activityRef.get();
            switch (msg.what) {
                case MSG_SHOW_NOTICE:
                    activity.mActiveNoticeFl.setVisibility(View.VISIBLE);
                    // The notice stays visible for 5000 ms before the hide message arrives.
                    sendEmptyMessageDelayed(MSG_HIDE_NOTICE, 5000);
                    break;
                case MSG_HIDE_NOTICE:
                    // A finishing activity is left as it is.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.mActiveNoticeFl.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }

        }
    }
}
