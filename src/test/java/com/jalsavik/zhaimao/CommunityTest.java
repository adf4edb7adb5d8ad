/*
 * Exercises the community tab of MainActivity2 and the screens it opens: CommunitySearchActivity,
 * CommunityInfoActivity and HouseResouseListActivity, under Robolectric against the shared local
 * server. Tests click views and poll with ServerSupport.waitFor until the grid, a list or the
 * server's last recorded parameters match. Results from child screens are handed back by hand with
 * receiveResult. Many helpers walk view trees by child index (picker wheels, confirm button, tag
 * cloud, banner pager, pull-list footer), so they depend on those layouts' child order. Favourite
 * checks and seeding lock on the server object, which some tests change through a temporary
 * HttpServer context or directly.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsavik.android.grid.StaggeredGridView;
import com.jalsavik.zhaimao.activity.CommunityInfoActivity;
import com.jalsavik.zhaimao.activity.CommunitySearchActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.activity.HouseResouseListActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.adapter.MyAdapter;
import com.jalsavik.zhaimao.model.ExpertListBean;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.Model;

/** The community tab: the grid, the search, a community's page and its houses. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Path of the community list request whose last parameters most tests check.
     */
    private static final String LIST = "/mobile/community/list";
    private LocalServer server;
    /**
     * Id of the signed-in user, used to read that user's favourites from the server.
     */
    private String user;
    /**
     * Set by openTab; grid, cards, names, footer and openSearch read it, so openTab must run
     * first.
     */
    private MainActivity2 main;

    @Before
    public void setUp() {
        server = ServerSupport.server();
        user = ServerSupport.signIn();
    }

    // ---- CommunityFragment ----

    @Test
    public void tabShowsCommunitiesWithBannerAndSwitchesToNewHouses() {
        // The default wait is for five cards, the communities of the default city.
        openTab();
        assertEquals(Arrays.asList("望京花园", "望京新城", "南湖东园", "花家地小区", "华清嘉园"), names());
        // Position 1 is the tab's own header, after the pull list's header at 0; its texts and
        // banner arrive later.
        View header = grid().getAdapter().getView(1, null, grid());
        ServerSupport.waitFor(() -> !text(header, R.id.text_title).isEmpty());
        assertEquals("北京热门小区", text(header, R.id.text_title));
        assertEquals("望京、中关村热门小区推荐", text(header, R.id.text_info));
        assertEquals(3, pages(header.findViewById(R.id.convenientBanner)));
        // The banner's page info is requested with type 3 on this tab; after the switch to new
        // houses the list itself is asked for type 2.
        assertEquals("3", server.lastParams("/mobile/pageInfo").get("type"));

        main.findViewById(R.id.text_newhouse).performClick();
        ServerSupport.waitFor(() -> names().size() == 3);
        assertEquals(Arrays.asList("望京·云锦府", "朝阳·春晓苑", "海淀·学府新城"), names());
        assertEquals("2", server.lastParams(LIST).get("type"));
        ServerSupport.waitFor(() -> "找新房".equals(text(grid().getAdapter().getView(1, null, grid()), R.id.text_title)));
    }

    @Test
    public void gridPagesByTwentyAndRefreshes() {
        // The 25 communities are in city 99. Choosing that city makes the first page full: 20 of
        // 25.
        seedManyCommunities();
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setCityId("99");
        openTab(20);
        View more = footer();
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        // Advances the main looper's clock by a second so that delayed posts from the click run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ServerSupport.waitFor(() -> names().size() == 25);
        assertEquals("2", server.lastParams(LIST).get("currentPage"));
        // The second request brings the remaining 5 (20 + 5 = 25), after which the load-more
        // footer is hidden.
        assertEquals(View.GONE, more.getVisibility());

        // A pull refresh reloads from page 1, so the grid drops back to 20 cards.
        pull(grid());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ServerSupport.waitFor(() -> names().size() == 20);
        assertEquals("1", server.lastParams(LIST).get("currentPage"));
    }

    @Test
    public void cardHeartTogglesTheCommunityFavourite() {
        openTab();
        View heart = cards().get(0).findViewById(R.id.favorite);
        heart.performClick();
        // Both toast texts end in a space, and the equality check needs it.
        ServerSupport.waitFor(() -> "已收藏 ".equals(ShadowToast.getTextOfLatestToast()));
        // Type "3" is the favourite type these tests look for with a community id.
        assertTrue(hasFavourite("3", "1"));
        // The heart's background is checked by the drawable resource it was built from.
        assertEquals(R.drawable.favorite, shadowOf(heart.getBackground()).getCreatedFromResId());

        heart.performClick();
        ServerSupport.waitFor(() -> "收藏取消 ".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!hasFavourite("3", "1"));
    }

    @Test
    public void cardOpensCommunityWhoseFavouriteMarksTheCard() {
        openTab();
        // Card 1 is community 2.
        cards().get(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));

        CommunityInfoActivity info = Robolectric.buildActivity(CommunityInfoActivity.class, open).setup().get();
        ServerSupport.waitFor(() -> "望京新城".equals(text(info, R.id.titlebar_title)));
        info.findViewById(R.id.favorite).performClick();
        // Favouriting on the community page sets result code 100, which is then handed back to the
        // home screen.
        ServerSupport.waitFor(() -> shadowOf(info).getResultCode() == 100);
        assertTrue(hasFavourite("3", "2"));

        shadowOf(main).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        View heart = cards().get(1).findViewById(R.id.favorite);
        assertEquals(R.drawable.favorite, shadowOf(heart.getBackground()).getCreatedFromResId());
        // Only card 1's heart changes; card 0 stays unmarked.
        assertEquals(R.drawable.nofavorite, shadowOf(cards().get(0).findViewById(R.id.favorite).getBackground()).getCreatedFromResId());
    }

    /** The slip: the heart sent a request with no user id stored. */
    @Test
    public void heartSendsNothingWithoutAUser() {
        openTab();
        new SharedPreferenceUtil(main).setId("");
        // The map held before the click is compared by reference afterwards: the test counts on a
        // new request leaving a different map.
        Map<String, String> before = server.lastParams("/mobile/favorites/create");
        cards().get(0).findViewById(R.id.favorite).performClick();
        long end = System.currentTimeMillis() + 2000; // real time: a request would have arrived by then
        while (System.currentTimeMillis() < end && before == server.lastParams("/mobile/favorites/create")) {
            // Each pass runs main-thread work and lets server threads proceed, so a request, if
            // sent, has time to arrive.
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(before == server.lastParams("/mobile/favorites/create"));
    }

    // ---- CommunitySearchActivity ----

    @Test
    public void searchByDistrictAndPriceShowsOnlyMatchingCommunities() {
        openTab();
        Intent open = openSearch();
        // The search screen is opened with this hint for the name field.
        assertEquals("请输入小区名", open.getStringExtra("hinttext"));
        CommunitySearchActivity search = Robolectric.buildActivity(CommunitySearchActivity.class, open).setup().get();

        PopupWindow area = popup(search, R.id.all_area);
        // The district wheel fills from the server; five entries are expected.
        ServerSupport.waitFor(() -> wheel(area, 0).getCount() == 5);
        pick(area, 0, 1); // 朝阳区
        // Picking a district loads its areas into wheel 1. For 朝阳区 that is four entries, with 望京
        // at 1.
        ServerSupport.waitFor(() -> wheel(area, 1).getCount() == 4);
        assertEquals("望京", wheel(area, 1).getItemAtPosition(1));
        // Confirming with no area picked sends areaId 0 while keeping districtId 1.
        confirm(area); // area 不限
        PopupWindow price = popup(search, R.id.all_price);
        pick(price, 0, 1);
        confirm(price); // 100万以下
        assertEquals(Arrays.asList("朝阳区", "100万以下"), tags(search));

        search.findViewById(R.id.text_search).performClick();
        // The search button closes the screen with RESULT_OK; the home screen reloads only once
        // the result is handed to it.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ServerSupport.waitFor(() -> names().size() == 1);
        assertEquals(Arrays.asList("望京花园"), names());
        Map<String, String> sent = server.lastParams(LIST);
        assertEquals("1", sent.get("districtId"));
        assertEquals("0", sent.get("areaId"));
        assertEquals("1", sent.get("priceType"));
    }

    @Test
    public void deletedTagDropsItsFilterAndKeywordSearches() {
        openTab();
        Intent open = openSearch();
        CommunitySearchActivity search = Robolectric.buildActivity(CommunitySearchActivity.class, open).setup().get();
        PopupWindow rooms = popup(search, R.id.all_huxing);
        // Position 4 of the room wheel is 三室以上.
        pick(rooms, 0, 4);
        confirm(rooms); // 三室以上
        assertEquals(Arrays.asList("三室以上"), tags(search));
        ViewGroup tag = (ViewGroup) ((ViewGroup) search.findViewById(R.id.test)).getChildAt(0);
        // Child 1 of a tag is its delete mark; removing the tag must also clear the bedroom
        // filter, which comes back as 0.
        tag.getChildAt(1).performClick(); // ×
        assertEquals(new ArrayList<String>(), tags(search));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("望京");

        search.findViewById(R.id.text_search).performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(0, result.getIntExtra("bedroom", -1));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        ServerSupport.waitFor(() -> names().size() == 2);
        assertEquals(Arrays.asList("望京花园", "望京新城"), names());
        // With the room filter gone, only the keyword narrows the list: two communities match.
        assertEquals("望京", server.lastParams(LIST).get("keyword"));
    }

    /** The slip: picking a district whose areas never arrived (the chain stops at a failed reply) threw IndexOutOfBounds. */
    @Test
    public void districtWhoseAreasNeverArrivedIsTaken() throws Exception {
        openTab();
        Intent open = openSearch();
        HttpServer http = http();
        // Only the exact form body "districtId=1" gets an area; every other district's area
        // request answers status 0.
        http.createContext("/app/data/list/area", ex -> reply(ex,
                "districtId=1".equals(body(ex)) ? "{\"status\":\"1\",\"dataList\":[{\"id\":\"1\",\"name\":\"望京\"}]}" : "{\"status\":\"0\"}"));
        try {
            CommunitySearchActivity search = Robolectric.buildActivity(CommunitySearchActivity.class, open).setup().get();
            PopupWindow area = popup(search, R.id.all_area);
            ServerSupport.waitFor(() -> wheel(area, 0).getCount() == 5);
            // Position 2 is district 2. With no areas for it, confirming must still record the
            // district, with areaId 0.
            pick(area, 0, 2); // 海淀区: its areas' request failed
            confirm(area);
            assertEquals(Arrays.asList("海淀区"), tags(search));
            search.findViewById(R.id.text_search).performClick();
            assertEquals(2, shadowOf(search).getResultIntent().getIntExtra("districtId", -1));
            assertEquals(0, shadowOf(search).getResultIntent().getIntExtra("areaId", -1));
        } finally {
            http.removeContext("/app/data/list/area");
        }
    }

    /** The slip: a district reply that is not JSON threw a NullPointerException. */
    @Test
    public void districtReplyThatIsNotJsonLeavesOnlyAny() throws Exception {
        openTab();
        Intent open = openSearch();
        HttpServer http = http();
        // Every district request gets HTML instead of JSON.
        http.createContext("/app/data/list/district", ex -> reply(ex, "<html>busy</html>"));
        try {
            CommunitySearchActivity search = Robolectric.buildActivity(CommunitySearchActivity.class, open).setup().get();
            PopupWindow area = popup(search, R.id.all_area);
            // One entry is left: the "any" row, since no district could be read.
            ServerSupport.waitFor(() -> wheel(area, 0).getCount() == 1);
            confirm(area);
            // Confirming only "any" adds no tag.
            assertEquals(new ArrayList<String>(), tags(search));
        } finally {
            http.removeContext("/app/data/list/district");
        }
    }

    // ---- CommunityInfoActivity ----

    @Test
    public void communityPageShowsFactsExpertsAndHotHousesAndExpands() {
        CommunityInfoActivity info = openCommunity("1");
        // The facts are shown with their label prefixes, which openCommunity also waits for.
        assertEquals("社区名称：望京花园", text(info, R.id.name));
        assertEquals("区域名称：朝阳区", text(info, R.id.districtTitle));
        assertEquals(3, pages(info.findViewById(R.id.convenientBanner)));
        RecyclerView experts = (RecyclerView) info.findViewById(R.id.recyclerview);
        assertEquals(2, experts.getAdapter().getItemCount());
        ListView hot = (ListView) info.findViewById(R.id.listview_houseResous);
        assertEquals(3, hot.getAdapter().getCount());

        View facts = info.findViewById(R.id.relativeLayout);
        // Layout heights are compared before and after each click: the first click must raise the
        // height, the second lower it again.
        int closed = facts.getLayoutParams().height;
        info.findViewById(R.id.zhankan).performClick();
        int open = facts.getLayoutParams().height;
        assertTrue(open > closed);
        info.findViewById(R.id.zhankan).performClick();
        assertTrue(facts.getLayoutParams().height < open);

        // The experts' adapter inserts a range at its start: 3 rows from row 2.
        List<ExpertListBean> rows = new ArrayList<>(Arrays.asList(new ExpertListBean(), new ExpertListBean()));
        // Called on its own list: 2 rows plus 3 inserted gives 5.
        new MyAdapter(info, rows).itemRangeInserted(new ExpertListBean(), 2, 3);
        assertEquals(5, rows.size());
    }

    @Test
    public void communityFavouriteShareAndAllHouses() {
        CommunityInfoActivity info = openCommunity("3");
        info.findViewById(R.id.favorite).performClick();
        // Result code 100 marks a favourite added and 200 one removed, each set once the server
        // has answered.
        ServerSupport.waitFor(() -> shadowOf(info).getResultCode() == 100);
        assertTrue(hasFavourite("3", "3"));
        info.findViewById(R.id.favorite).performClick();
        ServerSupport.waitFor(() -> shadowOf(info).getResultCode() == 200);
        assertTrue(!hasFavourite("3", "3"));

        info.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // Sharing opens a chooser whose EXTRA_INTENT is the send intent: the subject is the
        // community name and the text ends with its share path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("南湖东园", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/community/3"));

        info.findViewById(R.id.all_button).performClick();
        Intent all = shadowOf(info).getNextStartedActivity();
        assertEquals(HouseResouseListActivity.class.getName(), all.getComponent().getClassName());
        // The community's id and name are passed on so the list screen can load and title it.
        assertEquals("3", all.getStringExtra("communityid"));
        assertEquals("南湖东园", all.getStringExtra("communityname"));
    }

    /** The slip: a reload after the house screen doubled the experts and the banner images. */
    @Test
    public void reloadAfterHouseScreenKeepsEachListOnce() {
        CommunityInfoActivity info = openCommunity("1");
        ListView hot = (ListView) info.findViewById(R.id.listview_houseResous);
        hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
        Intent house = shadowOf(info).getNextStartedActivity();
        assertEquals(HouseResouseInfoActivity.class.getName(), house.getComponent().getClassName());
        String houseId = house.getStringExtra("id");
        // Locked because server threads read and change the same user data.
        synchronized (server) {
            server.user(user).favorites.add(new Model.Fav("1", houseId)); // what the house screen did
        }

        // Result code 100 with an empty intent makes the page reload; the first hot house must
        // then show as favourite.
        shadowOf(info).receiveResult(house, 100, new Intent());
        ServerSupport.waitFor(() -> "1".equals(((HouseResouseBean) hot.getAdapter().getItem(0)).getFavorite()));
        // After the reload each list still holds its original count: 3 houses, 2 experts, 3 banner
        // pages.
        assertEquals(3, hot.getAdapter().getCount());
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(3, pages(info.findViewById(R.id.convenientBanner)));
    }

    // ---- HouseResouseListActivity ----

    @Test
    public void housesFilterByPriceAndBedroomsAndOpenAHouse() {
        HouseResouseListActivity list = openHouses("1", "望京花园");
        ListView houses = (ListView) list.findViewById(R.id.listview_houseResous);
        // The adapter count includes the pull list's header and footer, hence the 2 taken off.
        assertEquals(4, houses.getAdapter().getCount() - 2);
        assertEquals("望京花园", text(list, R.id.titlebar_title));

        list.findViewById(R.id.all_price).performClick();
        ListView prices = (ListView) list.findViewById(R.id.listview_price);
        // Position 3 of the price list is 300-1000万, which leaves 2 of the 4 houses.
        prices.performItemClick(null, 3, 3); // 300-1000万
        ServerSupport.waitFor(() -> houses.getAdapter().getCount() - 2 == 2);
        list.findViewById(R.id.all_huxing).performClick();
        ListView rooms = (ListView) list.findViewById(R.id.listview_huxing);
        // Position 2 is 两室, which leaves one house, id 2.
        rooms.performItemClick(null, 2, 2); // 两室
        ServerSupport.waitFor(() -> houses.getAdapter().getCount() - 2 == 1);
        assertEquals("300-1000万", text(list, R.id.text_shoujia));
        assertEquals("两室", text(list, R.id.text_huxing));
        HouseResouseBean only = (HouseResouseBean) houses.getAdapter().getItem(1);
        assertEquals("2", only.getId());
        assertEquals("3", server.lastParams("/mobile/community/house/list").get("priceType"));
        assertEquals("2", server.lastParams("/mobile/community/house/list").get("bedroom"));

        // Position 1 is the first house after the header.
        houses.performItemClick(houses.getAdapter().getView(1, null, houses), 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HouseResouseInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
    }

    /** The slip: a filter or tab emptied the rows without telling the list, which went on counting the old rows. */
    @Test
    public void aFilterOrTabEmptiesTheShownRowsAtOnce() {
        HouseResouseListActivity list = openHouses("1", "望京花园");
        ListView houses = (ListView) list.findViewById(R.id.listview_houseResous);
        list.findViewById(R.id.all_price).performClick();
        ((ListView) list.findViewById(R.id.listview_price)).performItemClick(null, 3, 3);
        // Right after the click and before any reply, only header and footer remain.
        assertEquals(2, houses.getCount()); // the pull list's header and footer
        // Four means the two matching houses plus header and footer.
        ServerSupport.waitFor(() -> houses.getCount() == 4);
        // Switching the sort tab must empty the rows at once in the same way.
        list.findViewById(R.id.all_time).performClick();
        assertEquals(2, houses.getCount());
        ServerSupport.waitFor(() -> houses.getCount() == 4);
    }

    @Test
    public void housesPageByTwenty() {
        seedManyCommunities();
        // Community 9901 holds all 25 seeded houses.
        HouseResouseListActivity list = openHouses("9901", "小区1");
        ListView houses = (ListView) list.findViewById(R.id.listview_houseResous);
        assertEquals(20, houses.getAdapter().getCount() - 2);
        moreOf(houses).performClick();
        // Load-more asks for page 2, bringing the total to 25.
        ServerSupport.waitFor(() -> houses.getAdapter().getCount() - 2 == 25);
        assertEquals("2", server.lastParams("/mobile/community/house/list").get("currentPage"));
        // A new sort starts again from page 1 with 20 rows.
        list.findViewById(R.id.all_mianji).performClick();
        ServerSupport.waitFor(() -> houses.getAdapter().getCount() - 2 == 20);
        assertEquals("1", server.lastParams("/mobile/community/house/list").get("currentPage"));
    }

    // ---- helpers ----

    /** The local server's HTTP server, to answer one path otherwise for a while (a more specific context wins). */
    private HttpServer http() throws ReflectiveOperationException {
        // Reads the live server object, so a context added to it stays until removeContext.
        Field field = LocalServer.class.getDeclaredField("http");
        field.setAccessible(true);
        return (HttpServer) field.get(server);
    }

    private static String body(HttpExchange ex) throws IOException {
        // Reads the whole request body as UTF-8, for example "districtId=1" for a form post.
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The fixed length is sent before the body, and close ends the exchange.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void openTab() {
        // The default city shows five communities.
        openTab(5);
    }

    /** MainActivity2 as the launcher opens it, then the menu's community button; waits for count cards. */
    private void openTab(int count) {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ServerSupport.waitFor(() -> main.findViewById(R.id.radiobutton_community) != null);
        main.findViewById(R.id.radiobutton_community).performClick();
        // The grid and the card count are both polled, since the grid appears before its cards.
        ServerSupport.waitFor(() -> main.findViewById(R.id.grid_view) != null && cards().size() == count);
    }

    private StaggeredGridView grid() {
        return (StaggeredGridView) main.findViewById(R.id.grid_view);
    }

    /** The cards the grid shows, from its row adapter. */
    private List<View> cards() {
        StaggeredGridView grid = grid();
        // Each wrapped-adapter row is a line of cards; the pull header and footer are outside it.
        ListAdapter rows = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        List<View> out = new ArrayList<>();
        for (int r = 0; r < rows.getCount(); r++) {
            ViewGroup line = (ViewGroup) rows.getView(r, null, grid);
            for (int k = 0; k < line.getChildCount(); k++) {
                // Hidden children are skipped, so a line with an empty slot adds fewer cards.
                if (line.getChildAt(k).getVisibility() == View.VISIBLE) {
                    out.add(line.getChildAt(k));
                }
            }
        }
        return out;
    }

    /**
     * Community names in grid order, read from the same cards as cards().
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (View card : cards()) {
            out.add(text(card, R.id.community_name));
        }
        return out;
    }

    private View footer() {
        return moreOf(grid());
    }

    /** The load-more text of a pull list's footer. */
    private static View moreOf(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The last position of the wrapped adapter is the footer; its child 0 is the load-more
        // text.
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(ListView list) {
        // One gesture at x 100: down at y 100, a move to y 500 (400 px) after 50 ms, and up at 100
        // ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    private Intent openSearch() {
        main.findViewById(R.id.search).performClick();
        // The search button starts CommunitySearchActivity; the intent is returned so its result
        // can be handed back later.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunitySearchActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Clicks the view that opens a picker and returns the picker shown. */
    private static PopupWindow popup(Activity activity, int opener) {
        activity.findViewById(opener).performClick();
        // The picker is the latest popup the application shadow saw, so it must have opened just
        // now.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Wheel 0 or 1 of a picker. */
    private static ListView wheel(PopupWindow picker, int which) {
        // Child 1 of the content view holds the wheels and child 0 the button bar.
        ViewGroup lists = (ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(1);
        return (ListView) lists.getChildAt(which);
    }

    private static void pick(PopupWindow picker, int which, int position) {
        ListView wheel = wheel(picker, which);
        // A fresh row view is passed with the click, as with a real tap.
        wheel.performItemClick(wheel.getAdapter().getView(position, null, wheel), position, position);
    }

    private static void confirm(PopupWindow picker) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0);
        // Child 1 of the bar is the confirm button.
        bar.getChildAt(1).performClick();
    }

    private static List<String> tags(Activity search) {
        ViewGroup cloud = (ViewGroup) search.findViewById(R.id.test);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            // Child 0 of each tag holds its text.
            out.add(((TextView) ((ViewGroup) cloud.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    /** CommunityInfoActivity as a card opens it, loaded. */
    private CommunityInfoActivity openCommunity(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityInfoActivity.class).putExtra("id", id);
        CommunityInfoActivity info = Robolectric.buildActivity(CommunityInfoActivity.class, intent).setup().get();
        // The prefixed name appears only after the page's data has loaded.
        ServerSupport.waitFor(() -> text(info, R.id.name).startsWith("社区名称："));
        return info;
    }

    /** HouseResouseListActivity as 全部房源 opens it, loaded. */
    private HouseResouseListActivity openHouses(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseResouseListActivity.class)
                .putExtra("communityid", id).putExtra("communityname", name);
        HouseResouseListActivity list = Robolectric.buildActivity(HouseResouseListActivity.class, intent).setup().get();
        ListView houses = (ListView) list.findViewById(R.id.listview_houseResous);
        // More than 2 means at least one house besides the header and footer.
        ServerSupport.waitFor(() -> houses.getAdapter().getCount() > 2);
        return list;
    }

    private static int pages(View banner) {
        // The banner's first child is its ViewPager, and the page count comes from its adapter.
        return ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean hasFavourite(String type, String id) {
        // Locked because server threads change favourites while tests read them.
        synchronized (server) {
            for (Model.Fav f : server.user(user).favorites) {
                if (f.type.equals(type) && f.id.equals(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** 25 communities in city 99 (ids 9901-9925), and 25 houses in community 9901; added once per JVM. */
    private void seedManyCommunities() {
        Gson gson = new Gson();
        // The data stays in the server between tests, so finding 9901 means it was already seeded.
        synchronized (server) {
            for (Model.Community c : server.data.communities) {
                if (c.id.equals("9901")) {
                    return;
                }
            }
            for (int i = 1; i <= 25; i++) {
                // A Gson round trip copies the first community and house, so the changes below do
                // not touch the originals.
                Model.Community c = gson.fromJson(gson.toJson(server.data.communities.get(0)), Model.Community.class);
                c.id = String.valueOf(9900 + i);
                c.cityId = "99";
                c.name = "小区" + i;
                // Coordinates are set to 0 for each copy.
                c.lat = 0;
                c.lng = 0;
                server.data.communities.add(c);
                Model.House h = gson.fromJson(gson.toJson(server.data.houses.get(0)), Model.House.class);
                h.id = String.valueOf(9900 + i);
                // All 25 houses go to community 9901, enough for a full first page and a second
                // one.
                h.communityId = "9901";
                h.expertId = "";
                server.data.houses.add(h);
            }
        }
    }
}
