/*
 * Drives the app's chat screens under Robolectric against a local HTTP server that every test
 * shares. Each test signs a user in, opens the home screen's chat list or a ChatActivity, clicks
 * views, and polls with ServerSupport.waitFor until the views or the server's last recorded
 * request parameters show the expected state. Rows are read through the pull list's
 * HeaderViewListAdapter, so a wrapped-adapter index is one less than the ListView position given
 * to performItemClick. For example, position 3 opens row 2. Some tests reach LocalServer's private
 * HttpServer by reflection to hold one path's replies, and take that handler off again in a
 * finally block.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.sun.net.httpserver.HttpServer;
import com.easemob.chat.EMChatManager;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.activity.MyFavoriteActivity;
import com.jalsavik.zhaimao.chat.activity.ChatActivity;
import com.jalsavik.zhaimao.model.ChatListBean;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.LocalServer;
import localserver.Model;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Marker the chat code wraps around a house card: the tests put it in the card JSON's "ok"
     * field and expect the saved message info to be this marker followed by the whole card JSON.
     */
    private static final String MARK = "!@!@zgspdyd!@!@";
    /**
     * Set before every test from ServerSupport; its lastParams and user data are read to check
     * what the app sent.
     */
    private LocalServer server;
    /**
     * Id of the user signed in for this test, used to tell this test's requests from another
     * test's on the shared server.
     */
    private String userId;

    /**
     * A fresh sign-in for each test, so userId always matches the account the app currently uses.
     */
    @Before
    public void setUp() {
        server = ServerSupport.server();
        userId = ServerSupport.signIn();
    }

    /** MainActivity2 with the chat list shown by the menu's chat button, once the first page is in. */
    private MainActivity2 chatList() {
        // setup() takes the activity through create, start and resume before any view is looked
        // up.
        final MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ServerSupport.waitFor(() -> main.findViewById(R.id.radiobutton_chat) != null);
        main.findViewById(R.id.radiobutton_chat).performClick();
        // All three parts are checked in order because the list, its adapter and the first page
        // can each still be missing at first. Callers may index rows once the count is above zero.
        ServerSupport.waitFor(() -> list(main) != null && list(main).getAdapter() != null
                && rows(main).getCount() > 0);
        return main;
    }

    private static ListView list(Activity main) {
        // The same view serves both as a plain ListView and, in the refresh test, as an
        // AbPullListView.
        return (ListView) main.findViewById(R.id.chatlist);
    }

    private static ListAdapter rows(Activity main) {
        // The pull list adds one header row; the wrapped adapter holds the conversations.
        return ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
    }

    private static ChatListBean row(Activity main, int i) {
        return (ChatListBean) rows(main).getItem(i);
    }

    private static TextView badge(Activity main) {
        FrameLayout frame = (FrameLayout) main.findViewById(R.id.tip_frame);
        // The unread-count badge is taken as the frame's last child.
        return (TextView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Linear scan of the server's expert data; gives null when no expert has the id, which would
     * then fail an equality assertion.
     */
    private static String expertName(LocalServer server, String id) {
        for (Model.Expert e : server.data.experts) {
            if (e.id.equals(id)) {
                return e.name;
            }
        }
        return null;
    }

    /** Whether this test's user has sent a request to path (the server is shared by every test). */
    private boolean sent(String path) {
        // Null until some request has reached the path, hence the null check before reading the
        // user id.
        Map<String, String> p = server.lastParams(path);
        return p != null && userId.equals(p.get("userId"));
    }

    private void waitForChatLogin() {
        // Opening a chat from a row needs the chat sign-in to have finished;
        // failedChatLoginDoesNotMarkLoggedIn shows that a click without it starts nothing.
        ServerSupport.waitFor(() -> MyApplication.getInstance().isLogin);
    }

    @Test
    public void chatButtonShowsConversationsAndBadge() {
        MainActivity2 main = chatList();
        // The seeded user has three conversations; the first is with expert 1, whose unread dot
        // shows while row 1's is gone.
        assertEquals(3, rows(main).getCount());
        assertEquals("1", row(main, 0).getId());
        View first = rows(main).getView(0, null, list(main));
        assertEquals(expertName(server, "1"), ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("您好，这套房子明天上午可以看房", ((TextView) first.findViewById(R.id.info)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.chat_unread_point).getVisibility());
        assertEquals(View.GONE, rows(main).getView(1, null, list(main)).findViewById(R.id.chat_unread_point).getVisibility());
        // The badge is filled in after the list, so it is polled rather than read at once.
        ServerSupport.waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("3", badge(main).getText().toString());

        // Keyword search (IME search action), then a search with no match shows the search hint.
        EditText edit = (EditText) main.findViewById(R.id.editText);
        edit.setText("云锦府");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerSupport.waitFor(() -> rows(main).getCount() == 1);
        assertEquals("7", row(main, 0).getId());
        // A keyword search starts again from page 1.
        assertEquals("1", server.lastParams("/mobile/chat/list").get("currentPage"));
        edit.setText("无此内容");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Zero rows here means the reply arrived and was applied, not that the old list was kept.
        ServerSupport.waitFor(() -> rows(main).getCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_hint).getVisibility());
    }

    /** The local server's HTTP server, to answer one path otherwise for a while (a more specific context wins). */
    private HttpServer http() throws ReflectiveOperationException {
        // Reads the live server object, so a context added to it stays in force until
        // removeContext.
        Field field = LocalServer.class.getDeclaredField("http");
        field.setAccessible(true);
        return (HttpServer) field.get(server);
    }

    @Test
    public void refreshStopsOnAFailedOrBadLoadAndALateReplyIsIgnored() throws Exception {
        // CHATLIST is a static URL that the chat list loads from; it is kept here and put back in
        // finally so later tests reach the real path.
        String chats = AppConfig.CHATLIST;
        try {
            // The two swaps point the list first at a path the server does not handle, then at one
            // that answers but not with a chat list. The shared helper checks that the pull
            // refresh stops in both cases.
            PersonalCenterTest.refreshStopsOnFailure((AbPullListView) list(chatList()),
                    () -> AppConfig.CHATLIST = AppConfig.URL + "/nowhere",
                    () -> AppConfig.CHATLIST = AppConfig.URL + "/mobile/favorites/create");
        } finally {
            AppConfig.CHATLIST = chats;
        }

        // The list's reply arrives after the app was left.
        ActivityController<MainActivity2> left = Robolectric.buildActivity(MainActivity2.class).setup();
        ServerSupport.waitFor(() -> left.get().findViewById(R.id.radiobutton_chat) != null);
        CountDownLatch hold = new CountDownLatch(1);
        String path = AppConfig.CHATLIST.substring(AppConfig.CHATLIST.indexOf("/", "http://".length()));
        // The replacement handler blocks for up to 10 s on the latch, then answers success with an
        // empty list. The reply is therefore sent only after the activity is gone.
        http().createContext(path, ex -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
            byte[] bytes = "{\"status\":\"1\",\"dataList\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        try {
            left.get().findViewById(R.id.radiobutton_chat).performClick();
            // Runs the fragment switch at once, so the chat fragment is in place before the
            // activity is torn down.
            left.get().getSupportFragmentManager().executePendingTransactions();
            left.pause().stop().destroy();
            hold.countDown();
            // Nothing is asserted here: the test passes if handling the late reply throws nothing.
            ServerSupport.waitFor(() -> true);
        } finally {
            // A second countDown does nothing if the first ran. It frees the handler thread when
            // an exception skipped the first.
            hold.countDown();
            // Without this, later tests would get the held, empty reply for the chat list.
            http().removeContext(path);
        }
    }

    @Test
    public void messageSentFromRowComesFirstInList() {
        MainActivity2 main = chatList();
        waitForChatLogin();
        // Position 3 is wrapped row 2, the conversation with expert 7, whose image URL must be
        // passed on.
        list(main).performItemClick(null, 3, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("userId"));
        assertEquals(expertName(server, "7"), open.getStringExtra("userName"));
        assertEquals(row(main, 2).getImgUrl(), open.getStringExtra("imgUrl"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // ChatActivity sends an unread request on opening; the test waits for it before typing, so
        // the requests seen later are the send's.
        ServerSupport.waitFor(() -> sent("/mobile/chat/unread"));
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("周六能看房吗");
        chat.findViewById(R.id.chat_send).performClick();
        ServerSupport.waitFor(() -> sent("/mobile/chat/save"));
        Map<String, String> saved = server.lastParams("/mobile/chat/save");
        assertEquals(userId, saved.get("userId"));
        assertEquals("7", saved.get("expertId"));
        assertEquals("周六能看房吗", saved.get("info"));
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        // The message just sent is expected as the last row of the message list.
        View last = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertEquals("周六能看房吗", ((TextView) last.findViewById(R.id.chat_text)).getText().toString());

        chat.finish();
        // Finishing the chat sets result code 8. Handing that result back to the home screen makes
        // it reload, and expert 7 then comes first.
        assertEquals(8, shadowOf(chat).getResultCode());
        shadowOf(main).receiveResult(open, 8, null);
        ServerSupport.waitFor(() -> "7".equals(row(main, 0).getId()));
        View first = rows(main).getView(0, null, list(main));
        assertEquals("周六能看房吗", ((TextView) first.findViewById(R.id.info)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.chat_unread_point).getVisibility());
        // Expert 7's unread message is read: only expert 1's two are left on the badge.
        ServerSupport.waitFor(() -> "2".equals(badge(main).getText().toString()));
    }

    @Test
    public void deletedChatIsGone() {
        MainActivity2 main = chatList();
        // Deleting wrapped row 1, the conversation with expert 2, leaves experts 1 and 7 in that
        // order.
        View second = rows(main).getView(1, null, list(main));
        second.findViewById(R.id.delete).performClick();
        ServerSupport.waitFor(() -> rows(main).getCount() == 2);
        assertEquals("2", server.lastParams("/mobile/chat/delete").get("expertId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row(main, 0).getId());
        assertEquals("7", row(main, 1).getId());
        // The server's own record is checked as well as the list, so a row hidden only on screen
        // would not pass.
        assertEquals(2, server.user(userId).chats.size());

        // Two deletes before the first reply: each reply removes its own row.
        rows(main).getView(0, null, list(main)).findViewById(R.id.delete).performClick();
        rows(main).getView(1, null, list(main)).findViewById(R.id.delete).performClick();
        ServerSupport.waitFor(() -> rows(main).getCount() == 0);
        assertTrue(server.user(userId).chats.isEmpty());
    }

    @Test
    public void houseCardFromFavouritesFromExpertPage() {
        Intent expert = new Intent(RuntimeEnvironment.getApplication(), ExpertMainActivity.class);
        expert.putExtra("id", "2");
        ExpertMainActivity page = Robolectric.buildActivity(ExpertMainActivity.class, expert).setup().get();
        // The expert's header (name, chat button) is the list's row after the pull header.
        ListView houses = (ListView) page.findViewById(R.id.listview_houseResous);
        // The header view is taken once and kept, so the wait below can watch its name being
        // filled in.
        final View header = houses.getAdapter().getView(1, null, houses);
        waitForChatLogin();
        ServerSupport.waitFor(() -> ((TextView) header.findViewById(R.id.name)).getText().length() > 0);
        // The chat button needs the chat sign-in, which was awaited just above.
        header.findViewById(R.id.linearLayout_char).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("userId"));
        assertEquals(expertName(server, "2"), open.getStringExtra("userName"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The house button opens MyFavoriteActivity to pick a favourite house; its answer is
        // simulated below.
        chat.findViewById(R.id.chat_house).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyFavoriteActivity.class.getName(), pick.getComponent().getClassName());
        String card = "{\"id\":\"3\",\"title\":\"望京花园 精装一居\",\"price\":\"总房款300\",\"ok\":\"" + MARK + "\"}";
        // Result code 200 with the card JSON in the "data" extra sends the card as a message
        // without pressing send.
        shadowOf(chat).receiveResult(pick, 200, new Intent().putExtra("data", card));
        ServerSupport.waitFor(() -> sent("/mobile/chat/save"));
        assertEquals(MARK + card, server.lastParams("/mobile/chat/save").get("info"));

        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        int last = messages.getAdapter().getCount() - 1;
        View row = messages.getAdapter().getView(last, null, messages);
        assertEquals("望京花园 精装一居", ((TextView) row.findViewById(R.id.card_title)).getText().toString());
        // Clicking a card message opens the house it names, marked as coming from the chat.
        messages.performItemClick(row, last, last);
        Intent house = shadowOf(chat).getNextStartedActivity();
        assertEquals(HouseResouseInfoActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("3", house.getStringExtra("id"));
        assertEquals("chatActivity", house.getStringExtra("from"));

        // In the chat list the card reads as a house with its title, not as its JSON.
        MainActivity2 main = chatList();
        assertEquals("2", row(main, 0).getId());
        View first = rows(main).getView(0, null, list(main));
        assertEquals("[房源]望京花园 精装一居", ((TextView) first.findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void houseForwardedFromHousePageIsSentOnOpen() {
        // As HouseResouseInfoActivity forwards a house to an expert.
        String card = "{\"id\":\"1\",\"title\":\"望京花园 三居室\",\"ok\":\"" + MARK + "\"}";
        // With the "data" and "from" extras set this way, opening the chat sends the card at once
        // with no click.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        open.putExtra("data", card);
        open.putExtra("from", "HouseResouseInfoActivity");
        open.putExtra("userName", expertName(server, "1"));
        open.putExtra("userId", "1");
        // The image URL extra holds the screen name, as the forwarding screen sets it.
        open.putExtra("imgUrl", "HouseResouseInfoActivity");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ServerSupport.waitFor(() -> sent("/mobile/chat/save"));
        assertEquals(userId, server.lastParams("/mobile/chat/save").get("userId"));
        assertEquals(MARK + card, server.lastParams("/mobile/chat/save").get("info"));
        chat.finish();
        assertEquals(8, shadowOf(chat).getResultCode());
        // Finishing the chat stores the tag "chat" in the shared preferences as well as setting
        // result code 8.
        assertEquals("chat", new SharedPreferenceUtil(chat).getTag());
    }

    @Test
    public void failedChatLoginDoesNotMarkLoggedIn() {
        // The chat account exists with another password, and nobody is signed in to chat.
        final AtomicBoolean done = new AtomicBoolean();
        // One callback serves both sign-ins. done is set on success or failure, and reset between
        // them, so each wait covers only its own sign-in.
        EMCallBack back = new EMCallBack() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                done.set(true);
            }
        };
        // Each sign-in is awaited in turn, so the home screen's own sign-in later starts with
        // nobody signed in.
        EMChatManager.getInstance().login(userId, "other", back);
        ServerSupport.waitFor(done::get);
        done.set(false);
        EMChatManager.getInstance().login(userId, "", back);
        ServerSupport.waitFor(done::get);

        MainActivity2 main = chatList();
        // The home screen's chat sign-in fails and shows this toast; isLogin must stay false.
        ServerSupport.waitFor(() -> "聊天服务器登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.getInstance().isLogin);
        // Position 1 is the first conversation. The click must start nothing and answer at once
        // with the please-wait toast.
        list(main).performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        // shown at once; a late sign-in failure may reuse the toast afterwards
        assertTrue(ShadowToast.showedToast("聊天服务器登录中请稍后再试"));
        assertFalse(MyApplication.getInstance().isLogin);
    }

    /** The home screen closes before its chat sign-in answers: the answer must not crash the app. */
    @Test
    public void chatLoginAnsweredAfterTheScreenClosed() throws Exception {
        final AtomicBoolean out = new AtomicBoolean();
        // The failing empty sign-in only makes sure nothing is signed in; its error sets the flag
        // the wait below needs.
        EMChatManager.getInstance().login("", "", new EMCallBack() { // nobody is signed in to chat
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                out.set(true);
            }
        });
        ServerSupport.waitFor(out::get);
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception escaping on any thread, including the sign-in thread, is collected here
        // instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Field accounts = EMChatManager.class.getDeclaredField("accounts");
            accounts.setAccessible(true);
            // Holding the lock on EMChatManager's static accounts object keeps the sign-in waiting
            // while the home screen is created and destroyed.
            synchronized (accounts.get(null)) { // the sign-in waits until the screen is gone
                Robolectric.buildActivity(MainActivity2.class).setup().pause().stop().destroy();
            }
            // The sign-in thread is found by name and given up to 10 s to deliver its answer to
            // the closed screen.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("EMChatManager-login".equals(thread.getName())) {
                    thread.join(10000);
                }
            }
            // Runs whatever the answer posted to the main thread, so a crash there is collected
            // too.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The previous handler is put back even if the test fails, so other tests keep their
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list rather than checked with isEmpty, so a failure message lists
        // the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
