/*
 * Drives the reading screen under Robolectric and checks both where it stands and what it draws.
 * Each test walks the splash and main screen through AppDriver to get the reader's intent, then
 * opens ReadActivity and keeps its PageView in the shared page field. Touches, keys, buttons and
 * settings dialogs then act on that view. Position is read back from the PageLoader's current
 * page. Drawing is checked by rendering the view into bitmaps, comparing crops and counting pixels
 * near the text colour, which relies on NATIVE graphics mode producing real pixels. A StubBackend
 * is started on port 8765 before each test and stopped after, and its recorded request lines are
 * asserted on.
 */
package com.ll.fishreader.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.BookRecordBean;
import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.dialog.ReadAddBookshelfDialog;
import com.ll.fishreader.utils.ChapterFiles;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.widget.page.BaseBookParser;
import com.ll.fishreader.widget.page.Book;
import com.ll.fishreader.widget.page.LoadCallback;
import com.ll.fishreader.widget.page.LoadRequest;
import com.ll.fishreader.widget.page.PageConfig;
import com.ll.fishreader.widget.page.PageLoader;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TxtPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, opened from the splash's book (10003, two chapters) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * Compared exactly, via getPixel, against the page's left margin. A different default reader
     * background must change this value.
     */
    private static final int BACKGROUND = 0xFFF5EFE0;
    /**
     * darkPixels matches only the red and blue channels, each within 40 of this colour.
     */
    private static final int TEXT = 0xFF333333;

    private AppDriver driver;
    private StubBackend backend;
    /**
     * The PageView of the last opened reader, set by open() or directly by tests that build the
     * activity themselves. tap, swipe, touch, shot, loader and assertPosition all dereference it,
     * so none of them may run before it is set.
     */
    private PageView page;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Written before any screen is launched, so every screen reads the same stored value from
        // its first start.
        PreferenceUtils.getInstance().putBoolean("channel_config_auto_open_book", false);
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    /**
     * The reader asks for the catalogue and the first chapter's text, shows both chapters in the
     * drawer and draws title and body. A battery broadcast then redraws only the footer.
     */
    @Test
    public void showsTheChaptersAndDrawsTheFirstPage() throws Exception {
        Activity reader = open(readerIntent());

        // chapter_id=0 is the record's chapter index; the content id 10003_1 is book id plus "_"
        // plus index + 1, as the backend's chapterId builds it.
        assertTrue(backend.requests().contains("GET /Book/chapters?book_id=10003&chapter_id=0"));
        assertTrue(backend.requests().contains("GET /Book/content?book_id=10003&chapter_id=10003_1"));
        assertEquals(2, ((RecyclerView) reader.findViewById(R.id.read_rv_category)).getAdapter().getItemCount());
        TxtPage first = loader().getCurPage();
        assertEquals("第一章 例行巡检", first.lines.get(0));
        // The first chapter must be long enough to span at least three pages; the paging tests
        // below move up to page 2.
        assertTrue(first.pageCount >= 3);
        // Text on the page's background: the title row and the body below it.
        Bitmap shot = shot();
        // x = 2 at mid-height is margin, so it must be the plain background.
        assertEquals(BACKGROUND, shot.getPixel(2, shot.getHeight() / 2));
        // More than 200 text-coloured pixels in the top quarter (title row) and in the second
        // quarter (body).
        assertTrue(darkPixels(shot, 0, shot.getHeight() / 4) > 200);
        assertTrue(darkPixels(shot, shot.getHeight() / 4, shot.getHeight() / 2) > 200);
        // The footer follows the battery.
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 0));
        driver.idle();
        Bitmap empty = shot();
        // The footer is taken as the bottom 40 rows. Everything above it must be pixel-identical
        // before and after the broadcast.
        int footer = shot.getHeight() - 40;
        assertTrue(crop(empty, 0, 0, shot.getWidth(), footer).sameAs(crop(shot, 0, 0, shot.getWidth(), footer)));
        // the battery, left of the time
        assertTrue(darkPixels(crop(empty, 0, footer, 36, 40), 0, 40) < darkPixels(crop(shot, 0, footer, 36, 40), 0, 40));
        assertEquals(0, driver.undelivered.size());
    }

    /**
     * Every way of turning the page moves chapter and position as expected. A tap at 5/6 of the
     * width goes forward and at 1/6 goes back. A right-to-left swipe goes forward. A vertical
     * swipe leaves the page where it is in the default mode.
     */
    @Test
    public void tapsSwipesKeysButtonsSeekBarAndDrawerMoveThePage() throws Exception {
        Activity reader = open(readerIntent());
        int w = page.getWidth();
        int h = page.getHeight();

        // Taken before any turn, to compare by identity once the reader has gone back to page 0.
        Bitmap shown = page.getNextBitmap().getBitmap();
        tap(w * 5 / 6, h / 2);
        assertPosition(0, 1);
        tap(w / 6, h / 2);
        assertPosition(0, 0);
        // Going back reuses the page's bitmap.
        assertSame(shown, page.getNextBitmap().getBitmap());
        swipe(w - 20, h / 2, 20, h / 2);
        assertPosition(0, 1);
        // An upward vertical drag; the position must stay at page 1.
        swipe(w / 2, h - 40, w / 2, 40);
        assertPosition(0, 1);
        // Volume keys turn pages only once this setting is on. Down goes forward and up goes back.
        ReaderSettings.getInstance().setVolumeTurnPage(true);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertPosition(0, 2);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertPosition(0, 1);

        // The chapter buttons land on page 0 of the target chapter, not on the page last shown
        // there: going back gives (0, 0), not (0, 1).
        driver.tap(reader, R.id.read_tv_next_chapter);
        assertPosition(1, 0);
        driver.tap(reader, R.id.read_tv_pre_chapter);
        assertPosition(0, 0);
        SeekBar seekBar = reader.findViewById(R.id.read_sb_chapter_progress);
        seekBar.setProgress(1);
        // setProgress alone does not call onStopTrackingTouch, where the seek bar's chapter jump
        // is handled, so the listener is called by hand as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        driver.idle();
        assertPosition(1, 0);

        driver.tap(reader, R.id.read_tv_category);
        RecyclerView drawer = reader.findViewById(R.id.read_rv_category);
        // The drawer has had no layout pass in the test. Measuring and laying it out at page size
        // makes the RecyclerView bind rows, so row 0 has a view holder to click.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, w, h);
        drawer.findViewHolderForAdapterPosition(0).itemView.performClick();
        driver.idle();
        assertPosition(0, 0);
        assertEquals(0, driver.undelivered.size());
    }

    /**
     * Each PageMode's radio button sits at its ordinal and is labelled with the name at that
     * index. A half-screen drag in each mode must draw the frame that mode describes and end on
     * page 1.
     */
    @Test
    public void eachOfferedModeTurnsAsItsNameSays() throws Exception {
        Activity reader = open(readerIntent());
        int w = page.getWidth();
        int h = page.getHeight();
        Dialog settings = openSettings(reader);
        RadioGroup modes = settings.findViewById(R.id.read_setting_rg_page_mode);
        String[] names = reader.getResources().getStringArray(R.array.read_page_mode_names);
        // The radio group, the names array and PageMode must have the same length, since buttons
        // and names are looked up by ordinal.
        assertEquals(PageMode.values().length, modes.getChildCount());
        assertEquals(PageMode.values().length, names.length);

        for (PageMode mode : PageMode.values()) {
            // The dialog is dismissed at the end of every round, so it is reopened from the second
            // round on.
            if (!settings.isShowing()) {
                settings = openSettings(reader);
            }
            RadioButton button = (RadioButton) modes.getChildAt(mode.ordinal());
            assertEquals(names[mode.ordinal()], button.getText().toString());
            button.performClick();
            settings.dismiss();
            driver.advance(1);
            assertEquals(mode, ReaderSettings.getInstance().getPageMode());
            // Two back taps, then the check for (0, 0), so every mode starts its drag from the
            // same page. The previous round left the reader on page 1.
            tap(w / 6, h / 2);
            tap(w / 6, h / 2);
            driver.advance(1);
            assertPosition(0, 0);

            boolean scroll = mode == PageMode.SCROLL;
            // The drag covers half the height for SCROLL and half the width otherwise. For
            // example, a 480-wide page gives d = 240.
            int d = scroll ? h / 2 : w / 2;
            Bitmap before = shot();
            long down = SystemClock.uptimeMillis();
            // The drag starts 10 px inside the bottom-right corner and stops at half the drag.
            // during is drawn before ACTION_UP, so it shows the frame mid-turn.
            touch(down, MotionEvent.ACTION_DOWN, w - 10, h - 10);
            touch(down, MotionEvent.ACTION_MOVE, scroll ? w - 10 : w - 10 - d, scroll ? h - 10 - d : h - 10);
            Bitmap during = shot();
            touch(down, MotionEvent.ACTION_UP, scroll ? w - 10 : w - 10 - d, scroll ? h - 10 - d : h - 10);
            driver.advance(1);
            Bitmap after = shot();
            assertPosition(0, 1);
            String name = mode.name();
            if (mode == PageMode.NONE) {
                // Without animation the mid-drag frame is already the final page.
                assertTrue(name, during.sameAs(after));
            } else if (scroll) {
                // The old page must have moved up by d: its rows from d down appear at the top.
                // The next page's first d rows fill the bottom.
                assertTrue(name, crop(during, 0, 0, w, h - d).sameAs(crop(before, 0, d, w, h - d)));
                assertTrue(name, crop(during, 0, h - d, w, d).sameAs(crop(after, 0, 0, w, d)));
            } else {
                // The old page must have moved left by d: its columns from d on appear at the
                // left.
                assertTrue(name, crop(during, 0, 0, w - d, h).sameAs(crop(before, d, 0, w - d, h)));
                // COVER uncovers the next page where it stands, SLIDE brings it in beside.
                int from = mode == PageMode.COVER ? w - d : 0;
                assertTrue(name, crop(during, w - d, 0, d, h).sameAs(crop(after, from, 0, d, h)));
            }
        }
    }

    /**
     * Six clicks on the font-plus button raise the size by exactly six and give the chapter more
     * pages. Turning on traditional script in the more-settings screen converts the text shown.
     */
    @Test
    public void textSizeRelaysOutAndTraditionalConverts() throws Exception {
        Activity reader = open(readerIntent());
        int pages = loader().getCurPage().pageCount;
        Dialog settings = openSettings(reader);
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.read_setting_tv_font_plus).performClick();
        }
        driver.advance(1);
        assertEquals(ReaderSettings.DEFAULT_TEXT_SIZE + 6, ReaderSettings.getInstance().getTextSize());
        assertTrue(loader().getCurPage().pageCount > pages);

        settings.findViewById(R.id.read_setting_tv_more).performClick();
        // The more-settings screen is opened from the intent the reader started. Its result is
        // then delivered by hand through receiveResult, because Robolectric does not route results
        // between activities.
        Intent more = driver.nextStarted();
        Activity moreSettings = driver.open(more);
        driver.tap(moreSettings, R.id.more_setting_rl_font_ts);
        moreSettings.finish();
        shadowOf(reader).receiveResult(more, Activity.RESULT_OK, null);
        driver.advance(1);
        assertTrue(ReaderSettings.getInstance().isTraditional());
        String text = String.join("", loader().getCurPage().lines);
        // Both the converted title and a phrase from the body must appear in the current page's
        // joined lines.
        assertTrue(text, text.startsWith("第一章 例行巡檢") && text.contains("校準天線"));
    }

    /**
     * Reading to chapter 1, page 1 and closing sends progress and history to the backend and
     * stores a record. Reopening with the same intent lands on the same chapter and page.
     */
    @Test
    public void reopeningRestoresTheChapterAndPageAndTheBackendHearsProgress() throws Exception {
        Intent intent = readerIntent();
        // The controller is built directly so the test can run pause, stop and destroy itself.
        ActivityController<ReadActivity> first = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        page = first.get().findViewById(R.id.read_pv_page);
        driver.advance(1);
        first.get().findViewById(R.id.read_tv_next_chapter).performClick();
        driver.advance(1);
        tap(page.getWidth() * 5 / 6, page.getHeight() / 2);
        assertPosition(1, 1);
        first.pause().stop().destroy();
        driver.idle();

        assertTrue(backend.requests().contains("POST /History/sync?book_id=10003"));
        // Progress is posted as a form body. The request line holds it after "\n", so
        // chapter_index=1 is the chapter left.
        assertTrue(backend.requests().contains("POST /Reader/saveProgress\nbook_id=10003&chapter_index=1"));
        // "stub" is the "from" the chapters answer gives when the request names no source. The
        // record keeps it.
        assertEquals("stub", BookShelfManager.getInstance().getBookRecord("10003").getBookSource());

        open(intent);
        assertPosition(1, 1);
        // On reopening, the catalogue request carries the record's source as both source and
        // order_by, and its chapter index as chapter_id.
        assertTrue(backend.requests().contains("GET /Book/chapters?book_id=10003&source=stub&order_by=stub&chapter_id=1"));
        assertEquals(0, driver.undelivered.size());
    }

    /**
     * Pressing back on a book that is not on the shelf must show ReadAddBookshelfDialog rather
     * than only leaving.
     */
    @Test
    public void leavingAnUnshelvedBookAsksToShelveIt() throws Exception {
        Activity reader = open(readerIntent());

        reader.onBackPressed();

        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadAddBookshelfDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks every page of chapter 0 and checks each page starts where the previous one ended. Only
     * the first page has a lineCount of 1. No line is empty. The joined text is the title followed
     * by the whole body.
     */
    @Test
    public void theParserSplitsAChapterIntoPagesHoldingAllItsTextOnce() throws Exception {
        open(readerIntent());
        List<TxtPage> pages = chapterPages();

        StringBuilder text = new StringBuilder();
        for (TxtPage p : pages) {
            // textPosition must equal the number of characters on all earlier pages. For example,
            // if page 0 holds 120 characters, page 1 starts at 120, so no text is skipped or
            // repeated.
            assertEquals(text.length(), p.textPosition);
            assertEquals(p.position == 0 ? 1 : 0, p.lineCount);
            for (String line : p.lines) {
                assertTrue(line, line.length() > 0);
                text.append(line);
            }
        }
        // The title prefix is cut off; the body starts with a two-space indent and ends with a
        // newline.
        String body = text.substring("第一章 例行巡检".length());
        assertTrue(body, body.startsWith("  第四百一十二天，周岩照例校准天线") && body.endsWith("掉在地上。\n"));
        // split drops trailing empty strings, so the final "\n" adds no seventh piece. The body
        // therefore has six paragraphs.
        assertEquals(6, body.split("\n").length);
    }

    /**
     * A saved record with pagePos 0 but textPosition 300 must open on the first page that starts
     * at or after character 300, not on page 0.
     */
    @Test
    public void theRecordIsRestoredByItsTextPosition() throws Exception {
        Intent intent = readerIntent();
        BookRecordBean record = new BookRecordBean();
        record.setBookId("10003");
        record.setChapter(0);
        record.setPagePos(0);
        record.setTextPosition(300);
        BookShelfManager.getInstance().saveBookRecord(record);

        open(intent);
        // Read before chapterPages, which pages the reader back to the start of the chapter.
        TxtPage shown = loader().getCurPage();
        List<TxtPage> pages = chapterPages();

        assertTrue(shown.textPosition >= 300);
        // shown.position - 1 also requires the shown page not to be page 0.
        assertTrue(pages.get(shown.position - 1).textPosition < 300);
    }

    /**
     * Shrinking the view by 100 px must redraw background and body at the new height. shot() reads
     * the view's current size.
     */
    @Test
    public void aResizedPageIsDrawnAgainAtItsNewSize() throws Exception {
        open(readerIntent());
        int w = page.getWidth();
        int h = page.getHeight();

        // Only the view is laid out again; the page bitmaps inside are whatever the PageView keeps
        // for the new size.
        page.layout(0, 0, w, h - 100);
        driver.advance(1);

        Bitmap shot = shot();
        assertEquals(BACKGROUND, shot.getPixel(2, shot.getHeight() / 2));
        assertTrue(darkPixels(shot, shot.getHeight() / 4, shot.getHeight() / 2) > 200);
    }

    @Test
    public void aFailedChapterFetchShowsTheErrorText() throws Exception {
        Intent intent = readerIntent();
        // Stopped after readerIntent has walked the splash and main screen with the backend up, so
        // only the reader's own requests fail.
        backend.stop();

        open(intent);

        // The current page must carry status 3 once the chapter cannot be fetched.
        assertEquals(3, loader().getCurPage().status);
        Bitmap shot = shot();
        // Text-coloured pixels must appear in the band from 30 px above the middle to 10 px below
        // it. The band above must hold none, so no body text is drawn.
        assertTrue(darkPixels(shot, shot.getHeight() / 2 - 30, shot.getHeight() / 2 + 10) > 50);
        assertEquals(0, darkPixels(shot, shot.getHeight() / 4, shot.getHeight() / 2 - 30));
        assertEquals(0, driver.undelivered.size());
    }

    /**
     * A screen-on time chosen in more-settings takes hold when the reader resumes: the wake lock
     * is held. It is released on pause.
     */
    @Test
    public void aLongerScreenOnTimeChosenInTheSettingsIsLetGoOnLeaving() throws Exception {
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, readerIntent()).setup();
        ReadActivity reader = controller.get();
        page = reader.findViewById(R.id.read_pv_page);
        driver.advance(1);
        openSettings(reader).findViewById(R.id.read_setting_tv_more).performClick();
        Intent more = driver.nextStarted();
        Activity moreSettings = driver.open(more);
        driver.tap(moreSettings, R.id.wake_lock_time_rl);
        moreSettings.finish();

        // Paused before the result and resumed after it, in the order Android delivers
        // onActivityResult: before onResume.
        controller.pause();
        shadowOf(reader).receiveResult(more, Activity.RESULT_OK, null);
        controller.resume();
        // ShadowPowerManager returns the newest wake lock created, which must be the reader's
        // after resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
    }

    /**
     * A 1000-paragraph chapter parsed on a 300 × 600 page with AdConfig.adRatio at 0.2 must still
     * end with paragraph 999.
     */
    @Test
    public void aLongChapterLaidOutWithEstimatedAdsKeepsAllItsText() throws Exception {
        StringBuilder text = new StringBuilder("第一章\n");
        for (int i = 0; i < 1000; i++) {
            text.append("  第").append(i).append("段，周岩照例校准天线。\n");
        }
        double ratio = AdConfig.adRatio;
        // adRatio is a static shared by every test in the JVM, so it is restored in finally even
        // when the assertion fails.
        AdConfig.adRatio = 0.2;
        try {
            // The parser is built directly with a 300 × 600 PageConfig, without any view.
            List<TxtPage> pages = new BaseBookParser(300, 600, new PageConfig(300, 600), null)
                    .parse(chapter("10003_1", "第一章"), new BufferedReader(new StringReader(text.toString())), false);
            List<String> last = pages.get(pages.size() - 1).lines;
            assertTrue(last.get(last.size() - 1).contains("第999段"));
        } finally {
            AdConfig.adRatio = ratio;
        }
    }

    /**
     * Deletes the cached file of chapter 2 and drives a LoadRequest twice: load(true, false), then
     * load(false, false). The request must end in STATE_LOADED and write the file again.
     */
    @Test
    public void aChapterPreloadedWithoutItsTextIsFetchedWhenLoaded() throws Exception {
        open(readerIntent());
        // The title comes from the reader's own chapter list, so the file name matches the one
        // opening the reader cached.
        Book chapter = chapter("10003_2", page.getChapterTitle(1));
        // assertTrue also proves the file existed, i.e. opening the reader had already stored
        // chapter 2.
        assertTrue(ChapterFiles.getChapterFile("10003", null, chapter.getTitle(), false).delete());
        LoadCallback callback = request -> { };
        LoadRequest request = new LoadRequest(chapter, "10003", callback, new BaseBookParser(300, 600, new PageConfig(300, 600), null));

        request.load(true, false);
        driver.idle();
        request.load(false, false);
        driver.idle();

        assertEquals(LoadRequest.STATE_LOADED, request.getState());
        assertTrue(ChapterFiles.getChapterFile("10003", null, chapter.getTitle(), false).exists());
    }

    /** The reader's intent as the app builds it: the splash's book, tapped, through the main screen. */
    private Intent readerIntent() throws Exception {
        Activity splash = driver.launch();
        driver.tap(splash, R.id.bookJumpRl);
        driver.open(driver.nextStarted());
        return driver.nextStarted();
    }

    private Activity open(Intent intent) throws Exception {
        // open() sets page and advances the clock one step so the first chapter is loaded and
        // drawn before the test looks.
        Activity reader = driver.open(intent);
        page = reader.findViewById(R.id.read_pv_page);
        driver.advance(1);
        return reader;
    }

    /**
     * Only book id, chapter id and title are set. The chapter id follows the backend's
     * "bookId_number" form, e.g. "10003_2" for the second chapter.
     */
    private static Book chapter(String id, String title) {
        Book chapter = new Book();
        chapter.setBookId("10003");
        chapter.setChapterId(id);
        chapter.setTitle(title);
        return chapter;
    }

    private PageLoader loader() {
        return page.getLoader();
    }

    private Dialog openSettings(Activity reader) {
        // A tap in the middle of the page shows the reader's menu, which holds the settings
        // button. The dialog that button opens is the latest one.
        tap(page.getWidth() / 2, page.getHeight() / 2);
        driver.tap(reader, R.id.read_tv_setting);
        return ShadowDialog.getLatestDialog();
    }

    /** The pages of the current chapter, from its first page on; the reader is left there. */
    private List<TxtPage> chapterPages() {
        int chapter = page.getCurChapterIndex();
        while (loader().getCurPage().position > 0) {
            page.pageUp();
        }
        List<TxtPage> pages = new ArrayList<>();
        do {
            pages.add(loader().getCurPage());
        } while (page.pageDown() && page.getCurChapterIndex() == chapter);
        return pages;
    }

    private void assertPosition(int chapter, int position) {
        // Idles first so pending work from the last input has run. Chapter and page are compared
        // as one list, so a failure shows both.
        driver.idle();
        assertEquals(Arrays.asList(chapter, position), Arrays.asList(page.getCurChapterIndex(), loader().getCurPage().position));
    }

    private void tap(int x, int y) {
        // Down and up share one down time and carry no movement, so the view sees them as one tap.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    private void swipe(int x0, int y0, int x1, int y1) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        // A midpoint move precedes the end point so the view sees a drag in steps rather than a
        // single jump.
        touch(down, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(down, MotionEvent.ACTION_MOVE, x1, y1);
        touch(down, MotionEvent.ACTION_UP, x1, y1);
        // One clock step lets the turn finish before the caller asserts.
        driver.advance(1);
    }

    private void touch(long down, int action, int x, int y) {
        // Created with meta state 0 and recycled after dispatch, since MotionEvent.obtain takes
        // the event from a shared pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
    }

    private Bitmap shot() {
        // Sized to the view's current size, so after a relayout the shot follows the new height.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap crop(Bitmap bitmap, int x, int y, int w, int h) {
        // Bitmap.createBitmap with a rectangle throws IllegalArgumentException when the rectangle
        // leaves the source, so bad crop bounds fail the test.
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** Pixels in rows top..bottom close to the text colour. */
    private static int darkPixels(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(TEXT)) < 40 && Math.abs(Color.blue(c) - Color.blue(TEXT)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }
}
