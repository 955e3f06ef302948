/*
 * Follows the store's entry cards into the list screens they open (categories and a sub-category,
 * the finished-books more list, the rank tabs and search), checking the request each screen sends,
 * the rows it shows, paging, and the detail page a row opens. setUp opens the main screen against
 * the stub started with the recommend_float_widget option. next checks the started intent's class
 * before opening it; row scrolls a list so the row is bound before it is read; requested matches
 * only when a single URL-decoded request holds every given part, in any order.
 */
package com.ll.fishreader.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.booksearch.activity.SearchActivity;
import com.ll.fishreader.bookstore.activity.CategorySubActivity;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.CategoryActivity;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.RankActivity;
import com.ll.fishreader.ui.activity.SerialOrEndActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list screens the store opens: category, "more" by source, rank and search. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private AppDriver driver;
    private StubBackend backend;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        backend = StubBackend.start(8765, "recommend_float_widget");
        main = driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
        // Asserting after release and stop checks every test for leftover undelivered items
        // without repeating the line in each.
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void categoryToSubCategoryWithASortAFilterAndLoadMore() throws Exception {
        driver.tap(main, R.id.container_card7050_item2);
        Activity categories = next(CategoryActivity.class);
        assertTrue(AppDriver.visibleTexts(categories).containsAll(Arrays.asList("玄幻", "历史", "古言", "现言")));
        // The sixth row of the category list opens the sub-category screen.
        row(categories, R.id.category_list, 5).performClick();

        Activity sub = next(CategorySubActivity.class);
        List<String> texts = AppDriver.visibleTexts(sub);
        assertTrue(texts.containsAll(Arrays.asList("现言", "全部", "都市情缘", "豪门世家", "晴天便利店", "落子无悔", "2.3万人气值")));
        // The whole first page fits on the screen, so its last row asks for the next page.
        assertTrue(requested("type=hot", "major=12", "start=20"));

        driver.tap(sub, R.id.category_sub_newest_tv);
        // A new sort restarts paging from start=0.
        assertTrue(requested("type=new&major=12&start=0"));
        assertTrue(AppDriver.visibleTexts(sub).contains("12-13 22:45:00"));

        driver.tap(sub, R.id.category_sub_screen_tv);
        row(sub, R.id.category_sub_status_rv, 2).performClick();
        driver.idle();
        // The status choice adds status=1 while keeping type and major; the list is refetched and
        // the serial book drops out.
        assertTrue(requested("type=new&major=12&status=1&start=0"));
        texts = AppDriver.visibleTexts(sub);
        assertTrue(texts.contains("落子无悔"));
        assertFalse(texts.contains("晴天便利店"));

        row(sub, R.id.category_sub_book_list_rv, 0).performClick();
        assertEquals("10008", next(BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.extraKeyBookId));

        row(sub, R.id.sub_category_rv, 1).performClick();
        driver.idle();
        // The minor category joins the same request without losing the sort or status chosen
        // before.
        assertTrue(requested("type=new&major=12&minor=都市情缘&status=1&start=0"));
        assertFalse(AppDriver.visibleTexts(sub).contains("落子无悔"));
    }

    @Test
    public void theMoreListBySourceShowsThatPackagesBooks() throws Exception {
        driver.tap(main, R.id.container_card7050_item3);
        Activity finished = next(SerialOrEndActivity.class);
        // The more action on the finished card opens the full list for that card's source.
        driver.tap(finished, R.id.container_card7030_action);

        Activity more = next(DisplayMoreListActivity.class);
        assertTrue(requested("GET /List/getBooks?mid=yyzs_book_finished_male"));
        List<String> texts = AppDriver.visibleTexts(more);
        assertTrue(texts.containsAll(Arrays.asList("完本经典", "第九号观测站", "雾港夜巡人")));
        // Exactly two rows: the list holds only that source's books.
        assertEquals(2, ((RecyclerView) more.findViewById(R.id.display_more_list)).getAdapter().getItemCount());
    }

    @Test
    public void theRankListsRankByTheirTabAndLoadMore() throws Exception {
        driver.tap(main, R.id.container_card7050_item1);
        Activity rank = next(RankActivity.class);
        // A rank page asks for five rows at a time.
        assertTrue(requested("type=hotsearch", "start=0", "limit=5"));
        assertTrue(AppDriver.visibleTexts(rank).containsAll(Arrays.asList("第九号观测站", "9.1分")));

        driver.tap(rank, R.id.rank_tab_popular);
        assertTrue(AppDriver.visibleTexts(rank).containsAll(Arrays.asList("星河剑冢", "5.2万人气值", "云上月灯")));
        RecyclerView list = rank.findViewById(R.id.rank_list);
        row(rank, R.id.rank_list, 4);
        // Scrolling to row 4, the last of the first five, asks for the page at start=5; five rows
        // plus three gives the 8 counted below.
        assertTrue(requested("type=popular", "start=5"));
        assertEquals(8, list.getAdapter().getItemCount());
        row(rank, R.id.rank_list, 7);
        // The short page was the last one.
        assertFalse(requested("type=popular", "start=10"));
        row(rank, R.id.rank_list, 7).performClick();
        assertEquals("10008", next(BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.extraKeyBookId));

        // Only the top three rows carry rank icons, rows reused from another tab too.
        driver.tap(rank, R.id.rank_tab_soaring);
        for (int i = 3; i < 8; i++) {
            TextView title = row(rank, R.id.rank_list, i).findViewById(R.id.widget_common_book_item_title);
            // All four compound drawables (left, top, right, bottom) must be null on rows 3 to 7,
            // even on rows that were bound earlier.
            assertEquals("row " + i, Arrays.asList(null, null, null, null), Arrays.asList(title.getCompoundDrawables()));
        }
    }

    @Test
    public void searchFindsByTitleAndSaysWhenNothingMatches() throws Exception {
        driver.tap(main, R.id.widget_search_view_display);
        Activity search = next(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);

        input.setText(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Blank input sends no search request.
        assertFalse(requested("/Book/search"));

        input.setText("雾港");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.idle();
        // The decoded request carries the keyword as typed and the first page of 20.
        assertTrue(requested("GET /Book/search?keyword=雾港&start=0&limit=20"));
        List<String> texts = AppDriver.visibleTexts(search);
        assertTrue(texts.contains("雾港夜巡人"));
        assertFalse(texts.contains(search.getString(R.string.search_empty)));
        row(search, R.id.search_list, 0).performClick();
        assertEquals("10002", next(BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.extraKeyBookId));

        input.setText("无此书");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.idle();
        texts = AppDriver.visibleTexts(search);
        // A keyword with no match shows the empty message and clears the earlier results.
        assertTrue(texts.contains(search.getString(R.string.search_empty)));
        assertFalse(texts.contains("雾港夜巡人"));
    }

    /** Opens the screen the app asked for, which must be of this class. */
    private Activity next(Class<? extends Activity> cls) throws Exception {
        Intent intent = driver.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Checks the class before opening, so a wrong screen fails here with both names shown.
        return driver.open(intent);
    }

    /** Scrolls a list to a row, lets it bind, and returns the row's view. */
    private android.view.View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        driver.idle();
        // Scrolling and idling make the row bound; without them findViewHolderForAdapterPosition
        // returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether one request the backend received holds every part (decoded). */
    private boolean requested(String... parts) throws Exception {
        for (String request : backend.requests()) {
            // Requests are URL-decoded so parts with spaces or Chinese text can be matched as
            // written.
            String decoded = URLDecoder.decode(request, "UTF-8");
            boolean all = true;
            for (String part : parts) {
                // All parts must be found in one request; matches spread across different requests
                // do not count.
                all &= decoded.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
