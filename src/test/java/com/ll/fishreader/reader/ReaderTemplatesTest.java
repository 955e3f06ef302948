/*
 * Checks the content drawn at chapter ends, and the storytelling feature, on books reached the way
 * the app reaches them. The open helper records the reader's PageView in the shared page field.
 * Later helpers turn pages by dispatching touch events to that view, let page-turn animations
 * finish with endTurn, and take snapshots by drawing the view into bitmaps. Live template views
 * sit in the reader's template container, and tip returns the first visible one. Tests compare a
 * card's own drawing with the matching region of the page snapshot, and read stat events back from
 * ShadowLog. setUp turns off automatic book opening before the backend starts, and tearDown resets
 * LogUtil.DEBUG.
 */
package com.ll.fishreader.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.ChapterFiles;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.widget.page.Book;
import com.ll.fishreader.widget.page.PageConfig;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TemplateBookParser;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.templates.recommend.loader.RecommendTwoLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendActivityLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendChapterLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendOneLoader;
import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.AbstractTemplateView;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;
import com.ll.fishreader.widget.page.templates.view.RenderCallback;
import com.ll.fishreader.widget.page.templates.view.RenderConfig;
import com.ll.fishreader.widget.page.templates.view.RenderConfigCopy;
import com.ll.fishreader.widget.page.templates.view.RenderResult;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;
import com.ll.fishreader.widget.page.templates.view.TemplateViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's chapter-end templates and storytelling, on the splash's book (10003, two chapters). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTemplatesTest {
    private AppDriver driver;
    private StubBackend backend;
    /**
     * Set by open, or by hand in tests that build the activity themselves. Every touch, shot and
     * page-position helper uses it, so it must be set before any of them run.
     */
    private PageView page;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Turned off before anything launches, so readerIntent can take the reader's intent from
        // its own tap on the splash's book.
        PreferenceUtils.getInstance().putBoolean("channel_config_auto_open_book", false);
        backend = StubBackend.start(8765);
    }

    @After
    public void tearDown() {
        // Reset because tests that turn it on for stat logs would otherwise leave it on for the
        // next test.
        LogUtil.DEBUG = false;
        driver.release();
        backend.stop();
    }

    @Test
    public void theLastPageOfAChapterShowsTheTipAtItsRoomAndATapOnItOpensTheNextChapter() throws Exception {
        // stat events are logged in debug builds only
        LogUtil.DEBUG = true;
        Activity reader = open(readerIntent());
        // On this book, the first chapter's last page is a chapter-end recommend page whose
        // template item uses the tips loader.
        TxtPage last = lastPageOfChapter();

        assertEquals(TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND, last.type);
        assertTrue(((PageTemplateItem) last.pageAd.adTemplate).getLoader() instanceof TipsTemplateViewLoader);
        // The live tip lies over the page, and the page shows its snapshot in the same room.
        View tip = tip(reader);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(reader.getString(R.string.read_chapter_end_tip), ((TextView) tip).getText().toString());
        // The tip's margins in the container give its place on the page. The page snapshot cropped
        // at those margins must match the tip's own drawing pixel for pixel.
        ViewGroup.MarginLayoutParams room = (ViewGroup.MarginLayoutParams) tip.getLayoutParams();
        Bitmap drawn = Bitmap.createBitmap(tip.getWidth(), tip.getHeight(), Bitmap.Config.ARGB_8888);
        tip.draw(new Canvas(drawn));
        assertTrue(Bitmap.createBitmap(shot(), room.leftMargin, room.topMargin, tip.getWidth(), tip.getHeight()).sameAs(drawn));
        // logs cuts each message before its first underscore, so the show event is matched from
        // its name on, together with its attributes.
        assertTrue(logs("ReportUtils").contains("_readingrc_0_show {attr=TipsTemplateViewLoader, curpage_id=10003}"));

        // Tapping the tip's centre goes through the page view, which opens chapter 1 at its first
        // page and hides the tip.
        tap(room.leftMargin + tip.getWidth() / 2, room.topMargin + tip.getHeight() / 2);

        assertEquals(1, page.getCurChapterIndex());
        assertEquals(0, page.getLoader().getCurPage().position);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void theTipHidesOffItsPageIsMadeAnewAtNightAndGoesWithTheReader() throws Exception {
        // Built by hand to keep the controller for the later pause, stop and destroy. The page
        // field and first second of time are then set as open would set them.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, readerIntent()).setup();
        ReadActivity reader = controller.get();
        page = reader.findViewById(R.id.read_pv_page);
        driver.advance(1);
        lastPageOfChapter();
        View tip = tip(reader);

        // A tap on the left sixth turns back and hides the tip with its page. A tap on the right
        // sixth turns forward again, and the tip shows only after endTurn lets that turn finish.
        tap(page.getWidth() / 6, page.getHeight() / 2);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        tap(page.getWidth() * 5 / 6, page.getHeight() / 2);
        endTurn();
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Night mode builds a new tip view with the night background colour and detaches the old
        // one from the container.
        driver.tap(reader, R.id.read_tv_night_mode);
        View night = tip(reader);
        assertNotSame(tip, night);
        assertNull(tip.getParent());
        assertEquals(ContextCompat.getColor(reader, PageStyle.NIGHT.getBgColor()), ((ColorDrawable) night.getBackground()).getColor());

        // the reader's release lets each template's loader go
        List<View> released = new ArrayList<>();
        // Drawing a tips template whose release records its view registers one more loader.
        // Destroying the reader must empty the container and call this override exactly once.
        PageTemplateManager.getInstance().getTemplateView(new TipsTemplateViewLoader() {
            @Override
            public void release(@NonNull View view) {
                released.add(view);
            }
        }).drawAd(new Canvas(shot()), 20, 15, 15, page.getWidth());
        ViewGroup container = reader.findViewById(R.id.read_template_view_container);
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
        assertEquals(1, released.size());
    }

    @Test
    public void closingAReaderLeavesTheTipOfTheReaderOpenedOverIt() throws Exception {
        // Both readers use the singleton template managers. Destroying the first reader, which
        // lies underneath, must leave the second reader's tip in place.
        Intent intent = readerIntent();
        ActivityController<ReadActivity> first = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        Activity second = open(intent);
        lastPageOfChapter();

        first.pause().stop().destroy();
        assertNotNull(tip(second));
    }

    @Test
    public void theTipShowsOnlyWhenTheTurnToItsPageEnds() throws Exception {
        Activity reader = open(readerIntent());
        // Stops two pages before the end, so the dragged turn below lands on the last page, the
        // one with the tip.
        while (page.getLoader().getCurPage().position < page.getLoader().getCurPage().pageCount - 2) {
            tap(page.getWidth() * 5 / 6, page.getHeight() / 2);
        }
        endTurn();

        // pressed and dragged 60px, not let go: the page turned from still lies over the tip's
        touch(MotionEvent.ACTION_DOWN, page.getWidth() / 2);
        touch(MotionEvent.ACTION_MOVE, page.getWidth() / 2 - 60);
        endTurn();
        // With the finger still down the turn has not ended, so no template view is visible yet.
        assertNull(tip(reader));

        // Lifting the finger completes the turn, and once endTurn has run the tip is shown.
        touch(MotionEvent.ACTION_UP, page.getWidth() / 2 - 60);
        endTurn();
        View tip = tip(reader);
        assertNotNull(tip);

        // its page told shown again keeps the tip over it
        TemplateViewManager.getInstance().dispatchEvent(2);
        TemplateViewManager.getInstance().dispatchEvent(1);
        driver.idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void aSnapshotShowsNothingOfAnotherTemplateOfItsSize() throws Exception {
        open(readerIntent());
        // Two tips templates of the same size, one with its background removed. Each is drawn into
        // a fresh bitmap in the order clear, opaque, clear.
        PageTemplateItem clear = PageTemplateManager.getInstance().getTemplateView(new TipsTemplateViewLoader() {
            @Override
            public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
                View tip = super.createView(context, parent, holder);
                tip.setBackground(null);
                return tip;
            }
        });
        PageTemplateItem opaque = PageTemplateManager.getInstance().getTemplateView(new TipsTemplateViewLoader());
        Bitmap drawn = null;
        for (PageTemplateItem item : Arrays.asList(clear, opaque, clear)) {
            drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            item.drawAd(new Canvas(drawn), 20, 15, 15, page.getWidth());
            driver.idle();
        }

        // The sampled pixel stays fully transparent only if the last drawing of the clear template
        // carried nothing from the opaque one.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(17, 22));
    }

    @Test
    public void aDeferredTemplateThatMakesNoViewOrFailsToFinishItTellsItsCallback() throws Exception {
        List<String> heard = new ArrayList<>();
        RenderCallback callback = new RenderCallback() {
            @Override
            public void onRendered(RenderResult result) {
                heard.add("rendered");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }
        };
        // A minimal deferred template. createView returns whatever made holds, createConfig
        // returns null, and fail lets the test call finishCached with false.
        class Deferred extends AbstractTemplateView {
            private View made;

            @Override
            public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable RenderConfigCopy config) {
                return made;
            }

            @Override
            public RenderConfig createConfig() {
                return null;
            }

            @Override
            public void prepareContent() {
            }

            @Override
            public boolean isDeferred() {
                return true;
            }

            @Override
            public String getTemplateName() {
                return "deferred";
            }

            @Override
            public void reportExposure(@NonNull View view) {
            }

            void fail() {
                finishCached(false, made);
            }
        }
        Deferred deferred = new Deferred();
        TemplateViewContainer container = new TemplateViewContainer(RuntimeEnvironment.getApplication());

        // off the main thread, no view made
        Thread render = new Thread(() -> deferred.render(container, callback));
        render.start();
        render.join();
        driver.idle();
        // a view made, whose content then fails
        deferred.made = new View(RuntimeEnvironment.getApplication());
        deferred.render(container, callback);
        deferred.fail();

        // Each case must reach onFailed exactly once, and neither may reach onRendered.
        assertEquals(Arrays.asList("failed", "failed"), heard);
    }

    @Test
    public void aTipThatDoesNotFitBelowTheLastLineIsLeftOut() throws Exception {
        open(readerIntent());
        // Starts at a text height where the one-paragraph chapter fits with the tip, then shrinks
        // the height by one pixel until the parser drops the tip. The chapter must then remain a
        // single plain text page rather than gaining a page for the tip.
        int height = 400;
        List<TxtPage> pages = parse(height);
        assertNotNull(pages.get(0).pageAd);
        while (pages.get(0).pageAd != null) {
            pages = parse(--height);
        }

        assertEquals(1, pages.size());
        assertEquals(TxtPage.PageType.TYPE_TXT, pages.get(0).type);
    }

    @Test
    public void theTwoBookCardShowsTwoOtherBooksFromTheBackendAndOpensOne() throws Exception {
        Activity reader = open(readerIntent());
        // Drawing the card and reporting its exposure trigger the recommend request for book 10003
        // at chapter 0, and the card fills with the returned books.
        PageTemplateItem card = PageTemplateManager.getInstance().getTemplateView(new RecommendTwoLoader("10003", 0, 2));

        card.drawAd(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)), 20, 15, 15, page.getWidth());
        card.onExposed(null);
        driver.idle();

        assertTrue(backend.requests().contains("GET /Reader/recommend?book_id=10003&chapter_index=0"));
        ViewGroup books = reader.findViewById(R.id.recommend_books_ll);
        assertEquals(2, books.getChildCount());
        List<String> texts = AppDriver.visibleTexts(reader);
        assertTrue(texts.toString(), texts.contains("读过《第九号观测站》的人还在读"));
        TextView first = books.getChildAt(0).findViewById(R.id.recommend_name_tv);
        // The first listed book must have a title, and that title must not be the current book's.
        assertFalse(first.getText().toString().isEmpty() || first.getText().toString().equals("第九号观测站"));
        books.getChildAt(0).performClick();
        driver.idle();
        Intent opened = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getText().toString(), ((CollBookBean) opened.getParcelableExtra("extra_coll_book")).getTitle());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void eachTemplateChapterEndsWithItsCardDrawnLiveAndOpeningWhatItShows() throws Exception {
        LogUtil.DEBUG = true;
        // 10002: its first chapter teases the next (3), its second shows one book (1)
        Activity reader = open(routeIntent("10002"));
        View card = cardAtChapterEnd(reader, RecommendChapterLoader.CHAPTER_TEMPLATE_NAME, "10002");
        // Besides the loader name, the chapter template's show event carries the chapter pair, the
        // source and the type.
        assertTrue(logs("ReportUtils").contains("_readingrc_0_show {curpage_id=10002, chapter2=1, chapter1=0, rc_source=1, attr=10002, type=3}"));
        // Tapping the chapter teaser turns the reader to chapter 1, whose end carries the one-book
        // card.
        tapOn(card, card.findViewById(R.id.recommend_cl));
        assertEquals(1, page.getCurChapterIndex());

        card = cardAtChapterEnd(reader, RecommendOneLoader.ONE_TEMPLATE_NAME, "10002");
        tapOn(card, card.findViewById(R.id.recommend_cl));
        assertEquals(text(card, R.id.recommend_name_tv), bookOf(driver.nextStarted()).getTitle());

        // 10005: its first chapter shows two books (2), its second an image (4); each opens a book
        reader = open(routeIntent("10005"));
        card = cardAtChapterEnd(reader, RecommendTwoLoader.TWO_TEMPLATE_NAME, "10005");
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.recommend_books_ll)).getChildCount());
        String first = text(((ViewGroup) card.findViewById(R.id.recommend_books_ll)).getChildAt(0), R.id.recommend_name_tv);
        View second = ((ViewGroup) card.findViewById(R.id.recommend_books_ll)).getChildAt(1);
        tapOn(card, second);
        assertEquals(text(second, R.id.recommend_name_tv), bookOf(driver.nextStarted()).getTitle());

        // Turns from the last page of chapter 0 into chapter 1 before looking for that chapter's
        // end.
        tap(page.getWidth() * 5 / 6, page.getHeight() / 2);
        card = cardAtChapterEnd(reader, RecommendActivityLoader.ACTIVITY_TEMPLATE_NAME, "10005");
        tapOn(card, card.findViewById(R.id.recommend_image));
        // the image is of the book the stub recommends first
        assertEquals(first, bookOf(driver.nextStarted()).getTitle());
        assertEquals(0, driver.undelivered.size());
    }

    @Test
    public void storytellingIsForVipAndReadsTheBookAloudMovingTheReaderOn() throws Exception {
        Activity reader = open(readerIntent());

        // Without a user whose second flag is true, storytelling shows the pay-unavailable toast
        // and creates no speech engine.
        driver.tap(reader, R.id.read_tv_storytelling);
        assertEquals(reader.getString(R.string.pay_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        LoginHelper.setTestUser("u1", true);
        // Both chapters' cached texts are read before chapter 1's file is deleted, so the expected
        // speech is known up front.
        String[] texts = {read(0), read(1)};
        // the next chapter's text is fetched again, as the reader fetches it
        assertTrue(ChapterFiles.getChapterFile("10003", null, page.getChapterTitle(1), false).delete());
        driver.tap(reader, R.id.read_tv_storytelling);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS through the init listener starts the reading. The test expects it to
        // speak both chapters in order, move the page to chapter 1, fetch that chapter again and
        // shut the engine down.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        driver.idle();

        assertEquals(Arrays.asList(texts), speech.getSpokenTextList());
        assertEquals(1, page.getCurChapterIndex());
        // Two fetches of the second chapter's content: one from the reader's first load, and one
        // after its cache file was deleted.
        assertEquals(2, Collections.frequency(backend.requests(), "GET /Book/content?book_id=10003&chapter_id=10003_2"));
        assertTrue(speech.isShutdown());
        assertEquals(0, driver.undelivered.size());
    }

    /**
     * Turns to the chapter's last page: it ends with the loader's card, whose title from the
     * backend is drawn in the page where the live view lies, and the card reports its exposure.
     * Returns the live view.
     */
    private View cardAtChapterEnd(Activity reader, String loader, String bookId) {
        TxtPage last = lastPageOfChapter();
        assertEquals(TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND, last.type);
        assertEquals(loader, ((PageTemplateItem) last.pageAd.adTemplate).getLoader().getName());
        View card = tip(reader);
        TextView title = card.findViewById(R.id.recommend_title_tv);
        assertFalse(title.getText().toString().isEmpty());
        Bitmap drawn = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(drawn));
        // at gives the title's place both on the page and inside the card. The page snapshot
        // cropped at the first pair must equal the card's own drawing cropped at the second.
        int[] at = at(card, title);
        assertTrue(Bitmap.createBitmap(shot(), at[0], at[1], title.getWidth(), title.getHeight())
                .sameAs(Bitmap.createBitmap(drawn, at[2], at[3], title.getWidth(), title.getHeight())));
        assertTrue(logs("ReportUtils").contains("_readingrc_0_show {attr=" + loader + ", curpage_id=" + bookId + "}"));
        return card;
    }

    /** Taps the page over a view inside the live card. */
    private void tapOn(View card, View target) {
        int[] at = at(card, target);
        tap(at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2);
    }

    /** Where a view inside the live card lies: on the page (x, y), then in the card (x, y). */
    private static int[] at(View card, View target) {
        int x = 0;
        int y = 0;
        // Sums left and top offsets up the parent chain until reaching the card, so target must be
        // the card or lie inside it (the card itself gives 0, 0). The card's margins then place
        // the result on the page.
        for (View v = target; v != card; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        ViewGroup.MarginLayoutParams room = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        return new int[]{room.leftMargin + x, room.topMargin + y, x, y};
    }

    /** The book a reader opens with, as the card or the route it follows starts it. */
    private CollBookBean bookOf(Intent intent) {
        // A card may first start another activity. When the intent is not the reader's, idling
        // lets that activity start the reader, and the reader's intent is taken instead.
        if (!ReadActivity.class.getName().equals(intent.getComponent().getClassName())) {
            driver.idle();
            intent = driver.nextStarted();
        }
        return intent.getParcelableExtra("extra_coll_book");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The reader's intent as a card's route opens a book. */
    private Intent routeIntent(String bookId) {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "function@gotoReadBook?book_id=" + bookId, null);
        driver.idle();
        return driver.nextStarted();
    }

    private TxtPage lastPageOfChapter() {
        // Taps the right sixth until the current page is its chapter's last, then lets the final
        // turn finish.
        while (page.getLoader().getCurPage().position < page.getLoader().getCurPage().pageCount - 1) {
            tap(page.getWidth() * 5 / 6, page.getHeight() / 2);
        }
        endTurn();
        return page.getLoader().getCurPage();
    }

    private static View tip(Activity reader) {
        ViewGroup container = reader.findViewById(R.id.read_template_view_container);
        // Returns the first visible child, or null when none is. Hidden tips stay in the container
        // as INVISIBLE and are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /** A one-paragraph chapter laid out on a page of the given text height. */
    private static List<TxtPage> parse(int height) {
        Book chapter = new Book();
        chapter.setBookId("10003");
        chapter.setTitle("第一章");
        chapter.setChapterId("10003_1");
        // Width stays 300 while only the text height varies, so with one title and one paragraph,
        // height alone decides whether the tip fits.
        TemplateBookParser parser = new TemplateBookParser(300, height, new PageConfig(300, height), null);
        return parser.parse(chapter, new BufferedReader(new StringReader("第一章\n  第四百一十二天，周岩照例校准天线。\n")), false);
    }

    private String read(int chapter) throws Exception {
        File file = ChapterFiles.getChapterFile("10003", null, page.getChapterTitle(chapter), false);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Drops everything before the first underscore, so expected strings start at the event
            // name. A message with no underscore would make substring throw.
            messages.add(item.msg.substring(item.msg.indexOf('_')));
        }
        return messages;
    }

    /** The reader's intent as the app builds it: the splash's book, tapped, through the main screen. */
    private Intent readerIntent() throws Exception {
        // Launches the splash, taps its book, and opens the main screen that the tap starts. It
        // returns, unopened, the reader intent the main screen starts in turn.
        Activity splash = driver.launch();
        driver.tap(splash, R.id.bookJumpRl);
        driver.open(driver.nextStarted());
        return driver.nextStarted();
    }

    private Activity open(Intent intent) throws Exception {
        Activity reader = driver.open(intent);
        page = reader.findViewById(R.id.read_pv_page);
        // One second of driver time lets the first chapter load and lay out before tests read its
        // pages.
        driver.advance(1);
        return reader;
    }

    private void tap(int x, int y) {
        // DOWN and UP share one down time, so the page view sees a single tap at (x, y). Idling
        // then lets the resulting turn or click run.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        driver.idle();
    }

    /** Lets a page turn run: time passes and the page view draws its frames, as a device would. */
    private void endTurn() {
        driver.advance(1);
        // Two draws push the turn animation through its frames before idling.
        shot();
        shot();
        driver.idle();
    }

    private void touch(int action, int x) {
        // Every event uses down time 0, so a DOWN, MOVE, UP sequence forms one gesture. y is
        // always the page's vertical middle.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, page.getHeight() / 2f, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
        driver.idle();
    }

    private Bitmap shot() {
        // A full-size ARGB copy of what the page view draws now. endTurn also calls it just to run
        // frames.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }
}
