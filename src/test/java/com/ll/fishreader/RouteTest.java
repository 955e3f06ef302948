package com.ll.fishreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.PreferenceChoiceActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** UrlRouter's routes and the app's own link fishreader://openbook. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The page is on the same port the stub backend is started on. Both a bare http URL and a
     * webview@ route must open it in FishReaderWebViewActivity.
     */
    private static final String PAGE = "http://localhost:8765/h5/gift";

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
    public void eachRouteReachesItsScreenFromTheStore() throws Exception {
        Activity store = driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Each row gives the route, the expected screen class, an extra key and its expected
        // value.
        String[][] table = {
                // route, screen, extra, its value
                {"webview@" + PAGE, FishReaderWebViewActivity.class.getName(), FishReaderWebViewActivity.EXTRA_URL, PAGE},
                {PAGE, FishReaderWebViewActivity.class.getName(), FishReaderWebViewActivity.EXTRA_URL, PAGE},
                {"function@gotoBookDetail?book_id=10001", BookDetailActivity.class.getName(), BookDetailActivity.extraKeyBookId, "10001"},
                {"function@gotoModulationDisplayMore?source=yyzs_male&title=热门", DisplayMoreListActivity.class.getName(), "source", "yyzs_male"},
                {"function@gotoPreferenceConfig?key_extra_category=3", PreferenceChoiceActivity.class.getName(), PreferenceChoiceActivity.EXTRA_CATEGORY, "3"},
                {"function@gotoBookStore", MainActivity.class.getName(), MainActivity.EXTRA_GOTO, "page_bookstore"},
                {"function@gotoBookShelf", MainActivity.class.getName(), MainActivity.EXTRA_GOTO, "page_bookshelf"},
                {"function@obtainNewUsersGift", MainActivity.class.getName(), MainActivity.EXTRA_GOTO, "new_user_gift_dialog"},
        };
        // Each route starts exactly one activity and nothing else runs in between, so nextStarted
        // returns that route's intent. The route is the assertion message, so a failure names its
        // row; a route that started nothing would throw on getComponent.
        for (String[] row : table) {
            UrlRouter.route(store, row[0], null);
            Intent next = driver.nextStarted();
            assertEquals(row[0], row[1], next.getComponent().getClassName());
            assertEquals(row[0], row[3], next.getStringExtra(row[2]));
        }
        // Outside apps: the system's viewers.
        UrlRouter.route(store, "browser@" + PAGE, null);
        assertEquals(PAGE, driver.nextStarted().getDataString());
        // The data of an intent@ route reaches the system's viewer as it is.
        UrlRouter.route(store, "intent@sms:10086", null);
        assertEquals("sms:10086", driver.nextStarted().getDataString());
        // The reward video goes to the ad stand-in, which has no ad: no screen opens.
        UrlRouter.route(store, "function@TTRewardVideoAd", null);
        driver.idle();
        // Null shows that nothing was queued at all, not just that a different screen started.
        assertNull(driver.nextStarted());
        // The book is fetched, then the reader opens from the application context in a new task.
        UrlRouter.route(store, "function@gotoReadBook?book_id=10001", null);
        // idle runs the main-thread work the fetch posted before the reader's intent is read.
        driver.idle();
        Intent reader = driver.nextStarted();
        assertEquals("10001", bookOf(reader));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, which the application context is.
        assertTrue((reader.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(backend.requests().contains("GET /Book/detail?book_id=10001"));
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void theAppsOwnLinkOpensTheBookInTheReader() throws Exception {
        Activity store = driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        UrlRouter.route(store, "deeplink@fishreader://openbook?bookid=10003&addshelf=0&re=4", null);
        ActiveTest.assertReaderOpens(driver, driver.nextStarted(), "10003");
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void aLinkOutranksTheStartupGiftsAndReachesTheRunningMainScreenEachTime() {
        // Here the link is the intent that creates the main screen, unlike the newIntent calls
        // below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link("10003")).setup();
        driver.idle();
        assertEquals("10003", bookOf(driver.nextStarted()));
        // As for a splash book, the new-user gift popup the store brings does not show in this launch.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("ImageFloatWindow"));

        // singleTask: later links reach the running main screen, each opening its book.
        for (String bookId : new String[]{"10001", "10003"}) {
            // 10001 and then 10003, the launch's own book again, so a repeated id must still open.
            main.newIntent(link(bookId));
            driver.idle();
            assertEquals(bookId, bookOf(driver.nextStarted()));
        }
        // A recreated main screen does not open the book again.
        main.recreate();
        driver.idle();
        assertNull(driver.nextStarted());
    }

    private static Intent link(String bookId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fishreader://openbook?bookid=" + bookId + "&addshelf=0&re=4"));
    }

    /**
     * Checks the screen before reading the extra, so a wrong screen fails with the class names
     * rather than a null extra. The extra is a Parcelable CollBookBean whose id is the book id.
     */
    private static String bookOf(Intent reader) {
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        return reader.<CollBookBean>getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK).getId();
    }
}
