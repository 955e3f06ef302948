package com.ll.fishreader;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.dialog.NewUserReadGiftDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppDriver driver;
    private StubBackend backend;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Once per process on a device; each test is a new process here.
        MainActivity.sNewUserGiftPending = true;
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    public void theGiftRouteShowsTheReadGiftAfterAStartupTaskRanUntilTheGiftIsTaken() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fishreader://openbook?bookid=10003&addshelf=0&re=4"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        driver.idle();
        assertEquals(ReadActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        // Two virtual minutes, 120 one-second steps, must pass with no gift dialog while the
        // link's reader opens.
        driver.advance(2 * 60);
        assertEquals(0, readGiftsShown());

        followGiftRoute(main);
        driver.advance(2 * 60);
        assertEquals(1, readGiftsShown());
        // the gift is taken: the reader opens with its mission, and the route shows it no more
        ShadowDialog.getLatestDialog().findViewById(R.id.new_user_read_gift_read).performClick();
        assertEquals(ReadActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        followGiftRoute(main);
        // After the gift was taken, the count stays at 1; a dialog from this route would make it
        // 2.
        driver.advance(2 * 60);
        assertEquals(1, readGiftsShown());
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void aRouteWhileTheGiftCountsDownStartsNoSecondCountdown() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        driver.idle();
        // The route arrives 30 seconds into the countdown the store started. Thirty more seconds
        // show exactly one gift, so the route did not start a count of its own.
        driver.advance(30);
        followGiftRoute(main);
        // the countdown the store started shows the gift
        driver.advance(30);
        assertEquals(1, readGiftsShown());
        ShadowDialog.getLatestDialog().dismiss();

        // With the first dialog dismissed, a new route starts a full countdown: the count is still
        // 1 after 30 seconds, and the second gift has shown by 60.
        followGiftRoute(main);
        driver.advance(30);
        assertEquals(1, readGiftsShown());
        driver.advance(30);
        assertEquals(2, readGiftsShown());
    }

    /** A page's or card's function@obtainNewUsersGift. */
    private void followGiftRoute(ActivityController<MainActivity> main) {
        UrlRouter.route(main.get(), "function@obtainNewUsersGift", null);
        Intent next = driver.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // singleTask: Android hands the intent to the running main screen, paused meanwhile.
        main.pause().newIntent(next).resume();
    }

    /**
     * getShownDialogs lists every dialog shown since the test began, dismissed ones included, so
     * the count never goes down.
     */
    private static int readGiftsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof NewUserReadGiftDialog ? 1 : 0;
        }
        return shown;
    }
}
