/*
 * Drives the reader screen through an AppDriver against a StubBackend on a fixed local port, then
 * checks the reward features: the read-gift mission, ad-free time, the lucky-draw float, the exit
 * dialogs, sharing, per-minute reading coins and web-task video reports. Books are opened either
 * by route or from the new-user gift dialog. The tests then move simulated time and tap views.
 * setUp builds a fresh driver and backend for each test and tearDown releases both, so no test
 * sees another test's requests. Assertions read the backend's recorded request lines,
 * Robolectric's latest dialog and toast, and the intents the driver captured, and most tests end
 * by checking that driver.undelivered is empty.
 */
package com.ll.fishreader.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ll.fishreader.App;
import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.sdk.AdRefreshEvent;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.dialog.NewUserReadGiftDialog;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reader's missions, rewards, lucky draw, exit dialogs, share and reading coins. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRewardsTest {
    private AppDriver driver;
    private StubBackend backend;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Every test and helper counts requests on this one backend. openFromReadGift builds its
        // URL from baseUrl, and the expected lucky and lottery page URLs assume this port.
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    public void readGiftMissionFollowsReadingAndIsClaimedSignedIn() throws Exception {
        // The gift mission asks for 30 seconds of reading (see openFromReadGift). With the first
        // chapter open, progress starts at 10%, and one next-chapter tap raises it to 20%,
        // matching the 2/10 chapters the dialog shows later.
        ReadActivity reader = openFromReadGift();
        TextView bar = reader.findViewById(R.id.tv_new_user_gift);
        assertEquals("新手礼包任务", bar.getText().toString());
        assertEquals("10%", text(reader, R.id.tv_new_user_mission_progress));
        driver.tap(reader, R.id.read_tv_next_chapter);
        assertEquals("20%", text(reader, R.id.tv_new_user_mission_progress));
        // Thirty seconds of driver time meet the mission's read_time, so the dialog then reports
        // the time part as done.
        driver.advance(30);

        driver.tap(reader, R.id.layout_new_user_gift);
        Dialog missions = ShadowDialog.getLatestDialog();
        assertEquals("已完成", text(missions, R.id.dialog_gift_time_progress));
        assertEquals("2/10", text(missions, R.id.dialog_gift_chapters_progress));
        // The first claim is made signed out. It must end in the login-unavailable toast, which is
        // why the test user is set only afterwards.
        missions.findViewById(R.id.dialog_gift_claim).performClick();
        driver.idle();
        assertEquals(App.getContext().getString(R.string.login_unavailable), ShadowToast.getTextOfLatestToast());

        // After signing in, the same open dialog is clicked again, so the claim works without
        // reopening it.
        LoginHelper.setTestUser("u1", false);
        missions.findViewById(R.id.dialog_gift_claim).performClick();
        driver.idle();
        // A successful claim posts the book id, shows the credited toast, hides the gift bar and
        // closes the dialog.
        assertTrue(backend.requests().contains("POST /Reward/claimReadGift?book_id=10001"));
        assertEquals("新手礼包已到账：500鱼币", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reader.findViewById(R.id.layout_new_user_gift).getVisibility());
        assertFalse(missions.isShowing());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void adFreeTimeTurnsPageAdsOffUntilItsEnd() throws Exception {
        LoginHelper.setTestUser("u1", false);
        ReadActivity reader = openReader("10001");
        assertFalse(AdManager.getInstance().isAdsDisabled());

        // The no-ad dialog's reward video closes after playing (the ad stand-in plays none).
        postVideoEvent(3, 3);
        // Closing that video claims ad-free time from the backend and adds the double-time dialog
        // under its fragment tag. Ads count as disabled only after one more second of driver time.
        assertTrue(backend.requests().contains("POST /Reward/claimAdFree"));
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("doubleAdFreeTimeDialog") != null);
        driver.advance(1);
        assertTrue(AdManager.getInstance().isAdsDisabled());
        // Moving the Rx clock 30*60-10 = 1790 seconds keeps the ad-free window open. The following
        // ten seconds of driver time carry it past 30 minutes, and ads return.
        driver.clock.advanceTimeBy(30 * 60 - 10, TimeUnit.SECONDS);
        driver.idle();
        assertTrue(AdManager.getInstance().isAdsDisabled());
        driver.advance(10);
        assertFalse(AdManager.getInstance().isAdsDisabled());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void luckyDrawFloatShowsItsTiersAndTheMinutesReadAndOpensItsLink() throws Exception {
        LoginHelper.setTestUser("u1", false);
        ReadActivity reader = openReader("10001");
        // A signed-in reader shows the lucky-draw float at once. Tapping its small icon expands
        // the list of three tiers, with the first tier three minutes away at the start.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.read_time_float_rl).getVisibility());
        driver.tap(reader, R.id.read_lucky_sub_iv);
        assertEquals("再阅读3分钟领0.1元", text(reader, R.id.read_lucky_category_title_tv));
        assertEquals(3, ((ViewGroup) reader.findViewById(R.id.read_lucky_category_rv)).getChildCount());

        // The float looks again 3 minutes after the first tier: its gift shows, a tap opens the draw.
        readFor(6);
        driver.tap(reader, R.id.read_lucky_gif_iv);
        // The gift tap starts the web view activity, with the lucky page's URL as the url extra.
        Intent page = driver.nextStarted();
        assertEquals(FishReaderWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8765/h5/lucky", page.getStringExtra("url"));
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void leavingOffersTheExitLotteryTheShelfAndOtherBooks() throws Exception {
        LoginHelper.setTestUser("u1", false);
        ReadActivity reader = openReader("10001");
        // Three minutes reach the first tier, so leaving offers the exit lottery first.
        // beforeTheFirstTierLeavingSkipsTheExitLottery covers the two-minute case.
        readFor(3);

        // The first back press shows the lottery dialog. Confirming it opens the lottery page
        // while the reader stays, so a second back press is needed to reach the add-to-shelf
        // dialog.
        reader.onBackPressed();
        driver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lucky_draw_confirm).performClick();
        assertEquals("http://localhost:8765/h5/lottery", driver.nextStarted().getStringExtra("url"));

        reader.onBackPressed();
        driver.idle();
        // Declining the shelf leads to the recommend dialog, whose title names the current book
        // and which lists two books.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_bookshelf_cancel).performClick();
        driver.idle();
        Dialog recommend = ShadowDialog.getLatestDialog();
        assertEquals("读过《星河剑冢》的人还在读", text(recommend, R.id.dialog_recommend_title));
        ViewGroup books = recommend.findViewById(R.id.dialog_recommend_list);
        assertEquals(2, books.getChildCount());
        // Tapping the first book starts a new reader for that title, and the current reader is
        // finishing once the queue idles.
        books.getChildAt(0).performClick();
        Intent next = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
        String title = ((TextView) books.getChildAt(0).findViewById(R.id.recommend_book_name)).getText().toString();
        assertEquals(title, ((CollBookBean) next.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).getTitle());
        driver.idle();
        assertTrue(reader.isFinishing());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void shareButtonSharesThroughTheShareStandIn() throws Exception {
        ReadActivity reader = openReader("10001");
        // Sharing needs no sign-in. The share float becomes visible after 60 seconds of driver
        // time.
        assertEquals("分享好书，好友和你都得7天会员", text(reader, R.id.read_share_tv));
        driver.advance(60);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.fl_share).getVisibility());

        // The tap goes out as a chooser intent. Its wrapped send intent carries text containing
        // the share path with from=app and the book id.
        driver.tap(reader, R.id.active_view);
        Intent chooser = driver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("h5/share?from=app&book_id=10001"));
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void readingInFrontEarnsASignedInUserCoins() throws Exception {
        LoginHelper.setTestUser("u1", false);
        ReadActivity reader = openReader("10001");
        LottieAnimationView coin = reader.findViewById(R.id.read_add_coin);
        // A one-element array lets the anonymous listener increment a count declared in the
        // enclosing method.
        int[] plays = {0};
        coin.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                plays[0]++;
            }
        });
        // Coins are claimed once per 60 seconds read. After 59 seconds nothing is sent; 61 more
        // (120 in all) send two claims of 60 seconds each, and each claim plays the coin animation
        // once, leaving the view hidden afterwards.
        driver.advance(59);
        assertEquals(0, count("POST /Reward/claimReadCoin"));
        driver.advance(61);
        assertEquals(2, count("POST /Reward/claimReadCoin?book_id=10001&seconds=60"));
        assertEquals(2, plays[0]);
        assertEquals(View.GONE, coin.getVisibility());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void aCompletedWebTaskVideoIsReported() throws Exception {
        ReadActivity reader = openReader("10001");
        // Routing the reward-video function starts the web task's video. Scene 2 with state 1 then
        // reports it as done.
        UrlRouter.route(reader, "function@TTRewardVideoAd", null);
        postVideoEvent(2, 1);
        // The report can reach the backend after driver.idle returns, so the loop polls up to 100
        // times at 50 ms (about five seconds) before asserting exactly one report.
        for (int i = 0; i < 100 && count("POST /Reward/videoComplete") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, count("POST /Reward/videoComplete"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aRepeatedClaimAnswersAlreadyClaimed() throws Exception {
        LoginHelper.setTestUser("u1", false);
        // The same signed-in user claims twice, each time through a freshly opened reader. The
        // first claim gets the 500-coin toast, the second gets the already-claimed answer, and the
        // gift bar is hidden both times.
        for (String expected : new String[]{"新手礼包已到账：500鱼币", "已领取"}) {
            ReadActivity reader = openFromReadGift();
            driver.tap(reader, R.id.layout_new_user_gift);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_claim).performClick();
            driver.idle();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, reader.findViewById(R.id.layout_new_user_gift).getVisibility());
        }
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void signedOutReadersEarnNoCoinsAndMeetNoExitLottery() throws Exception {
        // Signed out, four minutes of reading send no coin claim. The back press then skips the
        // exit-reward request and goes straight to the add-to-shelf dialog.
        ReadActivity reader = openReader("10001");
        readFor(4);
        assertEquals(0, count("POST /Reward/claimReadCoin"));

        reader.onBackPressed();
        driver.idle();
        assertEquals(0, count("GET /Reader/exitReward"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_bookshelf_cancel) != null);
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void beforeTheFirstTierLeavingSkipsTheExitLottery() throws Exception {
        LoginHelper.setTestUser("u1", false);
        ReadActivity reader = openReader("10001");
        // After two minutes the first tier is one minute away. The back press still asks
        // exitReward once, but it shows the add-to-shelf dialog rather than the lottery.
        readFor(2);
        driver.tap(reader, R.id.read_lucky_sub_iv);
        assertEquals("再阅读1分钟领0.1元", text(reader, R.id.read_lucky_category_title_tv));

        reader.onBackPressed();
        driver.idle();
        assertEquals(1, count("GET /Reader/exitReward"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_bookshelf_cancel) != null);
        assertEquals(0, driver.undelivered.size());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a book in the reader as the route function@gotoReadBook does. */
    private ReadActivity openReader(String bookId) throws Exception {
        // The route starts the reader through an intent. Idling lets the route finish before the
        // driver takes that intent and opens it.
        UrlRouter.route(App.getContext(), "function@gotoReadBook?book_id=" + bookId, null);
        driver.idle();
        return (ReadActivity) driver.open(driver.nextStarted());
    }

    /** Opens book 10001 from the new-user read-gift dialog (a 30-second reading mission). */
    private ReadActivity openFromReadGift() throws Exception {
        // Fetches the book's detail from the backend and embeds its data object in a gift JSON
        // with a 30-second read_time, so the dialog carries the same book the reader then loads.
        String json = new JsonParser().parse(new InputStreamReader(
                new URL(backend.baseUrl() + "Book/detail?book_id=10001").openStream(), "UTF-8"))
                .getAsJsonObject().get("data").toString();
        NewUserReadGiftActivity gift = new Gson().fromJson(
                "{\"title\":\"新手礼包\",\"read_time\":30,\"book\":" + json + "}", NewUserReadGiftActivity.class);
        // The dialog needs a host activity to show on. Its read button starts the reader, whose
        // intent the driver then opens.
        Activity host = Robolectric.setupActivity(Activity.class);
        new NewUserReadGiftDialog(host).show(gift);
        ShadowDialog.getLatestDialog().findViewById(R.id.new_user_read_gift_read).performClick();
        return (ReadActivity) driver.open(driver.nextStarted());
    }

    /** Keeps the reader in front for some minutes of the Rx clock at once (timers, claims). */
    private void readFor(int minutes) {
        // Moves the Rx clock directly and then idles, so scheduled timers and claims fire in one
        // step rather than second by second.
        driver.clock.advanceTimeBy(minutes, TimeUnit.MINUTES);
        driver.idle();
    }

    /** Posts the reward video's state as the ad SDK's listener does (scene, then 1 done / 3 closed). */
    private void postVideoEvent(int scene, int state) {
        AdRefreshEvent event = new AdRefreshEvent();
        event.setFromType(scene);
        event.setState(state);
        // Idles after posting so subscribers act before the caller asserts.
        RxBus.getInstance().post(event);
        driver.idle();
    }

    /**
     * Counts recorded requests by prefix, so a bare path counts every query variant, while a full
     * string counts only requests starting with it.
     */
    private int count(String request) {
        int n = 0;
        for (String r : backend.requests()) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
