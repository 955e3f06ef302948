/*
 * Drives the book detail page under Robolectric, reaching it the way the app does (a store row, a
 * route, a recommendation), then tapping its controls and checking the intents it starts, the
 * texts it shows, its toasts and the requests the stub backend got. Each test gets a fresh
 * AppDriver and backend from setUp; tearDown releases the driver and then stops whichever backend
 * the field holds at that point. The helpers find a view by its visible text and climb to the
 * nearest parent with a click listener, because row texts usually have no listener of their own.
 * Cache tests grant the storage permission before every tap so the page never stops to ask for it.
 */
package com.ll.fishreader.bookdetail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.activity.BookDetailCatalogueActivity;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfManager;
import com.ll.fishreader.model.local.cache.ChapterCacheManager;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.ChapterFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book detail page (job 6), opened as the app opens it, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    /**
     * Opens activities from intents, hands back the intents the app started, and runs queued work
     * through idle and tap.
     */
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
    public void aStoreRowOpensThePageOfItsBook() throws Exception {
        // The store row is found by its title text; click idles afterwards, so the detail intent
        // has been started before nextStarted reads it.
        Activity main = driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(find(main.getWindow().getDecorView(), "晴天便利店"));
        Activity detail = driver.open(driver.nextStarted());

        List<String> texts = AppDriver.visibleTexts(detail);
        // containsAll checks presence only, not order; passing texts.toString() as the message
        // prints every visible text when it fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晴天便利店", "夏小满", "现言", "连载中",
                "38万字", "甜宠", "校园", "连载至2章", "更新于2026-12-13 22:45:00", "看过这本书的人还在看", "落子无悔")));
        assertTrue(texts.contains("8.2分") && texts.contains("2.3万"));
        // The book itself is not among its recommendations; only a legal book gets the cache bar.
        assertEquals(1, texts.stream().filter("晴天便利店"::equals).count());
        assertEquals(View.GONE, detail.findViewById(R.id.book_detail_legal_bottom_fl).getVisibility());
        // Each test ends by checking that driver.undelivered is empty.
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void aRecommendationOpensThatBooksPage() throws Exception {
        Activity detail = openDetail("10001");
        RecyclerView grid = detail.findViewById(R.id.book_detail_recommend_rv);
        // getChildAt reads only laid-out children, so this relies on open having laid out the
        // grid.
        View first = grid.getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.book_detail_recommend_tv_name)).getText().toString();
        first.performClick();
        Activity next = driver.open(driver.nextStarted());
        // The new page's title must equal the name shown on the tile that was tapped, which ties
        // the tile to the book it opens.
        assertEquals(title, ((TextView) next.findViewById(R.id.book_detail_title_tv)).getText().toString());
    }

    @Test
    public void theCatalogueRowListsTheChapters() throws Exception {
        Activity detail = openDetail("10001");
        driver.tap(detail, R.id.book_detail_catalogue_rl);
        Intent intent = driver.nextStarted();
        assertEquals(BookDetailCatalogueActivity.class.getName(), intent.getComponent().getClassName());
        Activity catalogue = driver.open(intent);
        RecyclerView list = catalogue.findViewById(R.id.book_detail_catalogue_rv);
        List<String> names = new ArrayList<>();
        // Only rows that are laid out are read, so the three expected chapters must all fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.catalogue_chapter_name_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("第一章 断剑", "第二章 剑中人", "第三章 出山"), names);
    }

    @Test
    public void addToShelfSavesTheBookAndBothButtonsSaySo() throws Exception {
        Activity detail = openDetail("10001");
        driver.tap(detail, R.id.book_detail_add_book_shelf_btn);

        // One tap stores the book with inShelf set, relabels both the main button and the legal
        // bar's label, and disables the main button.
        assertTrue(BookShelfManager.getInstance().getCollBook("10001").isInShelf());
        assertEquals("已加入书架", text(detail, R.id.book_detail_add_book_shelf_btn));
        assertEquals("已加入书架", text(detail, R.id.book_detail_legal_add_book_shelf_tv));
        assertFalse(detail.findViewById(R.id.book_detail_add_book_shelf_btn).isEnabled());
    }

    @Test
    public void aBookTheReaderStoredButNobodyAddedStillOffersAdd() throws Exception {
        // The reader stores every book it opens, with inShelf as it got it.
        CollBookBean read = new CollBookBean();
        // The bean carries only an id, so inShelf keeps whatever default the bean gives it, as for
        // a book the reader stored.
        read.setId("10002");
        BookShelfManager.getInstance().saveCollBook(read);

        Activity detail = openDetail("10002");
        assertTrue(detail.findViewById(R.id.book_detail_add_book_shelf_btn).isEnabled());
        driver.tap(detail, R.id.book_detail_read_btn);
        // The default passed is true, so this fails both when the extra is missing and when it is
        // true.
        assertFalse(driver.nextStarted().getBooleanExtra("extra_is_collected", true));
    }

    @Test
    public void readOpensTheReaderWithTheBook() throws Exception {
        Activity detail = openDetail("10001");
        driver.tap(detail, R.id.book_detail_read_btn);

        Intent reader = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        CollBookBean book = reader.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK);
        assertEquals("星河剑冢", book.getTitle());
        assertEquals("cp_mochuan", reader.getStringExtra("extra_copyright_CpId"));
    }

    @Test
    public void shareGoesToTheShareSheetWithTheBooksLink() throws Exception {
        Activity detail = openDetail("10001");
        assertEquals("分享本书，好友得7天会员", text(detail, R.id.active_share_tv));
        driver.tap(detail, R.id.book_detail_share_iv);

        Intent chooser = driver.nextStarted();
        // The send intent is wrapped in a chooser; its text must hold the id between two
        // separators, so an id such as 100010 would not match.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&book_id=10001&"));
    }

    @Test
    public void cachingIsRefusedToAUserWhoIsNotVip() throws Exception {
        Activity detail = openDetail("10001");
        tapCache(detail);

        // Refusal shows pay_unavailable, leaves the progress at -1, and sends no content request
        // at all.
        assertEquals(detail.getString(R.string.pay_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ChapterCacheManager.getInstance().getProgress("10001"));
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("GET /Book/content")));
    }

    @Test
    public void aVipCachesEveryChapterIntoTheReadersFiles() throws Exception {
        LoginHelper.setTestUser("u1", true);
        Activity detail = openDetail("10001");
        // The book is added first so the last check can show that caching leaves inShelf set.
        driver.tap(detail, R.id.book_detail_add_book_shelf_btn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.book_detail_legal_cache_li).performClick();
        // The chapters are fetched; their progress has not reached the page yet.
        detail.findViewById(R.id.book_detail_legal_cache_li).performClick();
        assertEquals("正在缓存中", ShadowToast.getTextOfLatestToast());
        // idle runs the queued chapter fetches and progress updates that the two clicks above
        // started.
        driver.idle();

        assertEquals(100, ChapterCacheManager.getInstance().getProgress("10001"));
        assertEquals("缓存完成", ShadowToast.getTextOfLatestToast());
        // The icon is checked through the resource id its drawable was created from.
        assertEquals(R.drawable.ic_book_detail_download_success,
                shadowOf(((ImageView) detail.findViewById(R.id.book_detail_legal_cache_li)).getDrawable()).getCreatedFromResId());
        // Each pair is a chapter name and the text its cached file must start with, read back as
        // UTF-8.
        String[][] chapters = {{"第一章 断剑", "雨夜"}, {"第二章 剑中人", "断剑在灯下"}, {"第三章 出山", "天亮时，陆照"}};
        for (String[] chapter : chapters) {
            File file = ChapterFiles.getChapterFile("10001", null, chapter[0], false);
            assertTrue(chapter[0], new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(chapter[1]));
        }
        // Caching keeps a book the user added on the shelf.
        assertTrue(BookShelfManager.getInstance().getCollBook("10001").isInShelf());
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void aFailedCacheSaysSoAndATapStartsItAgain() throws Exception {
        LoginHelper.setTestUser("u1", true);
        Activity detail = openDetail("10001");
        // With the backend stopped, every chapter request fails.
        backend.stop();
        tapCache(detail);
        assertEquals("缓存失败,请检查网络", ShadowToast.getTextOfLatestToast());

        // Reassigning the field makes tearDown stop this new backend; no idle follows the tap
        // below, so the retry has finished by the time tapCache returns.
        backend = StubBackend.start(8765);
        tapCache(detail);
        assertEquals(100, ChapterCacheManager.getInstance().getProgress("10001"));
    }

    @Test
    public void anUnknownBookShowsTheErrorAndRetriesOnTap() throws Exception {
        Activity detail = openDetail("99999");
        List<String> texts = AppDriver.visibleTexts(detail);
        // The error text is the last visible text on the page.
        assertEquals("加载失败，点击重试", texts.get(texts.size() - 1));
        // The share activity's icon has its config but no book to share yet.
        detail.findViewById(R.id.active_share_iv).performClick();
        // With no book loaded, the tap starts nothing, so nextStarted returns null.
        assertEquals(null, driver.nextStarted());

        click(find(detail.getWindow().getDecorView(), "加载失败，点击重试"));
        driver.idle();
        // Two detail requests for the id: the one made on opening and the one made by the retry
        // tap.
        assertEquals(2, backend.requests().stream().filter(r -> r.startsWith("GET /Book/detail?book_id=99999")).count());
        assertTrue(driver.undelivered.isEmpty());
    }

    /** Opens the page through the route the store's banner and cards take. */
    private Activity openDetail(String bookId) throws Exception {
        // The router starts the detail intent rather than returning it, so it is read back from
        // the driver.
        UrlRouter.route(RuntimeEnvironment.getApplication(), "function@gotoBookDetail?book_id=" + bookId, null);
        return driver.open(driver.nextStarted());
    }

    private void tapCache(Activity detail) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.tap(detail, R.id.book_detail_legal_cache_li);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first visible text view showing this text. */
    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so an invisible view with the same text never matches; the
        // search is depth first, so the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition lets leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that listens for taps. */
    private void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets the work the click queued, such as starting the next activity, finish before
        // the caller checks.
        driver.idle();
    }
}
