/*
 * Checks the splash screen when channel_config_auto_open_book is off. With the stub backend up,
 * the splash shows the recommended book as an image or as a title and leaves at 5 seconds. Tapping
 * the book opens MainActivity, which then starts ReadActivity on that book. With no backend
 * started, the splash still leaves at 5 seconds. Each test reads the recommendation over HTTP
 * itself, so the assertions follow whatever the stub serves.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.activity.SexChoiceActivity;
import com.ll.fishreader.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The splash with a recommended book (channel_config_auto_open_book off). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private AppDriver driver;
    private StubBackend backend;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // The driver has already cleared the preference singleton, so this write lands in the new
        // instance before the splash reads it.
        PreferenceUtils.getInstance().putBoolean("channel_config_auto_open_book", false);
    }

    @After
    public void tearDown() {
        driver.release();
        // backend is started only by tests that call startBackend, so it may be null here.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void showsTheBookTheBackendRecommends() throws Exception {
        JsonObject book = startBackend();

        Activity splash = driver.launch();

        // The served recommendation picks which views are checked: a title text when it has no
        // image, otherwise the recommend image in place of the cover.
        if (book.get("recommendImage").getAsString().isEmpty()) {
            assertEquals(book.get("title").getAsString(),
                    ((TextView) splash.findViewById(R.id.bookTitle)).getText().toString());
        } else {
            assertEquals(View.VISIBLE, splash.findViewById(R.id.recommendBookImg).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.bookImg).getVisibility());
        }
        // The longer countdown of a recommended book: still here after 3 s, gone at 5 s.
        assertNull(driver.waitForNext(splash, 3));
        Intent next = driver.waitForNext(splash, 2);
        assertEquals(SexChoiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingTheBookOpensTheMainScreenAndThenTheReader() throws Exception {
        String bookId = startBackend().get("id").getAsString();
        Activity splash = driver.launch();

        // A tap on the book goes to MainActivity first, not straight to the reader.
        driver.tap(splash, R.id.bookJumpRl);
        Intent main = driver.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Opening the main screen is what starts the reader, with the recommended book.
        driver.open(main);
        Intent reader = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        CollBookBean opened = reader.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK);
        assertEquals(bookId, opened.getId());
    }

    @Test
    public void leavesOnTimeWhenTheBackendIsDown() throws Exception {
        Activity splash = driver.launch();

        // With no backend, nothing has started after 4 seconds, and the choice screen starts at 5,
        // as with a recommendation. The failed request must reach a subscriber, so undelivered
        // stays empty.
        assertNull(driver.waitForNext(splash, 4));
        Intent next = driver.waitForNext(splash, 1);
        assertEquals(SexChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, driver.undelivered.size());
    }

    /** Starts the stub backend and returns the book it recommends, as a client would ask it. */
    private JsonObject startBackend() throws Exception {
        backend = StubBackend.start(8765);
        // Reads Book/splashRecommend from the stub and returns its data object, which the tests
        // compare with the screen.
        return new JsonParser().parse(new InputStreamReader(
                new URL(backend.baseUrl() + "Book/splashRecommend").openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data");
    }
}
