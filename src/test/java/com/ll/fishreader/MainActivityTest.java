package com.ll.fishreader;

import android.content.Intent;

import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
    public void theGiftRouteBringsBackTheMainScreenWithTheGiftPending() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.sNewUserGiftPending = false;

        UrlRouter.route(main.get(), "function@obtainNewUsersGift", null);
        Intent next = driver.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // singleTask: Android hands the intent to the running main screen.
        main.newIntent(next);
        assertTrue(MainActivity.sNewUserGiftPending);
    }
}
