/*
 * Tests the book store tab of the main screen: the float widget and its gift popup, the delayed
 * new-user read gift and the reading mission it starts, the interest card, the swap-batch card
 * across a sign-in reload, and how containers bind templates the test builds from JSON. Each test
 * starts its own stub backend with the options it needs, and tearDown stops it. setUp re-arms the
 * one-shot new-user flags so every test sees a first launch. driver.advance moves the clock
 * forward in seconds: the mission check advances 5 and then 10 * 60 - 5, together the ten minutes
 * of 600 seconds. card builds a template, bind runs the list's onBind path, and swapBatch and
 * tapPage read what the views then show.
 */
package com.ll.fishreader.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.AppDriver;
import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.mission.MissionKeys;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.event.OnAdapterStateChangeEvent;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.modulation.protocol.TemplateFactory;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.support.ModularizedBannerPageAdapter;
import com.ll.fishreader.stub.StubBackend;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.PreferenceChoiceActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.dialog.NewUserReadGiftDialog;
import com.ll.fishreader.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The book store page: its activities (float widget, gift popup, read gift) and the interest card. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
    /**
     * The interest card's prompt; seeing it among the visible texts means the card is on screen.
     */
    private static final String INTEREST_CARD = "选几个感兴趣的标签，为你推荐更对胃口的书";

    private AppDriver driver;
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Once per process on a device; each test is a new process here.
        MainActivity.sNewUserGiftPending = true;
        // The field is private, so it is reached by reflection; set takes null as the target
        // because the field is static.
        Field popup = CloudActivityHelper.class.getDeclaredField("showNewUserGiftPopup");
        popup.setAccessible(true);
        popup.set(null, true);
    }

    @After
    public void tearDown() {
        driver.release();
        backend.stop();
    }

    @Test
    public void theFloatWidgetRoutesAndTheGiftPopupGoesThroughSignIn() throws Exception {
        backend = StubBackend.start(8765);
        Activity main = openMain();

        View widget = main.findViewById(R.id.fragment_book_store_float);
        assertEquals(View.VISIBLE, widget.getVisibility());
        widget.performClick();
        Intent detail = driver.nextStarted();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The widget's tap opens the detail page of book 10003, passed under the activity's book
        // id key.
        assertEquals("10003", detail.getStringExtra(BookDetailActivity.extraKeyBookId));

        // The gift popup lives in a fragment tagged ImageFloatWindow; its content needs sign-in,
        // which is unavailable here, so only a toast results.
        View popup = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("ImageFloatWindow").getView();
        popup.findViewById(R.id.widget_image_floatwindow_content).performClick();
        assertEquals(main.getString(R.string.login_unavailable), ShadowToast.getTextOfLatestToast());
        // The popup ran first and dropped the read gift for this launch.
        driver.advance(3 * 60);
        assertFalse(readGiftShown());
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void theReadGiftShowsAfterItsDelayAndOpensTheReaderWithTheMission() throws Exception {
        // The extra option given to start changes what the stub serves for this test.
        backend = StubBackend.start(8765, "new_user_read_gift");
        openMain();
        // the gift's delay counts in minutes
        driver.advance(30);
        // 30 seconds in, the gift has not shown; after 90 more, at 120 in total, it has.
        assertFalse(readGiftShown());

        driver.advance(90);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewUserReadGiftDialog);
        dialog.findViewById(R.id.new_user_read_gift_read).performClick();
        Intent reader = driver.nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("10001", ((CollBookBean) reader.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).getId());
        assertNotNull(reader.getSerializableExtra(MissionKeys.XRTSLB_INFO));
        // The read button writes isRead true into the stored gift JSON, which keeps the gift from
        // being offered again.
        assertTrue(PreferenceUtils.getInstance().getString("new_user_read_gift").contains("\"isRead\":true"));

        // the mission lasts the gift's ten minutes
        Activity read = driver.open(reader);
        driver.advance(5);
        driver.tap(read, R.id.layout_new_user_gift);
        Dialog missions = ShadowDialog.getLatestDialog();
        assertEquals("1.阅读10分钟", text(missions, R.id.dialog_gift_read_time));
        // After 5 seconds of a 600-second mission the countdown reads 9:55, hence the 9:5 prefix.
        assertTrue(text(missions, R.id.dialog_gift_time_progress).startsWith("9:5"));
        driver.advance(10 * 60 - 5);
        // 5 + (600 - 5) = 600 seconds completes the mission, and the progress text switches to the
        // completion string.
        assertEquals(read.getString(R.string.read_new_user_gift_complete), text(missions, R.id.dialog_gift_time_progress));
    }

    @Test
    public void aRouteToTheRunningStoreLetsTheReadGiftWaitForItsDelay() throws Exception {
        backend = StubBackend.start(8765, "new_user_read_gift");
        // A controller is kept so the route's intent can be handed to the running instance through
        // newIntent instead of opening a second main screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        driver.idle();

        UrlRouter.route(main.get(), "function@gotoBookStore", null);
        main.newIntent(driver.nextStarted());
        driver.idle();
        // The new intent must not show the gift early; it shows only after the full 120 seconds.
        assertFalse(readGiftShown());
        driver.advance(2 * 60);
        assertTrue(readGiftShown());
        assertTrue(driver.undelivered.isEmpty());
    }

    @Test
    public void aSignedInUserGetsNoGiftPopupSoTheReadGiftStillShows() throws Exception {
        backend = StubBackend.start(8765);
        // A signed-in user gets no popup fragment, so nothing drops the read gift and it shows
        // after 120 seconds.
        LoginHelper.setTestUser("u1", false);
        Activity main = openMain();

        assertEquals(null, ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("ImageFloatWindow"));
        driver.advance(2 * 60);
        assertTrue(readGiftShown());
    }

    @Test
    public void theInterestCardLeadsToTheTagsAndStaysAwayOnceTheyAreChosen() throws Exception {
        backend = StubBackend.start(8765);
        Activity main = openMain();
        assertTrue(AppDriver.visibleTexts(main).contains(INTEREST_CARD));

        driver.tap(main, R.id.container_card7121_action);
        Intent next = driver.nextStarted();
        assertEquals(PreferenceChoiceActivity.class.getName(), next.getComponent().getClassName());
        Activity choice = driver.open(next);
        RecyclerView tags = choice.findViewById(R.id.commend_rv);
        // Position 1 in the tag list is the tag whose category 21 the upload below must carry.
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        driver.tap(choice, R.id.btn_ok);

        // Requests are URL-decoded so the parameters can be matched as plain text.
        assertTrue(URLDecoder.decode(backend.requests().toString(), "UTF-8").contains("POST /Gender/category?category=21"));
        assertEquals(MainActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        // The already open main screen loses the card at once, not only after a new load.
        assertFalse(AppDriver.visibleTexts(main).contains(INTEREST_CARD));
        // The stub still sends the card; the filter keeps it off the store.
        assertFalse(AppDriver.visibleTexts(openMain()).contains(INTEREST_CARD));
    }

    @Test
    public void aSignInReloadStartsTheSwapBatchCardAnew() throws Exception {
        backend = StubBackend.start(8765, "recommend_float_widget");
        Activity main = openMain();
        // Before sign-in the card shows its first batch, and one swap moves on to the second.
        assertEquals(Arrays.asList("第九号观测站", "梨花落满庭"), swapBatch(main, false));
        assertEquals(Arrays.asList("雾港夜巡人", "落子无悔"), swapBatch(main, true));

        LoginHelper.setTestUser("u1", false);
        driver.idle();
        // The sign-in reload puts the card back on its first batch, as a fresh load does.
        assertEquals(Arrays.asList("第九号观测站", "梨花落满庭"), swapBatch(main, false));
        // Only moves past the first batch; what it shows is not checked.
        swapBatch(main, true);
        // The batch shown before the reload is not queued again.
        assertEquals(Arrays.asList("第九号观测站", "梨花落满庭"), swapBatch(main, true));
    }

    @Test
    public void cardsKeepToTheItemsOfTheirTemplate() throws Exception {
        backend = StubBackend.start(8765, "recommend_float_widget");
        Activity main = openMain();

        // With no min_capacity the card shows all its items, after a swap too.
        ContainerBase card7010 = bind(main, null, card(7010, "'card_attr':{'action_text':'换一批'}", 7100, 1, 3));
        card7010.getItemView().findViewById(R.id.container_card7010_action).performClick();
        assertEquals(3, ((ViewGroup) card7010.getItemView().findViewById(R.id.container_card7010_container)).getChildCount());

        // Templates made in code may hold no item list.
        for (int type : new int[] {7020, 7022}) {
            TemplateBase card = card(type, "", 7101, 1, 0);
            // A null item list must bind without throwing; the loop passes as long as bind
            // returns.
            card.setItems(null);
            bind(main, null, card);
        }
        // A reused 7023 card bound to too few items for a page shows none of the earlier ones.
        ContainerBase card7023 = bind(main, null, card(7023, "", 7101, 1, 8));
        // The container built for eight items is reused for seven, and the check is that none of
        // the eight old rows remain.
        bind(main, card7023, card(7023, "", 7101, 1, 7));
        assertEquals(0, ((ViewGroup) card7023.getItemView().findViewById(R.id.container_card7020_ll)).getChildCount());
        TemplateBase none = card(7023, "", 7101, 1, 0);
        none.setItems(null);
        // Rebinding the reused card to a null item list must not throw either.
        bind(main, card7023, none);
    }

    @Test
    public void aBannerShowsThePagesOfItsNewTemplate() throws Exception {
        backend = StubBackend.start(8765, "recommend_float_widget");
        Activity main = openMain();
        ViewGroup content = main.findViewById(android.R.id.content);
        // One banner item of type 2710 with id 1, marked visible so the container treats it as
        // shown.
        TemplateBase first = card(2711, "", 2710, 1, 1);
        first.setLocalIsVisibleToUser(true);

        // Rebound while hidden, it builds the new pages once it is shown.
        ContainerBase banner = ContainerFactory.buildAndInflate(main, first.getContainerId());
        content.addView(banner.getItemView());
        bind(main, banner, first);
        banner.onViewAttachedToWindow(first);
        // Rebound with item id 2 while hidden; the event posted next is the signal to build the
        // new page.
        bind(main, banner, card(2711, "", 2710, 2, 1));
        RxBus.getInstance().post(0, new OnAdapterStateChangeEvent(true));
        // Item 2's jump_url opens book 2, so reading back 2 shows the page was rebuilt from the
        // new template.
        assertEquals("2", tapPage(banner.getItemView().findViewById(R.id.container_card2711_viewpager)));

        // The page adapter drops the pages whose templates left its data.
        ViewPager pager = new ViewPager(main);
        content.addView(pager);
        // The same adapter is tried alone: data swapped from item 1 to item 2, then
        // notifyDataSetChanged must drop the page for item 1.
        ModularizedBannerPageAdapter adapter = new ModularizedBannerPageAdapter(main);
        adapter.setData(first.getItems());
        pager.setAdapter(adapter);
        driver.idle();
        adapter.setData(card(2711, "", 2710, 2, 1).getItems());
        adapter.notifyDataSetChanged();
        assertEquals("2", tapPage(pager));
    }

    @Test
    public void theGenderUploadIsSent() throws Exception {
        backend = StubBackend.start(8765);
        ModulationRepository.getInstance().uploadSexInfo("male", "m2");
        // Both arguments end up as query parameters of the recorded POST.
        assertTrue(backend.requests().toString().contains("POST /Gender/record?gender=male&m2=m2"));
    }

    /** The titles the store's swap-batch card shows, after a tap on its button if swap. */
    private List<String> swapBatch(Activity main, boolean swap) {
        RecyclerView list = main.findViewById(R.id.fragment_template_list_rv);
        // Cards 2711, 7050, 7121 and 7020 come first.
        list.scrollToPosition(4);
        driver.idle();
        // The row is only there after scrolling and idling, or findViewHolderForAdapterPosition
        // returns null.
        View card = list.findViewHolderForAdapterPosition(4).itemView;
        if (swap) {
            // The swap tap has no idle after it, so the rows are read just after the tap.
            card.findViewById(R.id.container_card7010_action).performClick();
        }
        List<String> titles = new ArrayList<>();
        ViewGroup rows = card.findViewById(R.id.container_card7010_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.widget_common_book_item_title)).getText().toString());
        }
        return titles;
    }

    /** A card of this type with count items whose ids count up from first; attr adds keys. */
    private static TemplateBase card(int type, String attr, int itemType, int first, int count) {
        StringBuilder items = new StringBuilder();
        // Ids run from first to first + count - 1; card(7010, "", 7100, 1, 2) makes items 1 and 2
        // titled b1 and b2, each jumping to its own book.
        for (int id = first; id < first + count; id++) {
            items.append(id > first ? "," : "").append("{'item_type':").append(itemType).append(",'id':'").append(id)
                    .append("','title':'b").append(id).append("','score':8,'jump_url':'function@gotoBookDetail?book_id=")
                    .append(id).append("'}");
        }
        // An empty attr adds nothing; otherwise it is spliced after card_type, and single quotes
        // become double quotes to form valid JSON.
        String json = "[{'card_type':" + type + (attr.isEmpty() ? "" : "," + attr) + ",'items':[" + items + "]}]";
        return TemplateFactory.parseCard(json.replace('\'', '"')).get(0);
    }

    /** Binds the template to the container, or to a new one for it, as the store's list does. */
    private ContainerBase bind(Activity main, ContainerBase container, TemplateBase template) {
        if (container == null) {
            // A new container is inflated for the template's container id, as the store list does
            // for a fresh row.
            container = ContainerFactory.buildAndInflate(main, template.getContainerId());
        }
        container.onBind(template, 0);
        driver.idle();
        return container;
    }

    /** Taps the banner's only page and returns the id of the book it opens. */
    private String tapPage(ViewPager pager) {
        // Idling first lets the pager lay out its page so getChildAt(0) exists.
        driver.idle();
        pager.getChildAt(0).performClick();
        return driver.nextStarted().getStringExtra(BookDetailActivity.extraKeyBookId);
    }

    private Activity openMain() throws Exception {
        return driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean readGiftShown() {
        // Any shown NewUserReadGiftDialog counts, whatever other dialogs are shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NewUserReadGiftDialog) {
                return true;
            }
        }
        return false;
    }
}
