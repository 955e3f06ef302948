/*
 * Robolectric tests of the reading-card notification and the notice screen, driving the app
 * through AppDriver against a StubBackend started for each test. Each test launches the app and
 * runs the service the app asked Android to start, using runStartedService. It then reads the card
 * back by applying its RemoteViews and collecting the visible texts. Since notice content comes
 * from the backend, tests either set a time with no notice or fetch the notice to know what must
 * show. Intents the app starts are taken one at a time with nextStarted and followed with open or
 * assertReaderOpens.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.NoticeActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading-card notification (ActiveService) and the operation notice (NoticeActivity). */
@RunWith(RobolectricTestRunner.class)
public class ActiveTest {
    /** A time at which no catalogue notice stands. */
    private static final String NO_NOTICE = "2025-06-01 00:00:00";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    private StubBackend backend;
    /**
     * Kept so that a later start command reaches the same service instance.
     */
    private ServiceController<ActiveService> service;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // A fresh backend on a fixed port for each test, stopped in tearDown.
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    public void theCardShowsTheAppAfterLaunchAndTheBookWhileReading() throws Exception {
        backend.setTime(NO_NOTICE);
        driver.launch();
        runStartedService();

        Notification card = card();
        assertEquals("Active", card.getChannelId());
        assertTrue((card.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Two texts mean the button is hidden, because cardTexts skips views that are not visible.
        assertEquals(Arrays.asList(app.getString(R.string.app_name), "你有一本免费小说未读>>"), cardTexts());
        assertTrue(driver.undelivered.isEmpty());

        ActivityController<ReadActivity> reader = openBook("10001");
        // While the reader is resumed, the card shows the book's title, its chapter and a reading
        // label. Pausing changes only the button text.
        assertEquals(Arrays.asList("星河剑冢", "第一章 断剑", "正在阅读"), cardTexts());
        reader.pause();
        assertEquals(Arrays.asList("星河剑冢", "第一章 断剑", "继续阅读"), cardTexts());
        // The card's tap opens the book again through the app's own link.
        card().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_cl).performClick();
        assertReaderOpens(driver, driver.nextStarted(), "10001");
    }

    @Test
    public void aNoticeFromTheBackendShowsInTheCardAndInTheNoticeCard() throws Exception {
        // The expected texts come from the backend itself, so the test follows whatever notice the
        // stub serves.
        JsonObject notice = fetch("Active/notice").getAsJsonObject("data");
        List<String> shown = Arrays.asList(notice.get("title").getAsString(),
                notice.get("content").getAsString(), notice.get("buttonText").getAsString());
        // A tap before the service binding has delivered a notice opens the app.
        Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.content_rl).performClick();
        assertEquals("6", driver.nextStarted().getStringExtra("re"));
        driver.launch();
        runStartedService();

        assertEquals(shown, cardTexts());
        // After posting the notice card, the service starts NoticeActivity.
        Intent next = driver.nextStarted();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        Activity noticeCard = driver.open(next);
        assertTrue(AppDriver.visibleTexts(noticeCard).containsAll(shown));
        assertTrue(driver.undelivered.isEmpty());

        // A drag down past the slop is no tap.
        View content = noticeCard.findViewById(R.id.content_rl);
        // Down at y 100, then move and up at y 300: a 200 px drag at x 100.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        assertNull(driver.nextStarted());
        driver.tap(noticeCard, R.id.content_rl);
        Intent link = driver.nextStarted();
        // The link is the notice's url with re=4 swapped for re=6.
        assertEquals(notice.get("url").getAsString().replace("re=4", "re=6"), link.getDataString());
        assertReaderOpens(driver, link, "10007");
    }

    @Test
    public void withNoNoticeTheKeyIsClearedAndNothingOpens() throws Exception {
        // Preset to 1 so the test can see the service write 0. The -1 default tells a missing key
        // apart from a cleared one.
        PreferenceUtils.getInstance().putInt(ActiveService.SP_KEY_HAS_ACTIVE, 1);
        backend.setTime(NO_NOTICE);
        driver.launch();
        runStartedService();

        assertEquals(0, PreferenceUtils.getInstance().getInt(ActiveService.SP_KEY_HAS_ACTIVE, -1));
        assertNull(driver.nextStarted());
        assertEquals(Arrays.asList(app.getString(R.string.app_name), "你有一本免费小说未读>>"), cardTexts());
        // The notice was requested, so the empty card does not come from a skipped fetch.
        assertTrue(backend.requests().contains("GET /Active/notice"));
    }

    @Test
    public void readingLeavesAStandingNoticeOnTheCardUntilItIsGone() throws Exception {
        // Without setTime, the stub serves a standing notice, and the card shows it.
        driver.launch();
        runStartedService();
        List<String> notice = cardTexts();
        // Drops the NoticeActivity intent that the notice produced, so later nextStarted calls see
        // only new intents.
        driver.nextStarted();

        ActivityController<ReadActivity> reader = openBook("10001");
        assertEquals(notice, cardTexts());

        // The next start finds no notice: the key goes and the reader's update takes the card.
        backend.setTime(NO_NOTICE);
        ActiveService.notifyPENotice(app, true);
        // notifyPENotice asks Android to start the service again, and the test delivers that
        // intent to the same service as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        driver.idle();
        reader.pause();
        // With the notice gone, the paused reader's texts replace it.
        assertEquals(Arrays.asList("星河剑冢", "第一章 断剑", "继续阅读"), cardTexts());
    }

    @Test
    public void theBookCardPreferenceOffPostsNoCard() throws Exception {
        PreferenceUtils.getInstance().putBoolean("book_card", false);
        backend.setTime(NO_NOTICE);
        driver.launch();
        runStartedService();
        openBook("10001");

        // With the book_card preference off, nothing is posted under id 200, even after a book
        // opens.
        assertNull(notifications().getNotification(200));
    }

    /** Runs the service the app asked Android to start; binding reaches it as on a device. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // The service must be the one the app itself asked to start.
        assertEquals(ActiveService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ActiveService.class, started).create();
        // The binder from onBind is registered, so the app's bindService connects to this same
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ActiveService.class), service.get().onBind(started));
        // The first start command, with start id 1.
        service.startCommand(0, 1);
        driver.idle();
    }

    /** Opens a book from the main screen the way the store does, and the reader it starts. */
    private ActivityController<ReadActivity> openBook(String bookId) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UrlRouter.route(main, "function@gotoReadBook?book_id=" + bookId, null);
        driver.idle();
        // The router only starts an intent; the reader is built from that intent and then set up.
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, driver.nextStarted()).setup();
        driver.idle();
        return reader;
    }

    /** Follows an app link as Android would and checks that the reader it leads to opens the book. */
    static void assertReaderOpens(AppDriver driver, Intent link, String bookId) throws Exception {
        driver.open(link);
        Intent reader = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(bookId, reader.<CollBookBean>getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK).getId());
    }

    private JsonObject fetch(String path) throws Exception {
        // try-with-resources closes the stream, which is read as UTF-8.
        try (InputStreamReader in = new InputStreamReader(new URL(backend.baseUrl() + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification card() {
        return notifications().getNotification(200);
    }

    /** The texts the card shows in the notification shade. */
    private List<String> cardTexts() {
        // A throwaway FrameLayout serves as the parent the RemoteViews inflate against.
        View view = card().contentView.apply(app, new FrameLayout(app));
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.notification_title, R.id.notification_message, R.id.notification_button}) {
            TextView text = view.findViewById(id);
            // Hidden views are skipped, so the length of the list tells which fields show.
            if (text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
