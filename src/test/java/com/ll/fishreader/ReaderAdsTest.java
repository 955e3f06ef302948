/*
 * Opens book 10001 in the reader through the gotoReadBook route, as a signed-in reader, then
 * follows the ad path. AdManager fetches the rule config from the stub backend, each loader logs
 * under its tag that it got no ad, and the page loader's cached chapter holds no ad page. Other
 * tests check which provider class each config key maps to and the order of the strategies. They
 * also check that the reward video gives no reward, that feed providers ask only for their current
 * slots, and how FeedVideoView's player cache serves a card shown again. Results are read from
 * ShadowLog lines, backend.requests() and private PageLoader fields.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.player.TorchVideoAdPlayer;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.PageAdProvider;
import com.ll.fishreader.pangolin.ad.video.FeedVideoView;
import com.ll.fishreader.pangolin.config.strategy.AdStrategy;
import com.ll.fishreader.pangolin.init.BannerAdProvider;
import com.ll.fishreader.pangolin.init.NativeAdProvider;
import com.ll.fishreader.pangolin.juhe.JuheAdProvider;
import com.ll.fishreader.pangolin.searchAd.SearchAdProvider;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.widget.page.Book;
import com.ll.fishreader.widget.page.PageConfig;
import com.ll.fishreader.widget.page.PageLoader;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TextSizeChangedBookParser;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The reader's ads for a signed-in reader: the config from the backend, the loaders asking the ad
 * stand-ins (which log each "no ad"), pages without ads, and the reward video without a reward.
 * A short screen, so the first chapter of book 10001 takes more pages than the ad interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h180dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAdsTest {
    private AppDriver driver;
    private StubBackend backend;

    @Before
    public void setUp() {
        driver = new AppDriver();
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachLoaderHearsNoAdAndThePagesShowTextOnly() throws Exception {
        Activity reader = openReader("10001");

        assertTrue(backend.requests().contains("GET /Index/getAdsRuleConfig"));
        assertTrue(AdManager.getInstance().hasAvailableAd("1") && AdManager.getInstance().hasAvailableAd("2"));
        assertTrue(logs("TorchAd").contains("no ad: torch_reader_feed"));
        assertTrue(logs("TTAdSdk").contains("no ad: feed csj_reader_feed_1"));
        assertTrue(logs("SearchAdHolder").contains("no ad: 1 search result ads asked"));
        PageLoader loader = ((PageView) reader.findViewById(R.id.read_pv_page)).getLoader();
        // mPageCache is a private LruCache of laid-out pages; entry 0 matches mChapters.get(0)
        // below, the chapter the reader opened.
        List<TxtPage> pages = ((LruCache<Integer, List<TxtPage>>) field(loader, "mPageCache")).get(0);
        // The 320 by 180 dp screen from @Config makes the chapter at least adInterval pages long,
        // so an ad page would have been due if any loader had held an ad.
        assertTrue(pages.size() >= AdConfig.adInterval);
        assertTextOnly(pages);
        // The parser for a new text size lays the chapter out again from its second page.
        PageConfig config = (PageConfig) field(loader, "mPageConfig");
        // Uses the loader's own page size and config, so the only change from the first layout is
        // the new start at index 1; this layout must hold no ad page either.
        assertTextOnly(new TextSizeChangedBookParser(pages, 1, config.getWidth(), config.getHeight(), config)
                .parse(((List<Book>) field(loader, "mChapters")).get(0), null, false));
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void theConfigRegistersAProviderPerTypeWithoutAdsAndOrdersPinnedThenByPriority() throws Exception {
        openReader("10001");

        AdManager ads = AdManager.getInstance();
        assertTrue(ads.getTemplateByKey("0_2") instanceof JuheAdProvider);
        assertTrue(ads.getTemplateByKey("1_12") instanceof NativeAdProvider);
        assertTrue(ads.getTemplateByKey("3_2") instanceof SearchAdProvider);
        assertTrue(ads.getTemplateByKey("5_1") instanceof BannerAdProvider);
        List<String> order = new ArrayList<>();
        // Each strategy key is the same string that getTemplateByKey took above, and the list
        // follows the arranger's order.
        for (AdStrategy strategy : ads.getAdArranger().getStrategies()) {
            order.add(strategy.getKey());
            // no loader holds an ad, so no provider gives a page template
            assertNull(PageTemplateManager.getInstance().getTemplateItem(strategy.getKey(), false));
        }
        assertEquals(Arrays.asList("1_12", "5_1", "3_2", "0_2"), order);
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void theRewardVideoFromTheNoAdDialogOrARouteGivesNoReward() throws Exception {
        Activity reader = openReader("10001");
        // Comparing the count of TTAdSdk lines before and after each step shows that each path
        // asked the SDK again, whatever the messages say.
        int asked = logs("TTAdSdk").size();

        driver.tap(reader, R.id.read_tv_top_adfree);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.idle();
        assertTrue(logs("TTAdSdk").size() > asked);
        asked = logs("TTAdSdk").size();
        UrlRouter.route(reader, "function@TTRewardVideoAd", null);
        driver.idle();
        assertTrue(logs("TTAdSdk").size() > asked);

        assertTrue(logs("TTAdSdk").contains("no ad: reward video YOUR_REWARD_AD_CODE_ID"));
        for (String request : backend.requests()) {
            // The request text is the failure message, so a hit shows which call reached a reward
            // endpoint.
            assertFalse(request, request.contains("/Reward/claim") || request.contains("/Reward/videoComplete"));
        }
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void feedProvidersBoundWithNoSlotsOrBoundAgainAskOnlyTheirCurrentSlots() {
        for (PageAdProvider provider : Arrays.asList(new JuheAdProvider(), new NativeAdProvider())) {
            // a config entry may give a type no slots: its loader then asks for no ad
            provider.setKeywords(Collections.emptyList());
            // A type with no slots gives null and logs nothing, which the exact lists below check.
            assertNull(provider.createAdView(RuntimeEnvironment.getApplication()));
            provider.setKeywords(Collections.singletonList("old"));
            // Rebinding from "old" to "new" must ask each key once: the lists hold one line per
            // key, in order, and a repeat ask for "old" would add a third line.
            provider.setKeywords(Collections.singletonList("new"));
            // Runs what the loaders posted before the next provider is bound.
            driver.idle();
        }

        assertEquals(Arrays.asList("no ad: old", "no ad: new"), logs("TorchAd"));
        // The prefix keeps only the feed lines of TTAdSdk and drops its other messages.
        assertEquals(Arrays.asList("no ad: feed old", "no ad: feed new"), logs("TTAdSdk", "no ad: feed"));
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void aVideoCardShownAgainAfterItsPlayerLeftTheCachePlaysACachedPlayer() {
        // A bare Activity is enough to give the card a window; the reader is not needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // playerCache is static and outlives each test, so it is released first and starts from no
        // players.
        FeedVideoView.releaseAll();
        FeedVideoView first = new FeedVideoView(activity);
        first.bindAd(videoAd("a"));
        for (String key : Arrays.asList("b", "c", "d")) {
            new FeedVideoView(activity).bindAd(videoAd(key));
        }
        // the cache holds three players, so the first card's was dropped; now it shows again
        activity.setContentView(first);

        // Attaching the card to the window is what makes it take a player again. The cache then
        // holds one under "a", and its UI is the first child of rl_ad_video, so the card shows
        // that very player.
        TorchVideoAdPlayer player = FeedVideoView.playerCache.get("a");
        assertNotNull(player);
        assertSame(player.getUI(), ((ViewGroup) first.findViewById(R.id.rl_ad_video)).getChildAt(0));
    }

    /** Opens a book through its route for a signed-in reader whose ad-free time is over. */
    private Activity openReader(String bookId) throws Exception {
        LoginHelper.setTestUser("reader-1", false);
        // The route fetches the book first. idle lets that finish and start ReadActivity, and open
        // builds the reader from that intent.
        UrlRouter.route(RuntimeEnvironment.getApplication(), "function@gotoReadBook?book_id=" + bookId, null);
        driver.idle();
        Activity reader = driver.open(driver.nextStarted());
        // A second idle runs what the reader posted during its setup before the tests read logs or
        // fields.
        driver.idle();
        return reader;
    }

    /**
     * The lookup is on PageLoader itself, so the field must be declared there and not in a
     * subclass.
     */
    private static Object field(PageLoader loader, String name) throws Exception {
        Field field = PageLoader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(loader);
    }

    /** A video ad as the aggregator gives it, played by the player cached under its key. */
    private static TorchNativeAd videoAd(String key) {
        // getAdSpaceId and getKey both return the key and hasVideo is true; every other method
        // returns an empty value or does nothing.
        return new TorchNativeAd() {
            public JSONObject getContent() { return new JSONObject(); }
            public String getAdSpaceId() { return key; }
            public String getKey() { return key; }
            public int getAdPlId() { return 0; }
            public boolean hasVideo() { return true; }
            public View getNativeAdVideoView() { return null; }
            public void onAdClick(Activity activity, View view, Point down, Point up) { }
            public void onAdShowed(View view, boolean visible) { }
            public void onAdClosed() { }
            public void resetView(ViewGroup container) { }
            public void resetView(ViewGroup container, View adView) { }
        };
    }

    /**
     * TYPE_AD and TYPE_AD_ONLY are both ad pages; the page type's name becomes the failure
     * message.
     */
    private static void assertTextOnly(List<TxtPage> pages) {
        for (TxtPage page : pages) {
            assertFalse(page.type.toString(), page.type == TxtPage.PageType.TYPE_AD
                    || page.type == TxtPage.PageType.TYPE_AD_ONLY);
        }
    }

    private static List<String> logs(String tag) {
        return logs(tag, "");
    }

    /**
     * ShadowLog keeps every line logged during the test, in order. The one-argument form passes a
     * prefix every message starts with, so it keeps all lines of the tag.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
