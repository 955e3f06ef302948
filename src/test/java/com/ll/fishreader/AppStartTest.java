/*
 * Runs a first launch and a second launch in one test. On the first launch the splash's 3-second
 * wait leads to SexChoiceActivity. Tapping the male choice stores the gender and interest tags,
 * posts the tags to the stub backend and moves on to MainActivity. The second launch keeps those
 * preferences and goes from the splash straight to MainActivity. show prints each screen the app
 * lands on, with its visible texts.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.Intent;

import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.SexChoiceActivity;
import com.ll.fishreader.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as a user meets it: the README's start command runs this class and prints each
 * screen the app lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() {
        backend = StubBackend.start(8765);
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    public void firstLaunchAsksForTheGenderAndTheNextLaunchGoesStraightToTheStore() throws Exception {
        Activity splash = driver.launch();
        Intent next = driver.waitForNext(splash, 3);
        assertEquals(SexChoiceActivity.class.getName(), next.getComponent().getClassName());
        Activity sexChoice = driver.open(next);
        show("first launch", sexChoice);

        driver.tap(sexChoice, R.id.cb_male);
        assertEquals("boy", PreferenceUtils.getInstance().getString("sex"));
        // The stored tag string is the same comma-separated list that must reach the backend in
        // the request below.
        assertEquals("21,2,52", PreferenceUtils.getInstance().getString("user_interest_tag_init"));
        // Decoding first makes the check hold however the commas in the query were encoded.
        assertTrue(URLDecoder.decode(backend.requests().toString(), "UTF-8")
                .contains("POST /Gender/category?category=21,2,52"));
        next = driver.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        show("after choosing a gender", driver.open(next));

        // Same process and preferences: only the splash is new, and the gender stored above
        // decides that it skips the choice screen.
        splash = driver.launch();
        next = driver.waitForNext(splash, 3);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        show("next launch", driver.open(next));
    }

    private static void show(String when, Activity screen) {
        System.out.println(when + ": " + screen.getClass().getSimpleName() + " shows "
                + AppDriver.visibleTexts(screen));
    }
}
