/*
 * Renders one native ad as a card showing title, description and button text, with either a video
 * or a picture. Video ads not marked with plId 9 play in SDK players kept in a static LRU cache
 * keyed by the ad key, so rebinding an ad reuses its player and removing an entry destroys that
 * player. Touch coordinates are recorded and passed to the SDK on click. Visibility drives
 * playback: showing the card plays or resumes its player, reporting an exposure event the first
 * time, and hiding or detaching it pauses the player.
 */
package com.ll.fishreader.pangolin.ad.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.player.TorchPlayer;
import com.ak.torch.shell.player.TorchVideoAdPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.ui.activity.ActivityListener;
import com.ll.fishreader.ui.activity.ReadActivity;

import java.util.Map;

public class FeedVideoView extends RelativeLayout implements ActivityListener {
    /**
     * Holds at most 3 players, as each entry counts as one. entryRemoved runs on eviction as well
     * as on explicit remove, so a fourth new key destroys the least recently used player.
     */
    public static LruCache<String, TorchVideoAdPlayer> playerCache =
            new LruCache<String, TorchVideoAdPlayer>(3) {
                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            TorchVideoAdPlayer oldValue, TorchVideoAdPlayer newValue) {
                    oldValue.destroy();
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };

    TorchNativeAd ad;
    /**
     * Set only by showVideo for ads without plId 9; it stays null for picture ads and for plId 9
     * ads, so playback control skips them.
     */
    TorchVideoAdPlayer player;

    /**
     * The view whose color setDarkBackground changes.
     */
    View adRootView;
    private TextView titleView;
    private TextView descView;
    private TextView btnView;
    private ImageView picView;
    private RelativeLayout videoContainer;

    /**
     * bindAd never resets it, so a view reports the exposure event only on its first showing, even
     * after rebinding.
     */
    private boolean firstVisible = true;
    /**
     * Both are set by onTouch in view-local coordinates and are null until a touch is seen.
     */
    private Point downPoint;
    private Point upPoint;

    /**
     * Every constructor inflates the layout, so the child view fields are set before bindAd runs.
     */
    public FeedVideoView(Context context) {
        super(context);
        initViews();
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The cache lookup also marks the player as recently used. A miss creates a muted player for
     * this activity and stores it, so binding the same ad again gets the same player.
     */
    private static TorchVideoAdPlayer getOrCreatePlayer(Activity activity, String nativeAdId) {
        final TorchVideoAdPlayer player = playerCache.get(nativeAdId);
        if (player == null) {
            boolean autoMute = true;
            TorchVideoAdPlayer newPlayer = TorchPlayer.getVideoAdPlayer(activity, nativeAdId, autoMute);
            playerCache.put(nativeAdId, newPlayer);
            return newPlayer;
        }
        return player;
    }

    public static void releaseAll() {
        // Iterating a snapshot lets entries be removed from the live cache during the loop; each
        // remove destroys its player through entryRemoved.
        Map<String, TorchVideoAdPlayer> snapshot = playerCache.snapshot();
        for (Map.Entry<String, TorchVideoAdPlayer> entry : snapshot.entrySet()) {
            if (entry.getValue() != null)
                playerCache.remove(entry.getKey());
        }
        playerCache.evictAll();
    }

    private void onAdClicked(final TorchNativeAd nativeAd, View displayView) {
        // The cast requires the view to have been created with an Activity context.
        nativeAd.onAdClick((Activity) getContext(), displayView, downPoint, upPoint);
        EventTracker.create("ggtc")
                .put("attr",ad.getAdSpaceId())
                .put("curpage_id", ReadActivity.currentBookId)
                .report();
    }

    private boolean onTouch(final View view, final MotionEvent mv) {
        if (mv.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) mv.getX(), (int) mv.getY());
        } else if (mv.getAction() == MotionEvent.ACTION_UP) {
            upPoint = new Point((int) mv.getX(), (int) mv.getY());
        }
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // points are recorded.
        return false;
    }

    private void initViews() {
        // Passing this as root attaches the layout to the card, so the lookups below search this
        // view.
        View rootView = View.inflate(getContext(), R.layout.layout_torchad_native_feed_video, this);
        adRootView = rootView.findViewById(R.id.ad_root_view);
        titleView = rootView.findViewById(R.id.tv_ad_title);
        descView = rootView.findViewById(R.id.tv_ad_desc);
        btnView = rootView.findViewById(R.id.tv_ad_btntext);
        picView = rootView.findViewById(R.id.iv_ad_pic);
        videoContainer = rootView.findViewById(R.id.rl_ad_video);
    }

    private void showVideo(final TorchNativeAd nativeAd) {
        picView.setVisibility(GONE);
        videoContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps only one video view in the container; on an early return below it
        // stays visible and empty.
        videoContainer.removeAllViews();

        View videoUI = null;

        // An ad whose plId is 9 supplies its own video view and leaves player null.
        if (nativeAd.getAdPlId() == 9) {
            videoUI = nativeAd.getNativeAdVideoView();
            if (videoUI == null)
                return;
            // The same video view can still sit in another card, so it is detached before being
            // added here.
            ViewParent parent = videoUI.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(videoUI);
            }
        } else {
            // Players are cached by the ad key, so cards showing the same ad share one player UI.
            player = getOrCreatePlayer((Activity) getContext(), nativeAd.getKey());
            if (player == null)
                return;
            videoUI = player.getUI();
            if (videoUI == null)
                return;
            ViewParent parent = videoUI.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(videoUI);
            }
        }

        videoContainer.addView(videoUI);
    }

    private void showImage(final TorchNativeAd nativeAd) {
        picView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(GONE);

        // With an empty or missing contentimg the picture stays visible but no image is loaded.
        String picUrl = nativeAd.getContent().optString("contentimg");
        if (!TextUtils.isEmpty(picUrl)) {
            Glide.with(getContext())
                    .load(picUrl)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                            picView.setImageDrawable(resource);
                            // This call comes when the image arrives, in addition to the one
                            // bindAd makes.
                            ad.onAdShowed(FeedVideoView.this, true);
                        }
                    });
        }
    }

    private void bindListeners(final TorchNativeAd nativeAd) {
        // Setting the listeners again replaces those of an earlier bind, so clicks go to the
        // current ad.
        setOnTouchListener((view, mv) -> onTouch(view, mv));
        setOnClickListener(view -> onAdClicked(nativeAd, view));
    }

    public void bindAd(final TorchNativeAd nativeAd) {
        this.ad = nativeAd;
        // Clearing player first keeps a rebound picture or plId 9 ad from controlling the previous
        // ad's player.
        this.player = null;
        nativeAd.resetView(this);

        // optString returns an empty string for a missing key, so absent fields show blank text.
        titleView.setText(nativeAd.getContent().optString("title"));
        descView.setText(nativeAd.getContent().optString("desc"));
        btnView.setText(nativeAd.getContent().optString("btntext"));

        bindListeners(nativeAd);

        if (nativeAd.hasVideo()) {
            showVideo(nativeAd);
        } else {
            showImage(nativeAd);
        }

        ad.onAdShowed(this, true);
    }

    @Override
    public void setDarkBackground(boolean dark) {
        // The flag selects the dark card background when true.
        if (!dark) {
            // The light background applies whenever the flag is false.
            adRootView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.search_result_ad_card_bg));
        } else {
            adRootView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.search_result_ad_card_darkbg));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only pauses; the player stays in the cache for the next card that shows this
        // ad.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires when an ancestor changes visibility, so this checks the
        // visibility value passed in.
        if (visibility == VISIBLE) {
            if (firstVisible) {
                firstVisible = false;
                EventBuilder.create("ggtc")
                        .put("attr",ad.getAdSpaceId())
                        .put("curpage_id", ReadActivity.currentBookId)
                        .report();
            }
            // A player the cache has dropped is destroyed, so the ad takes its cached one again.
            if (player != null && playerCache.get(ad.getKey()) != player) {
                showVideo(ad);
            }
            if (player != null) {
                // status 2 is a paused player, which is resumed instead of restarted
                if (player.getStatus() != 2) {
                    player.play(false);
                } else {
                    player.continuePlay(false);
                }
            }
        } else {
            // Any visibility other than VISIBLE pauses the player.
            if (player != null) {
                player.pause();
            }
        }
    }
}
