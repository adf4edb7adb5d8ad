/*
 * Drives the expert page under Robolectric against the shared local server, signing a user in
 * before each test. Each test goes through open, which builds the activity with the expert id
 * extra and blocks until the house list's wrapped adapter has rows. Helpers then read views from
 * the expert card, the wrapped house adapter and each view's background resource id. The tests
 * check both what the screen shows and what the server recorded: request parameters through
 * lastParams and the user's stored favorites, using ServerSupport.waitFor wherever the page
 * answers asynchronously.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.model.HouseResouseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import localserver.LocalServer;

/** ExpertMainActivity (issue 6), opened as every expert list opens it: extra "id". */
@RunWith(RobolectricTestRunner.class)
public class ExpertPageTest {
    /**
     * The local server is shared across tests; every assertion about requests or stored favorites
     * reads it.
     */
    private LocalServer server;
    /**
     * The signed-in user's id is compared with the userId the page sends and is used to look up
     * that user's favorites on the server.
     */
    private String user;

    @Before
    public void setUp() {
        server = ServerSupport.server();
        user = ServerSupport.signIn();
    }

    /** The expert page as a nearby-expert row opens it, once its houses have loaded (expert 1: 张伟, three houses). */
    static ExpertMainActivity open(String id) {
        // Builds the intent the same way the app starts the expert page: an explicit intent
        // carrying the expert id as the string extra "id".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertMainActivity.class);
        intent.putExtra("id", id);
        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists before findViewById runs.
        final ExpertMainActivity activity = Robolectric.buildActivity(ExpertMainActivity.class, intent).setup().get();
        final AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_houseResous);
        // Houses arrive asynchronously, so an early return would leave an empty adapter. Counting
        // the wrapped adapter keeps header and footer rows out of the count.
        ServerSupport.waitFor(() -> houses(list).getCount() > 0);
        return activity;
    }

    static ListAdapter houses(AbPullListView list) {
        // The pull list wraps its adapter in a HeaderViewListAdapter for its extra rows.
        // Unwrapping it makes position 0 the first house.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static int background(View v) {
        // Reads, through Robolectric's shadow, the drawable resource the background was created
        // from, so tests can compare it with R.drawable.favorite and R.drawable.nofavorite.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static TextView text(ExpertMainActivity a, int id) {
        return (TextView) view(a, id);
    }

    private static View view(ExpertMainActivity a, int id) {
        // The expert's card is the list's header row; the layout also holds the twin's hidden copy.
        AbPullListView list = (AbPullListView) a.findViewById(R.id.listview_houseResous);
        // Only rows that are currently laid out are searched, so this relies on the list still
        // being at its top after open. The first match wins, which puts the card ahead of house
        // rows that reuse ids such as R.id.favorite.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id);
    }

    @Test
    public void cardIntroAndHouses() {
        // Expert 1's fixture data: the level text keeps its trailing space, there are zero good
        // reviews, and the intro starts with a fixed phrase.
        ExpertMainActivity a = open("1");
        assertEquals("张伟", text(a, R.id.name).getText().toString());
        assertEquals("金牌专家 ", text(a, R.id.level).getText().toString());
        assertEquals("0份好评", text(a, R.id.goodCount).getText().toString());
        TextView info = text(a, R.id.info);
        assertTrue(info.getText().toString().startsWith("在望京从业八年"));

        AbPullListView list = (AbPullListView) a.findViewById(R.id.listview_houseResous);
        ListAdapter houses = houses(list);
        // Exactly three houses are in the wrapped adapter; the two header rows are not counted.
        assertEquals(3, houses.getCount());
        View row = houses.getView(0, null, list);
        assertEquals("望京花园 南北通透三居室", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("3室2厅2卫", ((TextView) row.findViewById(R.id.bedroom_hall_toilet)).getText().toString());

        // expand shows every line, collapse two
        info.getViewTreeObserver().dispatchOnPreDraw();
        // Once pre-draw has run, the intro allows three lines. The first tap on zhankan lifts the
        // limit to the full line count, and the second tap lowers it to two, which differs from
        // the initial three.
        assertEquals(3, info.getMaxLines());
        text(a, R.id.zhankan).performClick();
        assertEquals(info.getLineCount(), info.getMaxLines());
        text(a, R.id.zhankan).performClick();
        assertEquals(2, info.getMaxLines());
    }

    @Test
    public void pullToRefreshReloadsPageOne() {
        ExpertMainActivity a = open("1");
        final AbPullListView list = (AbPullListView) a.findViewById(R.id.listview_houseResous);
        // Stores the map from the first index request. The refresh is later detected by identity
        // (!= first), so the test relies on each request producing a new params map.
        final Map<String, String> first = server.lastParams("/mobile/expert/index");
        // The first load asks for page 1 on behalf of the signed-in user.
        assertEquals("1", first.get("currentPage"));
        assertEquals(user, first.get("userId"));
        // A synthetic drag from y=100 to y=600, 500 px over 100 ms of event time, followed by a
        // release. The test relies on this drag being long enough to trigger the pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        ServerSupport.waitFor(() -> server.lastParams("/mobile/expert/index") != first);
        // A refresh must request page 1 again rather than the next page.
        assertEquals("1", server.lastParams("/mobile/expert/index").get("currentPage"));
        // Waits for the latest dialog to close before counting. The count stays at 3, so a refresh
        // replaces the rows instead of appending to them.
        ServerSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, houses(list).getCount());
    }

    @Test
    public void houseFavouriteToggle() {
        ExpertMainActivity a = open("1");
        AbPullListView list = (AbPullListView) a.findViewById(R.id.listview_houseResous);
        // The row is inflated fresh with no convertView. The click must still update the
        // background of that same view.
        View favorite = houses(list).getView(0, null, list).findViewById(R.id.favorite);
        assertEquals(R.drawable.nofavorite, background(favorite));
        favorite.performClick();
        assertEquals(R.drawable.favorite, background(favorite));
        // The drawable flips as soon as the button is clicked, but the server write lands later.
        // Type "1" is the house favourite, while followAndUnfollow expects type "2" for following
        // the expert.
        ServerSupport.waitFor(() -> server.user(user).favorites.size() == 1);
        assertEquals("1", server.user(user).favorites.get(0).type);
        assertEquals("1", server.user(user).favorites.get(0).id);
        favorite.performClick();
        assertEquals(R.drawable.nofavorite, background(favorite));
        // A second click removes the stored favourite again.
        ServerSupport.waitFor(() -> server.user(user).favorites.isEmpty());
    }

    @Test
    public void followAndUnfollow() {
        ExpertMainActivity a = open("1");
        // Finds the favorite button in the expert card. The house rows share this id, and view()
        // returns the card's button because the card comes first.
        View favorite = view(a, R.id.favorite);
        favorite.performClick();
        // Following sets result code 300 and unfollowing sets 400. The server's favorites are read
        // right after these waits, so the test counts on the code being set only once the server
        // has answered.
        ServerSupport.waitFor(() -> shadowOf(a).getResultCode() == 300);
        assertEquals(R.drawable.favorite, background(favorite));
        assertEquals("2", server.user(user).favorites.get(0).type);
        assertEquals("1", server.user(user).favorites.get(0).id);
        // opened again, the page shows the stored state
        assertEquals(R.drawable.favorite, background(view(open("1"), R.id.favorite)));

        // A second expert page was opened above, but these clicks still go to the first activity's
        // button.
        favorite.performClick();
        ServerSupport.waitFor(() -> shadowOf(a).getResultCode() == 400);
        assertEquals(R.drawable.nofavorite, background(favorite));
        assertTrue(server.user(user).favorites.isEmpty());
    }

    @Test
    public void callShareAndChat() {
        ExpertMainActivity a = open("1");
        // Tapping the phone area must start a direct ACTION_CALL with a tel: URI holding the
        // expert's number.
        view(a, R.id.linearLayout_mobile).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        // The share button is looked up on the activity rather than among the list rows. The
        // chooser wraps an ACTION_SEND whose subject is the expert's name and whose text contains
        // the expert's share link.
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("张伟", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.houseapp.example/share/expert/1"));

        // chat opens once the chat sign-in (started by the screen) has succeeded
        ServerSupport.waitFor(() -> MyApplication.getInstance().isLogin);
        // The chat intent carries the expert's id, name and an avatar URL built from the server's
        // base URL.
        view(a, R.id.linearLayout_char).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("userId"));
        assertEquals("张伟", chat.getStringExtra("userName"));
        assertEquals(server.url() + "/img/expert1.png", chat.getStringExtra("imgUrl"));
    }

    /** A house row opens the house page; a favourite set there shows in the row and in FAVORITESHOUSE. */
    @Test
    public void houseRowAndItsFavourite() throws Exception {
        ExpertMainActivity a = open("1");
        AbPullListView list = (AbPullListView) a.findViewById(R.id.listview_houseResous);
        // item 1 is below the pull list's own header row and the expert's card
        list.performItemClick(null, 1 + 2, 0);
        // performItemClick receives a null view, so the page must open the house using only the
        // position.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseResouseInfoActivity.class.getName(), open.getComponent().getClassName());
        // The started intent must carry the id of wrapped item 1, which proves the two header rows
        // were subtracted from position 3.
        String houseId = ((HouseResouseBean) houses(list).getItem(1)).getId();
        assertEquals(houseId, open.getStringExtra("id"));

        // Runs the real house page using the intent the expert page produced.
        HouseResouseInfoActivity house = Robolectric.buildActivity(HouseResouseInfoActivity.class, open).setup().get();
        final TextView community = (TextView) house.findViewById(R.id.community);
        // A filled community field shows that the house details have loaded; favouriting before
        // that point is not tested.
        ServerSupport.waitFor(() -> community.getText().length() > 0);
        house.findViewById(R.id.favorite).performClick();
        // The house page sets result code 100 after favouriting. That code and its result intent
        // are passed back to the expert page with receiveResult, just as returning from the house
        // page would.
        ServerSupport.waitFor(() -> shadowOf(house).getResultCode() == 100);
        house.finish();
        shadowOf(a).receiveResult(open, shadowOf(house).getResultCode(), shadowOf(house).getResultIntent());

        // Only house row 1 now shows the favourite drawable while row 0 keeps nofavorite, so the
        // result is applied to the matching house alone.
        assertEquals(R.drawable.nofavorite, background(houses(list).getView(0, null, list).findViewById(R.id.favorite)));
        assertEquals(R.drawable.favorite, background(houses(list).getView(1, null, list).findViewById(R.id.favorite)));
        // Fetches the user's house favourites from the server's list endpoint. The JSON must
        // include the house id and a houseCount of 1.
        String favourites = HousePageTest.post(server.url() + "/mobile/favorites/list/1", "userId=" + user + "&currentPage=1");
        assertTrue(favourites, favourites.contains("\"id\":\"" + houseId + "\""));
        assertTrue(favourites, favourites.contains("\"houseCount\":\"1\""));
    }
}
