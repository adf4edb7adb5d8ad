/*
 * Exercises the home screen's nearby-expert tab, the expert search screen and the city picker
 * under Robolectric against the shared local server. Each test signs in and may set a location fix
 * through system properties and a stored city id. It may also add temporary experts to the
 * server's data, then start MainActivity2 through home(), which waits for the community request.
 * Helpers read rows from header-wrapped adapters, perform taps, pulls and load-more clicks, and
 * advance the main looper so delayed work runs. tearDown clears the location properties and
 * removes the experts a test added.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavik.zhaimao.activity.CityActivity;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.ExpertSearchActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.fragment.NearbyExpertFragment;
import com.jalsavik.zhaimao.sortlistview.SideBar;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.Model;

/** The home tab (NearbyExpertFragment in MainActivity2), expert search and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * These are the server paths whose latest request parameters the tests inspect: NEARBY1 for
     * the community tab, NEARBY2 for the project tab, and SEARCH for expert search.
     */
    private static final String NEARBY1 = "/mobile/expert/list/nearby/1";
    private static final String NEARBY2 = "/mobile/expert/list/nearby/2";
    private static final String SEARCH = "/mobile/expert/list/search";

    private LocalServer server;
    private String userId;
    /**
     * Holds the lifecycle handle so a test can pause and stop the home screen.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 main;
    /**
     * Every expert that tianjin() puts into the server's data, so that tearDown removes exactly
     * those.
     */
    private final List<Model.Expert> added = new ArrayList<Model.Expert>();

    @Before
    public void setUp() {
        server = ServerSupport.server();
        userId = ServerSupport.signIn();
    }

    @After
    public void tearDown() {
        // Clears the four properties set by locate so a fix from one test does not reach the next.
        for (String key : new String[] {"zhaimao.lat", "zhaimao.lng", "zhaimao.city", "zhaimao.street"}) {
            System.clearProperty(key);
        }
        // Server data is changed only while holding the server's lock, as every change to it in
        // this class is.
        synchronized (server) {
            server.data.experts.removeAll(added);
        }
    }

    // ---- helpers

    /** Starts the home screen and waits until the community list has been asked for by this user. */
    private void home() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        main = controller.get();
        // Waits for three things: the fragment is in R.id.content, its view exists, and the server
        // has seen a NEARBY1 request carrying this user's id.
        ServerSupport.waitFor(() -> fragment() != null && fragment().getView() != null && asked(NEARBY1));
    }

    private NearbyExpertFragment fragment() {
        return (NearbyExpertFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private boolean asked(String path) {
        Map<String, String> p = server.lastParams(path);
        // True only once the path has been requested and its latest request carried the signed-in
        // user's id, so a request from an earlier user does not count.
        return p != null && userId.equals(p.get("userId"));
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock so that runnables due within millis run. Unlike
        // pause, it gives background threads no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The names the list's rows show, in order. */
    private static List<String> names(ListView list) {
        // Unwraps the header adapter so index 0 is the first expert, then reads the name from each
        // freshly inflated row.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(text(a.getView(i, null, list), R.id.name));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The header row the caller added (row 1, after the pull list's own header). */
    private static View header(ListView list) {
        // In the full adapter, position 0 is the pull list's own header and position 1 is the
        // banner the screen added, which holds text_title and text_info.
        return list.getAdapter().getView(1, null, list);
    }

    /** Taps item i of a pull list with `headers` rows before its items. */
    private static void tapItem(ListView list, int i, int headers) {
        // Converts an item index to an adapter position; for example, item 1 under 2 headers is
        // position 3. The row view is passed as the clicked view, and the position doubles as the
        // id.
        int position = i + headers;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the pull list's "加载更多" footer and lets the caller's delayed load run. */
    private static void loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        // The load-more footer is the last row of the full adapter, and its first child must be
        // visible before it is tapped. idle(1000) then advances one second of looper time.
        ViewGroup footer = (ViewGroup) a.getView(a.getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getChildAt(0).getVisibility());
        footer.getChildAt(0).performClick();
        idle(1000);
    }

    /** Pulls the list down past its header and lets go, then lets the caller's delayed refresh run. */
    private static void pullToRefresh(ListView list) {
        // Sends a press at y=100, moves to y=300 and then y=500, and releases at y=500: a 400 px
        // pull over 30 ms of event time. The test relies on this being enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
        idle(1000);
    }

    private void chooseRadius(int row) {
        // Opens the radius menu, checks that it is visible, and taps the given row. In these tests
        // row 1 sends radius 1000 and row 2 sends 1500, compared with the 500 sent at start.
        view(R.id.titlebar_meter).performClick();
        ListView meter = (ListView) view(R.id.listview_meter);
        assertEquals(View.VISIBLE, meter.getVisibility());
        meter.performItemClick(meter.getAdapter().getView(row, null, meter), row, row);
    }

    /**
     * Waits for the community tab's experts, whose reply would otherwise be read as the project tab's, and for the
     * project tab's 500 m reply, which would otherwise empty the list after the 1000 m one.
     */
    private void projectTabWithin1000m() {
        // The community tab must show its three experts before switching tabs.
        ServerSupport.waitFor(() -> names((ListView) view(R.id.listview_expert)).size() == 3);
        view(R.id.text_project_expert).performClick();
        ServerSupport.waitFor(() -> asked(NEARBY2));
        // Row 1 widens the project tab's radius to 1000 m.
        chooseRadius(1);
        ListView projects = (ListView) view(R.id.listview_project);
        ServerSupport.waitFor(() -> names(projects).size() == 3);
    }

    private static void locate(String lat, String lng, String city, String street) {
        // Provides the location fix through system properties, which the screens under test read.
        // tearDown clears all four.
        System.setProperty("zhaimao.lat", lat);
        System.setProperty("zhaimao.lng", lng);
        System.setProperty("zhaimao.city", city);
        System.setProperty("zhaimao.street", street);
    }

    /** 25 community experts in 天津 (city "8"), 11 m apart going north from the fix, which is set there. */
    private void tianjin() {
        // Places the fix in Tianjin and stores city id 8 so that it matches the added experts'
        // cityId.
        locate("39.1300", "117.2000", "天津", "南京路");
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setCityId("8");
        synchronized (server) {
            for (int i = 1; i <= 25; i++) {
                Model.Expert e = new Model.Expert();
                // Ids run from 101 to 125, so expert 25 is id 125, which the search test checks.
                e.id = String.valueOf(100 + i);
                e.kind = "1";
                e.cityId = "8";
                // The two-digit numbering makes the names sort in the same order as their
                // distance.
                e.name = String.format("天津专家%02d", i);
                e.level = "3";
                e.levelTitle = "社区专家";
                e.info = "";
                e.mobile = String.format("1390000%04d", i);
                // Expert i sits 0.0001 degrees of latitude north of the fix, about 11 m per step.
                // Expert 1 is therefore nearest and expert 25 is about 278 m away, all inside the
                // 500 m radius sent at start.
                e.lat = 39.1300 + i * 0.0001;
                e.lng = 117.2000;
                added.add(e);
            }
            server.data.experts.addAll(added);
        }
    }

    /** Real time for requests in flight to reach the server. */
    private static void pause(long millis) {
        // Sleeps in real time, unlike idle, so requests already in flight can reach the server. An
        // interrupt fails the test.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> tianjinNames(int from, int to) {
        // Builds the expected names in list order; for example, tianjinNames(1, 20) is a full
        // first page.
        List<String> names = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            names.add(String.format("天津专家%02d", i));
        }
        return names;
    }

    private String cityId() {
        return new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).getCityId();
    }

    /** Opens CityActivity with the intent the home tab's city button started, and waits for the cities. */
    private ActivityController<CityActivity> openCities(Intent intent) {
        // Waits until the city list holds all ten cities from the server's data.
        ActivityController<CityActivity> city = Robolectric.buildActivity(CityActivity.class, intent).setup();
        ListView list = (ListView) city.get().findViewById(R.id.country_lvcountry);
        ServerSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return city;
    }

    private static List<String> cityNames(CityActivity city) {
        ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            // The second child of each row is the city name's TextView.
            names.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return names;
    }

    private static void tapCity(CityActivity city, String name) {
        ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
        // Finds the row by its displayed name, so the tap still lands on the right city when the
        // server's order changes.
        int i = cityNames(city).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    // ---- the jobs

    @Test
    public void communityTabShowsItsBannerTheNearestCommunityAndExpertsWithinTheRadius() {
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        // Waits for both the rows and the banner title, because the list and its header can fill
        // at different times.
        ServerSupport.waitFor(() -> !names(list).isEmpty() && "社区专家".equals(text(header(list), R.id.text_title)));
        assertEquals(Arrays.asList("张伟", "李娜", "王强"), names(list));
        assertEquals("身边的社区专家，帮您找到好房子", text(header(list), R.id.text_info));
        Map<String, String> sent = server.lastParams(NEARBY1);
        // With no fix or stored city set, the request carries city 1, radius 500, the default
        // coordinates and page 1.
        assertEquals("1", sent.get("cityId"));
        assertEquals("500", sent.get("radius"));
        assertEquals("39.9965", sent.get("latitude"));
        assertEquals("116.47", sent.get("longitude"));
        assertEquals("1", sent.get("currentPage"));
        // The location label fills after the list does, with the nearest community's name.
        ServerSupport.waitFor(() -> "望京花园".equals(text(fragment().getView(), R.id.now_location)));
    }

    @Test
    public void noCommunityNearTheFixShowsTheStreet() {
        // A fix with no community nearby, so the label must fall back to the street name.
        locate("39.9000", "116.4000", "北京", "长安街");
        home();
        ServerSupport.waitFor(() -> "当前位置：长安街附近".equals(text(fragment().getView(), R.id.now_location)));
    }

    @Test
    public void projectTabListsEachProjectsExpertsAndTheRadiusMenuWidensIt() {
        home();
        ServerSupport.waitFor(() -> names((ListView) view(R.id.listview_expert)).size() == 3);
        // The first tap on the project tab shows its list and sends a NEARBY2 request, which
        // returns no experts at 500 m.
        view(R.id.text_project_expert).performClick();
        ListView projects = (ListView) view(R.id.listview_project);
        assertEquals(View.VISIBLE, projects.getVisibility());
        ServerSupport.waitFor(() -> asked(NEARBY2) && "新房专家".equals(text(header(projects), R.id.text_title)));
        assertTrue(names(projects).isEmpty());

        // After a row is chosen, the menu becomes INVISIBLE rather than GONE, and the result label
        // shows the new radius with its unit.
        chooseRadius(1);
        ServerSupport.waitFor(() -> names(projects).size() == 3);
        assertEquals(Arrays.asList("孙悦", "吴敏", "周杰"), names(projects));
        assertEquals("1000", server.lastParams(NEARBY2).get("radius"));
        assertEquals("1000m", text(fragment().getView(), R.id.text_result_meter));
        assertEquals(View.INVISIBLE, view(R.id.listview_meter).getVisibility());
        // Each project row shows its own project's community in top_community.
        ListAdapter rows = ((HeaderViewListAdapter) projects.getAdapter()).getWrappedAdapter();
        assertEquals("望京·云锦府", text(rows.getView(0, null, projects), R.id.top_community));
        assertEquals("朝阳·春晓苑", text(rows.getView(2, null, projects), R.id.top_community));
    }

    @Test
    public void rowOpensTheExpertAndItsButtonsCallAndChat() {
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        // Also waits for the chat sign-in, because the chat button is tapped below.
        ServerSupport.waitFor(() -> names(list).size() == 3 && MyApplication.getInstance().isLogin);
        ShadowActivity shadow = shadowOf(main);

        // Item 1 under two headers is the second expert, whose id is "2".
        tapItem(list, 1, 2);
        Intent expert = shadow.getNextStartedActivity();
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("2", expert.getStringExtra("id"));

        // The buttons in a freshly inflated row act for that row's expert, row 0 with id 1.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.findViewById(R.id.image_iphone).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        row.findViewById(R.id.image_char).performClick();
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("userId"));
        assertEquals("张伟", chat.getStringExtra("userName"));
    }

    @Test
    public void guideOverlayShowsOnTheFirstRunOnly() {
        home();
        // The guide overlay belongs to the fragment and the menu overlay to the activity; one tap
        // on the guide hides both.
        View guide = view(R.id.relative);
        View overMenu = main.findViewById(R.id.relative2);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, overMenu.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.GONE, overMenu.getVisibility());

        // Starting the home screen again in the same test must keep both hidden, so the dismissal
        // outlives the first activity.
        home();
        assertEquals(View.GONE, view(R.id.relative).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relative2).getVisibility());
    }

    @Test
    public void communityListPagesByTwentyAndRefreshesFromPageOne() {
        tianjin();
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        // Page 1 holds 20 of the 25 added experts, nearest first.
        ServerSupport.waitFor(() -> names(list).size() == 20);
        assertEquals(tianjinNames(1, 20), names(list));

        // Load more appends the remaining five, in order.
        loadMore(list);
        ServerSupport.waitFor(() -> names(list).size() == 25);
        assertEquals(tianjinNames(1, 25), names(list));

        // A refresh asks for page 1 again and replaces the 25 rows with 20.
        pullToRefresh(list);
        ServerSupport.waitFor(() -> names(list).size() == 20);
        assertEquals("1", server.lastParams(NEARBY1).get("currentPage"));
    }

    @Test
    public void searchFromTheHomeTabFindsExpertsByKeywordPageByPage() {
        tianjin();
        home();
        // The search button starts ExpertSearchActivity with type "1", and the test then builds
        // that activity from the captured intent.
        view(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpertSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("type"));
        ExpertSearchActivity search = Robolectric.buildActivity(ExpertSearchActivity.class, intent).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        assertEquals("请输入小区名/地名/专家名", box.getHint().toString());

        // The search sends the keyword, the stored city id 8 and type 1.
        box.setText("天津");
        search.findViewById(R.id.img_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.listview_expert);
        ServerSupport.waitFor(() -> names(list).size() == 20);
        Map<String, String> sent = server.lastParams(SEARCH);
        assertEquals("天津", sent.get("keyword"));
        assertEquals("8", sent.get("cityId"));
        assertEquals("1", sent.get("type"));

        loadMore(list);
        ServerSupport.waitFor(() -> names(list).size() == 25);
        assertEquals(tianjinNames(1, 25), names(list));

        // Item 24 with the search list's single header is position 25, the last of the 25 experts,
        // with id 125.
        tapItem(list, 24, 1);
        Intent expert = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("125", expert.getStringExtra("id"));
    }

    @Test
    public void aCityPickedInTheCityListIsTheOneWhoseExpertsLoad() {
        // Puts the fix in Shanghai while the stored city id stays unset, so the community list is
        // empty until a city is picked.
        locate("31.2370", "121.5100", "上海", "陆家嘴环路");
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        assertTrue(names(list).isEmpty());

        view(R.id.titlebar_city).performClick();
        // The city button starts CityActivity for a result and passes in the located city's name.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("上海", started.intent.getStringExtra("city"));

        CityActivity city = openCities(started.intent).get();
        // The cities appear sorted by their pinyin, from Beijing through Xi'an.
        assertEquals(Arrays.asList("北京", "成都", "广州", "杭州", "南京", "上海", "深圳", "天津", "武汉", "西安"),
                cityNames(city));
        // the letter bar: touching S moves the list to 上海
        SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
        ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        long t = SystemClock.uptimeMillis();
        // The bar is split into LETTERS.length equal slots. With height h and n letters, y =
        // 18.5h/n is the middle of slot 18, which must show "S".
        float y = (18 + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        assertEquals("S", ((TextView) city.findViewById(R.id.dialog)).getText().toString());
        // The scroll is applied after the touch, so the looper is advanced before checking that
        // position 5, Shanghai, is at the top.
        idle(100);
        assertEquals(5, cities.getFirstVisiblePosition());

        // Picking a city finishes the picker with result 9900 and the city name in the result
        // intent, and stores that city's id, "2".
        tapCity(city, "上海");
        assertTrue(city.isFinishing());
        assertEquals(9900, shadowOf(city).getResultCode());
        assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("city"));
        assertEquals("2", cityId());

        // Hands the result back to MainActivity2. The community list reloads for city 2 with one
        // expert, and the city label updates.
        shadowOf(main).receiveResult(started.intent, 9900, shadowOf(city).getResultIntent());
        ServerSupport.waitFor(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("赵磊"), names(list));
        assertEquals("2", server.lastParams(NEARBY1).get("cityId"));
        assertEquals("上海", text(fragment().getView(), R.id.text_result_city));
    }

    // ---- the rules the jobs rest on

    @Test
    public void thePickedCitysOwnIdIsStoredWhateverOrderTheServerSendsAndBackStoresNothing() {
        // Gives the city with id 10 the pinyin "a" so it sorts first and every other row shifts.
        // The finally block sets it back to "xian" for other tests.
        Model.City xian = null;
        synchronized (server) {
            for (Model.City c : server.data.cities) {
                if (c.id.equals("10")) xian = c;
            }
            xian.pinyin = "a";
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("city", "上海");
            // Presets stored id 5; backing out of the picker must leave it unchanged.
            new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setCityId("5");
            ActivityController<CityActivity> back = openCities(intent);
            back.get().onBackPressed();
            // Takes the picker through pause, stop and destroy so that anything run on the way out
            // has happened before the check.
            back.pause().stop().destroy();
            assertEquals("5", cityId());

            // Tapping Shanghai still stores "2" even though every row has moved.
            tapCity(openCities(intent).get(), "上海");
            assertEquals("2", cityId());

            new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setCityId("5");
            // The R.id.city view acts for the city passed in the intent, Shanghai here: it stores
            // that city's id and returns its name.
            CityActivity city = openCities(intent).get();
            city.findViewById(R.id.city).performClick();
            assertEquals("2", cityId());
            assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("city"));
        } finally {
            synchronized (server) {
                xian.pinyin = "xian";
            }
        }
    }

    /** The slip: touching the letter bar before any city had loaded threw a NullPointerException. */
    @Test
    public void theLetterBarDoesNothingWhenTheCitiesFailedToLoad() {
        // AppConfig.GETCITY is static, so pointing it at a path the server lacks makes the city
        // load fail for this test, and the finally block restores it for the others.
        String cities = AppConfig.GETCITY;
        AppConfig.GETCITY = AppConfig.URL + "/nowhere";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("city", "上海");
            CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
            ServerSupport.waitFor(() -> "网络请求失败 ".equals(ShadowToast.getTextOfLatestToast()));
            SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
            long t = SystemClock.uptimeMillis();
            // A touch halfway down the letter bar with no cities loaded must not end the activity.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f, 0));
            assertFalse(city.isFinishing());
        } finally {
            AppConfig.GETCITY = cities;
        }
    }

    /** The slip: a failed load-more skipped a page of search results. */
    @Test
    public void aFailedLoadMoreOfTheSearchAsksForTheSamePageAgain() {
        tianjin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertSearchActivity.class).putExtra("type", "1");
        ExpertSearchActivity search = Robolectric.buildActivity(ExpertSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("天津");
        search.findViewById(R.id.img_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.listview_expert);
        ServerSupport.waitFor(() -> names(list).size() == 20);
        // The URL is broken only after page 1 has loaded, so only the load-more fails.
        String experts = AppConfig.SEARCHEXPERT;
        AppConfig.SEARCHEXPERT = AppConfig.URL + "/nowhere";
        try {
            loadMore(list);
            ServerSupport.waitFor(() -> "网络请求失败 ".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppConfig.SEARCHEXPERT = experts;
        }
        // Once the URL is restored, a new load-more must ask for page 2 and end with all 25 names,
        // none skipped or repeated.
        loadMore(list);
        ServerSupport.waitFor(() -> true);
        assertEquals("2", server.lastParams(SEARCH).get("currentPage"));
        assertEquals(tianjinNames(1, 25), names(list));
    }

    @Test
    public void aNewSearchStartsAtPageOne() {
        // Opens the search screen with no keyword. A load-more right away asks for page 2, which
        // sets up the page counter that the new search must reset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertSearchActivity.class)
                .putExtra("type", "1").putExtra("hinttext", "请输入小区名/地名/专家名");
        ExpertSearchActivity search = Robolectric.buildActivity(ExpertSearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview_expert);
        loadMore(list);
        ServerSupport.waitFor(() -> asked(SEARCH) && "2".equals(server.lastParams(SEARCH).get("currentPage")));

        ((EditText) search.findViewById(R.id.searchEditText)).setText("张");
        // A new search must go back to page 1 and replace the rows with its single match.
        search.findViewById(R.id.img_search).performClick();
        ServerSupport.waitFor(() -> "张".equals(server.lastParams(SEARCH).get("keyword")));
        assertEquals("1", server.lastParams(SEARCH).get("currentPage"));
        ServerSupport.waitFor(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("张伟"), names(list));
    }

    @Test
    public void tappingAProjectRowKeepsRefreshesOnTheProjectTab() {
        home();
        projectTabWithin1000m();
        ListView projects = (ListView) view(R.id.listview_project);
        // Item 0 under two headers opens the first project expert, id 7.
        tapItem(projects, 0, 2);
        assertEquals("7", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        // The tap must not move refreshes to the community tab: pulling the project list must send
        // a new NEARBY2 request and still show three rows.
        Map<String, String> before = server.lastParams(NEARBY2);
        pullToRefresh(projects);
        ServerSupport.waitFor(() -> server.lastParams(NEARBY2) != before && names(projects).size() == 3);
    }

    @Test
    public void aRadiusCityOrTabChangeStartsAtPageOne() {
        tianjin();
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        ServerSupport.waitFor(() -> names(list).size() == 20);
        loadMore(list);
        ServerSupport.waitFor(() -> names(list).size() == 25);

        // Each change below follows a load-more to page 2 and must send page 1 again: first the
        // radius, with row 2 giving 1500.
        chooseRadius(2);
        ServerSupport.waitFor(() -> "1500".equals(server.lastParams(NEARBY1).get("radius")));
        assertEquals("1", server.lastParams(NEARBY1).get("currentPage"));
        ServerSupport.waitFor(() -> names(list).size() == 20);

        loadMore(list);
        ServerSupport.waitFor(() -> names(list).size() == 25);
        view(R.id.titlebar_city).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CityActivity city = openCities(started.intent).get();
        // Taps the picker's city view to produce a result. The request map is captured before
        // receiveResult so that the new request can be told apart from it.
        city.findViewById(R.id.city).performClick();
        Map<String, String> before = server.lastParams(NEARBY1);
        shadowOf(main).receiveResult(started.intent, 9900, shadowOf(city).getResultIntent());
        ServerSupport.waitFor(() -> server.lastParams(NEARBY1) != before);
        assertEquals("1", server.lastParams(NEARBY1).get("currentPage"));
        ServerSupport.waitFor(() -> names(list).size() == 20);

        loadMore(list); // the tab shown again starts at page 1 too
        ServerSupport.waitFor(() -> names(list).size() == 25);
        view(R.id.text_project_expert).performClick();
        ServerSupport.waitFor(() -> asked(NEARBY2));
        // Captures the community request first, so that switching back is seen to send a fresh
        // page-1 request.
        Map<String, String> shown = server.lastParams(NEARBY1);
        view(R.id.text_community_expert).performClick();
        ServerSupport.waitFor(() -> server.lastParams(NEARBY1) != shown);
        assertEquals("1", server.lastParams(NEARBY1).get("currentPage"));
        assertEquals(tianjinNames(1, 20), names(list));
    }

    @Test
    public void theRadiusMenuHasThreeRowsAfterComingBack() {
        home();
        // Switches to the message tab and waits for two back-stack entries, then goes back so the
        // home fragment's view is rebuilt.
        main.findViewById(R.id.radiobutton_message).performClick();
        ServerSupport.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 2);
        main.onBackPressed();
        ServerSupport.waitFor(() -> fragment().getView() != null);
        view(R.id.titlebar_meter).performClick();
        // The rebuilt radius menu must still list exactly three rows.
        assertEquals(3, ((ListView) view(R.id.listview_meter)).getAdapter().getCount());
    }

    @Test
    public void noLocationFixesReachThePausedScreen() {
        // Takes the last location report before start, so the wait below sees a report sent by
        // this screen.
        Map<String, String> earlier = server.lastParams("/mobile/location");
        home();
        ServerSupport.waitFor(() -> server.lastParams("/mobile/location") != earlier);
        controller.pause().stop();
        idle(100);
        // idle runs due looper work and pause gives real time for reports already sent to arrive
        // before the baseline is taken.
        pause(500);
        Map<String, String> before = server.lastParams("/mobile/location");
        // Twelve seconds of looper time pass while the screen is stopped. The latest report must
        // be the very same map, which shows no new report reached the server.
        idle(12000);
        pause(1000);
        assertSame(before, server.lastParams("/mobile/location"));
    }

    @Test
    public void draggingTheCommunityListPastItsEdgeKeepsTheScreen() {
        home();
        ListView list = (ListView) view(R.id.listview_expert);
        ServerSupport.waitFor(() -> names(list).size() == 3);
        // Scrolls the list slightly above its top, then passes a move straight to its touch
        // listener, as a drag past the edge would.
        list.scrollTo(0, -20);
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener touch = shadowOf(list).getOnTouchListener();
        assertNotNull(touch);
        touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        idle(50);
        // The screen must stay open and huadongtouxiang2 must stay GONE.
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, view(R.id.huadongtouxiang2).getVisibility());
    }
}
