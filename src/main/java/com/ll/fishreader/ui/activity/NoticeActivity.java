/*
 * Shows a notice card that slides down from the top of the screen. The card is filled from the
 * ActiveInfo that ActiveService returns once the activity binds to it. If the user does nothing,
 * the card slides back up 8 seconds after its entry animation ends, and the activity then
 * finishes. While touched, the card follows a horizontal drag or an upward drag. On release it
 * slides out in that direction, and a tap opens the notice's link or the app's own launcher. Start
 * and cancel actions are recorded under one event key.
 */
package com.ll.fishreader.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.active.ActiveInfo;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.stat.EventRecorder;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.StatusBarUtils;
import com.ll.fishreader.widget.RoundedImageView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NoticeActivity extends BaseRxActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "NoticeActivity";
    /**
     * Event key shared by the "start" event sent from onClick and the "cancel" event sent from
     * reportCancel.
     */
    private static final String STAT_KEY = "tzfb";

    @BindView(R.id.book_iv)
    RoundedImageView mIv;

    @BindView(R.id.read_tv)
    AppCompatTextView mReadTv;

    @BindView(R.id.book_title_tv)
    AppCompatTextView mTitleTv;

    @BindView(R.id.book_des_tv)
    AppCompatTextView mDesTv;

    @BindView(R.id.content_rl)
    RelativeLayout mContentRl;

    @BindView(R.id.layout_parent)
    ViewGroup mParent;

    /**
     * Null means onClick launches this app's own launch intent instead of a VIEW intent; set only
     * in bindInfo.
     */
    private Uri jumpUri;
    /**
     * Null until onServiceConnected delivers it, and reset to null when the service disconnects.
     */
    ActiveInfo activeInfo;

    /**
     * Raw screen coordinates recorded at ACTION_DOWN; later moves are measured against them.
     */
    private int downX;
    private int downY;

    private float touchSlop;

    /**
     * Both true means the drag direction is not decided yet. The first move past the slop sets
     * exactly one of them, and ACTION_UP or ACTION_CANCEL sets both back to true.
     */
    private boolean isVerticalSwipe;
    private boolean isHorizontalSwipe;

    private Handler handler = new Handler();

    /**
     * One shared instance, so removeCallbacks can cancel exactly the dismissal that slideIn
     * posted.
     */
    private Runnable autoDismissRunnable = () -> slideOutUp();


    public NoticeActivity() {
        // Starts in the undecided-direction state that onTouch expects for a new gesture.
        isHorizontalSwipe = true;
        isVerticalSwipe = true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Pixel distance a finger must move before onTouch treats the gesture as a drag rather
        // than a tap.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // API 21 and up get a transparent status bar. API 19 and 20 get the translucent-status
        // flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void initClick() {
        super.initClick();
        // onTouch consumes the events itself, so the click listener is reached only through
        // performClick in onTouch.
        mContentRl.setOnTouchListener(this);
        mContentRl.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // The service is bound asynchronously; the info arrives in onServiceConnected, and the
        // binding is released in onDestroy.
        bindService(new Intent(this, ActiveService.class), serviceConnection, BIND_AUTO_CREATE);
        // Posting delays slideIn until after the current message, so getHeight() gives the card's
        // laid-out height. If the height were still 0, the slide would run from 0 to 0 and the
        // card would appear without moving.
        handler.post(new Runnable() {
            @Override
            public void run() {
                slideIn();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binders of any other type are ignored, which leaves the card unfilled.
            if (service instanceof ActiveService.ActiveBinder) {
                activeInfo = ((ActiveService.ActiveBinder) service).getService().getActiveInfo();
                bindInfo(activeInfo);
                if (TextUtils.equals("Active", activeInfo.getType())) {
                    ReportUtils.count(App.getContext(), "lotto_enter_0_show", "attr", "2");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service closes the notice, because the card has no data source left.
            activeInfo = null;
            finish();
        }
    };

    private void bindInfo(ActiveInfo activeInfo) {
        mTitleTv.setText(activeInfo.getTitle());
        mDesTv.setText(activeInfo.getDescription());
        // Loads the image as a bitmap with 2dp rounded corners and a 0 margin, and shows the
        // launcher icon until it arrives.
        Glide.with(this).load(activeInfo.getImageUrl()).asBitmap().placeholder(R.mipmap.ic_launcher)
                .transform(new Transformation[]{new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), DisplayUtils.dpToPx(2.0F), 0)}).into(mIv);
        // A null or empty button text hides the button entirely.
        if (TextUtils.isEmpty(activeInfo.getButtonText())) {
            mReadTv.setVisibility(View.GONE);
        } else {
            mReadTv.setVisibility(View.VISIBLE);
            mReadTv.setText(activeInfo.getButtonText());
        }
        String link = activeInfo.getLink();
        // An empty link, or one starting with "openApp", gives a null jumpUri. Any other link has
        // every "re=4" replaced with "re=6" before parsing, e.g. "…?re=4" becomes "…?re=6".
        if (TextUtils.isEmpty(link)
                || (link != null
                && link.startsWith("openApp"))) {
            this.jumpUri = null;
        } else {
            jumpUri = Uri.parse(activeInfo.getLink().replace("re=4", "re=6"));
        }
    }

    private void slideIn() {
        if (mContentRl == null) return;
        mContentRl.setVisibility(View.VISIBLE);
        // Starts one card height above its place and moves to 0. For example, a 300px card
        // animates translationY from -300 to 0 over 400 ms.
        animateProperty("translationY", -mContentRl.getHeight(), 0f, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFinishing()) {
                    // The 8-second auto-dismiss is scheduled only after the entry animation ends,
                    // and not if the activity is already finishing.
                    handler.postDelayed(autoDismissRunnable, 8000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void slideOutAndFinish(String property, float currentPosition, float targetPosition) {
        // Removes the pending auto-dismiss so the timer cannot start a second exit animation.
        handler.removeCallbacks(autoDismissRunnable);
        animateProperty(property, currentPosition, targetPosition, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mContentRl != null) {
                    mContentRl.setVisibility(View.GONE);
                }
                // The activity finishes only after the exit animation has run, so the card is
                // visibly gone first.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void animateProperty(String property, float from, float to, Animator.AnimatorListener listener) {
        // Animates the named float property of the card by reflection over a fixed 400 ms; every
        // slide in this class uses this duration.
        Animator animator = ObjectAnimator.ofFloat(mContentRl, property, from, to).setDuration(400);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private void dismiss() {
        handler.removeCallbacks(autoDismissRunnable);
        finish();
    }

    private void slideOutUp() {
        // Once finish() has been called, any later trigger (timer, key, outside tap) returns at
        // once.
        if (isFinishing()) return;
        if (mContentRl != null) {
            // The target includes the status bar height so the card clears the top edge
            // completely. For a 300px card and a 72px bar, the target is -372.
            slideOutAndFinish("translationY", mContentRl.getTranslationY(), -mContentRl.getHeight() - StatusBarUtils.getStatusBarHeight(this));
        } else {
            dismiss();
        }
    }

    private void slideOutLeft() {
        if (mContentRl != null) {
            // Slides left by one full card width, e.g. to -1080 for a card 1080px wide.
            slideOutAndFinish("translationX", mContentRl.getTranslationX(), -mContentRl.getWidth());
        } else {
            dismiss();
        }
    }

    private void slideOutRight() {
        if (mContentRl != null) {
            slideOutAndFinish("translationX", mContentRl.getTranslationX(), mContentRl.getWidth());
        } else {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches the card did not consume, i.e. taps outside it; lifting the
        // finger there dismisses the card upward.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            slideOutUp();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the card itself moves while it is dragged, so
        // coordinates relative to the view would shift with every translation.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the card cancels the auto-dismiss for good. That is safe because every
                // release or cancel slides the card out anyway.
                handler.removeCallbacks(autoDismissRunnable);
                downX = currentX;
                downY = currentY;
                // Returning true on DOWN keeps the rest of the gesture coming to this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = currentY - downY;
                int dx = currentX - downX;
                if (isHorizontalSwipe && isVerticalSwipe) {
                    // While both offsets are inside the slop, no direction is chosen and the move
                    // is not consumed.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return false;
                    } else {
                        // The larger offset picks the axis, and a tie goes vertical. For example,
                        // dx=20, dy=-30 selects vertical.
                        isHorizontalSwipe = Math.abs(dx) > Math.abs(dy);
                        isVerticalSwipe = !isHorizontalSwipe;
                    }
                }
                if (isHorizontalSwipe) {
                    v.setTranslationX(dx);
                } else {
                    // Only upward drags move the card; a downward vertical drag leaves it in
                    // place.
                    if (dy < 0) {
                        v.setTranslationY(dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This branch also covers a gesture that never left the slop, since both flags are
                // then still true. A plain tap therefore lands here.
                if (isVerticalSwipe) {
                    slideOutUp();
                    // A release whose finger moved within slop counts as a tap and fires onClick;
                    // any larger drag, or a cancelled gesture, is reported as a cancel. The card
                    // slides up in both cases.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(currentX - downX) <= touchSlop && Math.abs(currentY - downY) <= touchSlop) {
                        v.performClick();
                    } else {
                        reportCancel();
                    }
                } else {
                    // The direction follows the sign of the card's current offset. An offset of
                    // exactly 0 exits to the right.
                    if (v.getTranslationX() < 0) {
                        slideOutLeft();
                        reportCancel();
                    } else {
                        slideOutRight();
                        reportCancel();
                    }
                }
                // Resets the direction state for the next gesture.
                isHorizontalSwipe = true;
                isVerticalSwipe = true;
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (jumpUri == null) {
            // With no link, the app's own launch intent is used, tagged with re=6.
            intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            if (intent != null) {
                intent.putExtra("re", "6");
            }
        } else {
            // The string is the standard ACTION_VIEW, so the system picks a handler for the parsed
            // link.
            intent = new Intent("android.intent.action.VIEW", jumpUri);
        }
        startActivity(intent);
        // The card's title is attached to the start event when the title view exists and has text.
        EventBuilder builder = EventRecorder.create(STAT_KEY).put("action", "start");
        if (mTitleTv != null) {
            CharSequence title = mTitleTv.getText();
            if (title != null) {
                builder.put("attr", title.toString());
            }
        }
        builder.send();

        // The info is null until the service binding has delivered it.
        if (activeInfo != null && TextUtils.equals("Active", activeInfo.getType())) {
            ReportUtils.count(App.getContext(), "lotto_enter_0_click", "attr", "2");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, including back, slides the card up and is consumed by returning true.
        slideOutUp();
        return true;
    }

    private void reportCancel() {
        EventRecorder.create(STAT_KEY).put("action", "cancel").send();
    }

}
