/*
 * Gives each Robolectric test one object to run the app through. The constructor sends RxJava's
 * computation scheduler to the TestScheduler in clock, runs io work on the calling thread,
 * collects unhandled Rx errors and resets singletons left by an earlier test. Tests then start
 * screens with launch or open, let time and queued main-looper work run with advance or idle, and
 * read what was started with nextStarted or waitForNext. release must run after each test, because
 * the Rx plugin hooks are global and would otherwise carry into the next test.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.cache.ChapterCacheManager;
import com.ll.fishreader.pangolin.AdConfigStore;
import com.ll.fishreader.pangolin.sdk.TTRewardAdManager;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.startup.StartupManager;
import com.ll.fishreader.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android would under Robolectric: the launcher intent from the manifest, a
 * virtual clock for timers, io work run in place, and main-thread work delivered through the main
 * looper as on a device; each wait idles the looper.
 */
public final class AppDriver {
    /**
     * Every computation-scheduler timer runs on this clock, so delays and intervals fire only when
     * advance moves it; nothing moves it on its own.
     */
    public final TestScheduler clock = new TestScheduler();
    /** Errors that no subscriber handled: on a device each would end the process. */
    public final List<Throwable> undelivered = new ArrayList<>();

    public AppDriver() {
        // The handler is set before any singleton is rebuilt, so errors raised while the app
        // starts are collected too. Tests assert the list is empty to show that every error found
        // a subscriber.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // Any Rx operator that defaults to the computation scheduler, such as timer or interval,
        // gets the virtual clock instead.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // trampoline runs io work on the calling thread, so a request to the stub backend finishes
        // inside the call that made it, with no threads to wait on.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Each test has a new Application: singletons must not keep the previous one's state.
        clearField(PreferenceUtils.class, "sInstance");
        clearField(StartupManager.class, "instance");
        // mUser is an instance field, so it is cleared on the live instance rather than on the
        // class, and the LoginManager instance itself is kept.
        clearField(LoginManager.getInstance(), "mUser");
        clearField(BookShelfManager.class, "sInstance");
        clearField(ChapterCacheManager.class, "sInstance");
        clearField(RxBus.class, "instance");
        // Singletons that subscribe to the bus once, when they are made.
        clearField(TTRewardAdManager.class, "instance");
        clearField(AdConfigStore.class, "instance");
        // The ad manager lives as long as the process: each test's reader asks for the ad config.
        setField(AdManager.getInstance(), "started", false);
    }

    /**
     * Resets both plugin sets, so no scheduler hook or error handler from this test reaches the
     * next test's constructor.
     */
    public void release() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Starts the launcher activity that the manifest declares, with its launch intent. */
    public Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Lets the given seconds pass and returns the intent of the screen the activity opened. */
    public Intent waitForNext(Activity activity, long seconds) {
        // Advancing first runs the splash timer and what it posts. getNextStartedActivity then
        // pops the oldest started intent, or gives null when there is none, so a second call never
        // returns the same intent again.
        advance(seconds);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the given seconds pass on the virtual clock and runs what they posted. */
    public void advance(long seconds) {
        // Steps one second at a time, alternating clock and looper, so a timer whose callback
        // posts to the main thread is handled before the next second's timers fire. For example,
        // advance(3) does three rounds of one clock second followed by one looper second.
        for (long i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // Idling with a duration also moves the looper's clock, so Handler.postDelayed work
            // that falls due within that second runs as well.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Runs what is queued on the main looper (replies, posts, fragment commits) until it is empty. */
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    public void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** The next screen any part of the app asked Android to start. */
    public Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, or else the app's activity it resolves to, as the system would. */
    public Activity open(Intent intent) throws Exception {
        // An explicit intent names its class. An implicit one, such as a VIEW link, is resolved
        // through the package manager against the manifest; when nothing resolves, the dereference
        // of activityInfo throws.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in order, so the returned
        // activity is on screen; idle then runs what those callbacks posted.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks depth first from the decor view, children in index order. A view that is not VISIBLE
     * is skipped together with all its children, and a TextView with empty text adds nothing.
     * Buttons count as well, since they are TextView subclasses.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Sets a field to null: a static one when target is its class. */
    private static void clearField(Object target, String name) {
        setField(target, name, null);
    }

    /**
     * target is a Class for a static field, or an instance for an instance field. getDeclaredField
     * finds only fields declared by that exact class, not inherited ones. A missing field or a
     * refused write becomes an IllegalStateException, so the constructor fails at once.
     */
    private static void setField(Object target, String name, Object value) {
        try {
            Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
