/*
 * Drives the house detail screen under Robolectric against a local server, checking the fields it
 * fills, the favourite toggle, forwarding the house to a recent contact, the call, share and chat
 * buttons, and how the "from" extra changes the page. Each test signs in through ServerSupport in
 * setUp, then opens the screen with an intent and polls with waitFor until the asynchronous load
 * has filled the page. Results are read from views, from the next intent the activity's shadow
 * recorded as started, from the result code the activity sets, and from the server's own state.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/** HouseResouseInfoActivity (issue 6), opened as the house lists open it: extras "id" and "from". */
@RunWith(RobolectricTestRunner.class)
public class HousePageTest {
    /**
     * Local server shared with ServerSupport; its url() prefixes the image and API addresses
     * checked below, and user() exposes a user's stored favourites.
     */
    private LocalServer server;
    /**
     * Id returned by signIn, sent as userId when the favourites list is queried and used to look
     * the user up on the server.
     */
    private String user;

    @Before
    public void setUp() {
        server = ServerSupport.server();
        user = ServerSupport.signIn();
    }

    /** House id as the caller from opens it; waits for the house to show. */
    private static HouseResouseInfoActivity open(String id, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseResouseInfoActivity.class);
        intent.putExtra("id", id);
        // A null from leaves the extra out entirely, which is the case openedWithoutFrom covers.
        if (from != null) {
            intent.putExtra("from", from);
        }
        // setup() runs the activity through create, start and resume, so the load request is
        // already issued but its reply arrives later.
        HouseResouseInfoActivity a = Robolectric.buildActivity(HouseResouseInfoActivity.class, intent).setup().get();
        // the title bar reads 房源详情 until then
        ServerSupport.waitFor(() -> text(a, R.id.community).startsWith("小区："));
        return a;
    }

    /**
     * Casts the found view to TextView, so every id passed here must name a text view in the
     * activity's layout.
     */
    private static String text(HouseResouseInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A form POST to the local server, as the app sends it; returns the reply. */
    static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send the body as a POST; the output stream is
        // closed before getInputStream sends the request and reads the reply, which throws
        // IOException on an error status and so fails the calling test.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bannerFactsAndExpertCard() {
        HouseResouseInfoActivity a = open("1", "ExpertMainActivity");
        assertEquals("望京花园 南北通透三居室", text(a, R.id.titlebar_title));
        assertEquals("小区：望京花园", text(a, R.id.community));
        assertEquals("户型：3室2厅2卫", text(a, R.id.bedroom_hall_toilet));
        assertEquals("房款：860万", text(a, R.id.price));
        assertEquals("楼层情况：第12层,共18层", text(a, R.id.floor));
        assertEquals("20000元佣金", text(a, R.id.commission));
        assertEquals("张伟", text(a, R.id.name));
        // The expected level text keeps its trailing space; the equality check depends on it.
        assertEquals("金牌专家 ", text(a, R.id.level));
        ConvenientBanner<?> banner = (ConvenientBanner<?>) a.findViewById(R.id.convenientBanner);
        // The banner's first child is its ViewPager; an adapter count of 3 means the banner pages
        // through three images for house 1.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.zhuanfa).getVisibility());

        a.findViewById(R.id.circleImageView).performClick();
        // The avatar opens ExpertMainActivity with id "1", the same id that chatCallAndShare sees
        // as the chat userId.
        Intent expert = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("1", expert.getStringExtra("id"));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        HouseResouseInfoActivity a = open("2", "HouseResouseListActivity");
        View favorite = a.findViewById(R.id.favorite);
        assertEquals(R.drawable.nofavorite, ExpertPageTest.background(favorite));
        favorite.performClick();
        // The activity sets result code 100 once adding succeeds and 200 once removing succeeds,
        // so waiting on it confirms the server round trip ended before the icon is checked.
        ServerSupport.waitFor(() -> shadowOf(a).getResultCode() == 100);
        assertEquals(R.drawable.favorite, ExpertPageTest.background(favorite));
        // Page 1 of the user's favourites, as JSON, now holds an entry whose id is "2".
        assertTrue(post(server.url() + "/mobile/favorites/list/1", "userId=" + user).contains("\"id\":\"2\""));
        // opened again it shows the favourite
        assertEquals(R.drawable.favorite, ExpertPageTest.background(open("2", "other").findViewById(R.id.favorite)));

        // A second click on the same activity, now showing the filled icon, removes the favourite.
        favorite.performClick();
        ServerSupport.waitFor(() -> shadowOf(a).getResultCode() == 200);
        assertEquals(R.drawable.nofavorite, ExpertPageTest.background(favorite));
        // The server's list is empty again, so the one click-added entry was the only favourite.
        assertTrue(server.user(user).favorites.isEmpty());
    }

    /** The forward dialog lists the recent contacts; a pick opens their chat with the house card. */
    @Test
    public void forwardToRecentContact() throws Exception {
        HouseResouseInfoActivity a = open("1", "ExpertMainActivity");
        a.findViewById(R.id.zhuanfa).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ListView contacts = (ListView) dialog.findViewById(R.id.abPullListView);
        // The adapter count includes the pull list's header and footer rows, so the wait ends only
        // once at least one contact row has arrived.
        ServerSupport.waitFor(() -> contacts.getAdapter().getCount() > contacts.getHeaderViewsCount() + contacts.getFooterViewsCount());
        // the pull list's own header row, then the four contacts, latest first
        assertEquals(4, contacts.getAdapter().getCount() - contacts.getHeaderViewsCount() - contacts.getFooterViewsCount());
        // Index 0 is the header row, so position 2 is the second contact.
        View second = contacts.getAdapter().getView(2, null, contacts);
        assertEquals("李娜", ((TextView) second.findViewById(R.id.name)).getText().toString());

        // Picking a contact starts ChatActivity with that contact's userId, userName and imgUrl,
        // and a JSON "data" card built from the loaded house: id, title, layout, first image and a
        // fixed "ok" marker.
        contacts.performItemClick(second, 2, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("userId"));
        assertEquals("李娜", chat.getStringExtra("userName"));
        assertEquals(server.url() + "/img/expert2.png", chat.getStringExtra("imgUrl"));
        JSONObject card = new JSONObject(chat.getStringExtra("data"));
        assertEquals("1", card.getString("id"));
        assertEquals("望京花园 南北通透三居室", card.getString("title"));
        assertEquals("3室2厅2卫", card.getString("layout"));
        assertEquals(server.url() + "/img/house1_1.png", card.getString("imgUrl"));
        assertEquals("!@!@zgspdyd!@!@", card.getString("ok"));
        // Forwarding also finishes the detail screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void chatCallAndShare() {
        HouseResouseInfoActivity a = open("1", "ExpertMainActivity");
        // The mobile button starts ACTION_CALL directly with a tel: URI holding the expert's
        // number, with no dialer step.
        a.findViewById(R.id.mobile).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        a.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the real ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("望京花园 南北通透三居室", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.houseapp.example/share/house/1"));

        // The chat button is pressed only after the application reports a login, since the test
        // waits for that first.
        ServerSupport.waitFor(() -> MyApplication.getInstance().isLogin);
        a.findViewById(R.id.text_char).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat goes to the house's expert, userId "1", not to a contact.
        assertEquals("1", chat.getStringExtra("userId"));
        assertEquals("张伟", chat.getStringExtra("userName"));
    }

    @Test
    public void openedFromChatHidesForwardAndChat() {
        HouseResouseInfoActivity a = open("1", "chatActivity");
        // From a chat the forward button is hidden with INVISIBLE, and the chat button stops
        // taking clicks, while the expert card is still filled.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.zhuanfa).getVisibility());
        assertFalse(a.findViewById(R.id.text_char).isClickable());
        assertEquals("张伟", text(a, R.id.name));
    }

    /** A caller that passes no "from" gets the full page. */
    @Test
    public void openedWithoutFrom() {
        HouseResouseInfoActivity a = open("1", null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.zhuanfa).getVisibility());
        assertTrue(a.findViewById(R.id.text_char).isClickable());
    }

    /** Until the house has loaded there is no card to forward, so the dialog stays shut. */
    @Test
    public void noForwardBeforeTheHouseLoads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseResouseInfoActivity.class);
        // An id the server has no house for, so the load fails and shows a toast whose expected
        // text ends in a space.
        intent.putExtra("id", "999");
        intent.putExtra("from", "other");
        HouseResouseInfoActivity a = Robolectric.buildActivity(HouseResouseInfoActivity.class, intent).setup().get();
        ServerSupport.waitFor(() -> "获取数据失败 ".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.zhuanfa).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes whether no dialog was ever built or one exists but is not showing.
        assertTrue(latest == null || !latest.isShowing());
        // Nothing was started either, so the click had no effect at all.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
