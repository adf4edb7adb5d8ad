/*
 * Covers the personal center and the screens it reaches: favourites with three tabs and
 * unfavouriting, and rating experts followed by phone binding with an SMS code. It also covers
 * recovery after failed refreshes and load-mores, clearing chats, feedback and the help pages.
 * Each test seeds the shared LocalServer for the signed-in user and launches an activity directly.
 * It then waits through ServerSupport.waitFor until replies are rendered before asserting on views
 * and on the server's stored data. Failures are forced by pointing static AppConfig urls elsewhere
 * for a while, and each such test restores them in a finally block so later tests see the real
 * endpoints.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.CharHelpActivity;
import com.jalsavik.zhaimao.activity.CommunityInfoActivity;
import com.jalsavik.zhaimao.activity.EvaluateActivity;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.FavoriteActivity;
import com.jalsavik.zhaimao.activity.FeedBackActivity;
import com.jalsavik.zhaimao.activity.HelpActivity;
import com.jalsavik.zhaimao.activity.HelpAllActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.activity.LocationHelpActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.activity.MessageListActivity;
import com.jalsavik.zhaimao.activity.MyFavoriteActivity;
import com.jalsavik.zhaimao.activity.SearchHelpActivity;
import com.jalsavik.zhaimao.activity.SettingActivity;
import com.jalsavik.zhaimao.activity.ShaiXuanHelpActivity;
import com.jalsavik.zhaimao.fragment.PersonalCenterFragment;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.Model;

/** The personal center and the screens only it opens: favourites, rating experts, settings, feedback, help. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private LocalServer server;
    private String user;

    @Before
    public void setUp() {
        server = ServerSupport.server();
        user = ServerSupport.signIn();
    }

    /**
     * Builds a new wrapper over the application's preferences on each call, so assertions read
     * whatever the app stored last.
     */
    private SharedPreferenceUtil prefs() {
        return new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T launch(Class<T> type) {
        // Creates, starts and resumes the activity through setup, with an explicit intent
        // addressed to the activity class.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so a missing launch fails the equality check
        // instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The row view of adapter item i (the pull list's own header is position 0). */
    private static View row(ListView list, int i) {
        // The offset is fixed at one header, unlike rows, which reads the header count from the
        // list.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static int rows(ListView list) {
        // Subtracts header and footer views from the adapter count to get the number of data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown dialog holding the view id, or null. */
    private static Dialog dialogWith(int id) {
        // Scans every dialog shown so far and returns the first that is still showing and contains
        // the view. Dialogs are told apart by a view only they hold: tv_commit for rating,
        // et_phoneNumber for phone binding and tv_sure for the clear confirmation.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private void favour(String type, String id) {
        // Inserts at the front of the user's favourites. For example, after house 1 and then house
        // 2, the list starts with 2, the id the favourites test gets from row 0. In these tests
        // type "1" marks houses, "2" experts and "3" communities.
        server.user(user).favorites.add(0, new Model.Fav(type, id));
    }

    @Test
    public void avatarOpensPersonalCenterWithUserAndRows() {
        MainActivity2 main = launch(MainActivity2.class);
        ServerSupport.waitFor(() -> main.findViewById(R.id.circleImageView) != null);
        main.findViewById(R.id.circleImageView).performClick();
        // Waits until the content fragment is the personal center and its name field shows the
        // user name from the server's reply.
        ServerSupport.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
            return f instanceof PersonalCenterFragment && "看房用户".equals(text(f.getView(), R.id.personal_name));
        });
        assertEquals("看房用户", prefs().getUserName());
        // The header url is the server's base url plus the image path, saved to preferences when
        // the personal center loads.
        assertEquals(server.url() + "/img/user.png", prefs().getHeaderUrl());

        int[] ids = {R.id.personal_favorite, R.id.personal_evaluate, R.id.personal_message, R.id.personal_setting,
                R.id.personal_help};
        Class<?>[] screens = {FavoriteActivity.class, EvaluateActivity.class, MessageListActivity.class,
                SettingActivity.class, HelpActivity.class};
        // Clearing the intents started so far lets each click's assertion read only the activity
        // that click started.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }

    @Test
    public void favouritesShowThreeTabsWithCountsAndOpenTheirPages() {
        favour("1", "1");
        favour("1", "2");
        favour("2", "3");
        favour("3", "4");
        FavoriteActivity activity = launch(FavoriteActivity.class);
        ListView houses = (ListView) activity.findViewById(R.id.listview_favorite);
        // Two house favourites were seeded, and the tab counts below follow the same seed: two
        // houses, one expert, one community.
        ServerSupport.waitFor(() -> rows(houses) == 2);
        assertEquals("2套房源", text(activity.getWindow().getDecorView(), R.id.tv_house));
        assertEquals("1位专家", text(activity.getWindow().getDecorView(), R.id.tv_expert));
        assertEquals("1个社区", text(activity.getWindow().getDecorView(), R.id.tv_community));
        assertEquals("望京花园 朝南两居", text(row(houses, 0), R.id.favorite_title));
        // The rl child holds the click handler, and the started intent carries id 2, the house
        // favourited last.
        row(houses, 0).findViewById(R.id.rl).performClick();
        Intent house = shadowOf(activity).getNextStartedActivity();
        assertEquals(HouseResouseInfoActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("2", house.getStringExtra("id"));

        activity.findViewById(R.id.tv_expert).performClick();
        ListView experts = (ListView) activity.findViewById(R.id.listview_expert);
        ServerSupport.waitFor(() -> rows(experts) == 1);
        assertEquals("王强", text(row(experts, 0), R.id.name));
        // Position 1 skips the pull header, matching row(experts, 0).
        experts.performItemClick(row(experts, 0), 1, 1);
        Intent expert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("3", expert.getStringExtra("id"));

        activity.findViewById(R.id.tv_community).performClick();
        ListView communities = (ListView) activity.findViewById(R.id.listview_community);
        ServerSupport.waitFor(() -> rows(communities) == 1);
        assertEquals("花家地小区", text(row(communities, 0), R.id.tv_title));
        communities.performItemClick(row(communities, 0), 1, 1);
        Intent community = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityInfoActivity.class.getName(), community.getComponent().getClassName());
        assertEquals("4", community.getStringExtra("id"));
    }

    /** Hearts tapped on two rows before the replies come: each reply removes its own row. */
    @Test
    public void unfavouritingRowsRemovesThemAndLowersTheCounts() {
        // Seeds houses 1 to 3 and communities 4 to 6, each inserted at the front, so the rows read
        // 3, 2, 1 and 6, 5, 4.
        for (int i = 1; i <= 3; i++) {
            favour("1", String.valueOf(i));
            favour("3", String.valueOf(i + 3));
        }
        FavoriteActivity activity = launch(FavoriteActivity.class);
        View screen = activity.getWindow().getDecorView();
        ListView houses = (ListView) activity.findViewById(R.id.listview_favorite);
        ServerSupport.waitFor(() -> rows(houses) == 3);
        assertEquals("望京花园 朝南两居", text(row(houses, 1), R.id.favorite_title));
        // Both hearts are tapped before either reply is handled. Each reply must remove its own
        // row, so only the middle row, house 2, should remain.
        row(houses, 0).findViewById(R.id.iv_favorite).performClick();
        row(houses, 2).findViewById(R.id.iv_favorite).performClick();
        ServerSupport.waitFor(() -> rows(houses) == 1);
        assertEquals("1套房源", text(screen, R.id.tv_house));
        assertEquals("望京花园 朝南两居", text(row(houses, 0), R.id.favorite_title));

        activity.findViewById(R.id.tv_community).performClick();
        ListView communities = (ListView) activity.findViewById(R.id.listview_community);
        ServerSupport.waitFor(() -> rows(communities) == 3);
        // The middle community's title is kept so the test can check that it is the row left after
        // the other two are removed.
        String kept = text(row(communities, 1), R.id.tv_title);
        row(communities, 0).findViewById(R.id.iv_favorite).performClick();
        row(communities, 2).findViewById(R.id.iv_favorite).performClick();
        ServerSupport.waitFor(() -> rows(communities) == 1);
        assertEquals("1个社区", text(screen, R.id.tv_community));
        assertEquals(kept, text(row(communities, 0), R.id.tv_title));

        // On the server, only house 2 and community 5 remain of the six seeded favourites.
        assertEquals(2, server.user(user).favorites.size());
        assertNotNull(favourite("1", "2"));
        assertNotNull(favourite("3", "5"));
    }

    private Model.Fav favourite(String type, String id) {
        for (Model.Fav f : server.user(user).favorites) {
            if (f.type.equals(type) && f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** Opens EvaluateActivity, rates the first expert good and returns the activity once the reply is shown. */
    private EvaluateActivity rateFirstExpert() {
        EvaluateActivity activity = launch(EvaluateActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview_evaluate);
        // Four rows are expected from the seeded contacts; the first row is the expert whose
        // rating is tested.
        ServerSupport.waitFor(() -> rows(list) == 4);
        assertEquals("张伟", text(row(list, 0), R.id.evaluate_name));
        assertEquals("去评价", text(row(list, 0), R.id.evaluate));
        row(list, 0).findViewById(R.id.evaluate).performClick();
        // The evaluate button opens the rating dialog straight away, so it can be looked up with
        // no wait.
        Dialog rating = dialogWith(R.id.tv_commit);
        assertEquals("张伟", ((TextView) rating.findViewById(R.id.dialog_name)).getText().toString());
        rating.findViewById(R.id.ln_good).performClick();
        ((TextView) rating.findViewById(R.id.edittext)).setText("很专业");
        rating.findViewById(R.id.tv_commit).performClick();
        assertFalse(rating.isShowing());
        // The button label changes to the rated text only after the reply; a fresh getView
        // reflects the current data.
        ServerSupport.waitFor(() -> "已评价".equals(text(row(list, 0), R.id.evaluate)));
        return activity;
    }

    @Test
    public void ratingAnExpertThenBindingThePhone() {
        EvaluateActivity activity = rateFirstExpert();
        // A good rating is stored as score 3 on the newest comment.
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        Model.Comment comment = server.comments.get(server.comments.size() - 1);
        assertEquals(user, comment.userId);
        assertEquals("1", comment.expertId);
        assertEquals("3", comment.score);
        assertEquals("很专业", comment.comment);

        // After the first rating, with no phone bound yet, a binding dialog is showing.
        Dialog bind = dialogWith(R.id.et_phoneNumber);
        assertNotNull(bind);
        TextView number = (TextView) bind.findViewById(R.id.tv_number);
        ((TextView) bind.findViewById(R.id.et_phoneNumber)).setText("1380013800");
        // Ten digits leave the get-code button disabled, and eleven enable it.
        assertFalse(number.isEnabled());
        ((TextView) bind.findViewById(R.id.et_phoneNumber)).setText("13800138000");
        assertTrue(number.isEnabled());
        number.performClick();
        TextView code = (TextView) bind.findViewById(R.id.ed_number);
        ServerSupport.waitFor(() -> code.getText().length() > 0);
        // The code that appears in the field must equal the one the server recorded for this
        // number.
        assertEquals(server.user(user).codes.get("13800138000"), code.getText().toString());
        // During the countdown the button is disabled and its label ends with the
        // seconds-remaining suffix.
        assertFalse(number.isEnabled());
        assertTrue(number.getText().toString().endsWith("s重新获取"));
        // The countdown lets a new code be asked for after 60 s.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", number.getText().toString());
        assertTrue(number.isEnabled());

        // Confirming sends the number and code. On success the server and the preferences both
        // hold the number, and the dialog closes.
        bind.findViewById(R.id.tv_sure).performClick();
        ServerSupport.waitFor(() -> "手机绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800138000", server.user(user).mobile);
        assertEquals("13800138000", prefs().getBindPhone());
        assertFalse(bind.isShowing());


        // With a phone bound, the next rating asks no more.
        ListView list = (ListView) activity.findViewById(R.id.listview_evaluate);
        // Row 1 is rated poor, stored as score 1; with a phone bound, no binding dialog may
        // appear.
        row(list, 1).findViewById(R.id.evaluate).performClick();
        Dialog rating = dialogWith(R.id.tv_commit);
        rating.findViewById(R.id.ln_poor).performClick();
        ((TextView) rating.findViewById(R.id.edittext)).setText("一般般");
        rating.findViewById(R.id.tv_commit).performClick();
        ServerSupport.waitFor(() -> "已评价".equals(text(row(list, 1), R.id.evaluate)));
        assertEquals("1", server.comments.get(server.comments.size() - 1).score);
        assertNull(dialogWith(R.id.et_phoneNumber));
    }

    @Test
    public void closingTheRatingDropsTheScoreAndARatingNeedsScoreAndComment() {
        EvaluateActivity activity = launch(EvaluateActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview_evaluate);
        ServerSupport.waitFor(() -> rows(list) == 4);
        row(list, 0).findViewById(R.id.evaluate).performClick();
        Dialog rating = dialogWith(R.id.tv_commit);
        rating.findViewById(R.id.ln_good).performClick();
        // The close button hides the dialog, and the next tap on the row shows the same dialog
        // object again. The earlier score must not carry over, so text alone is then refused.
        rating.findViewById(R.id.imageView_dis).performClick();
        assertFalse(rating.isShowing());

        row(list, 0).findViewById(R.id.evaluate).performClick();
        assertTrue(rating.isShowing());
        ((TextView) rating.findViewById(R.id.edittext)).setText("很专业");
        rating.findViewById(R.id.tv_commit).performClick();
        assertEquals("请评论后再提交", ShadowToast.getTextOfLatestToast());
        rating.findViewById(R.id.ln_middle).performClick();
        ((TextView) rating.findViewById(R.id.edittext)).setText("");
        rating.findViewById(R.id.tv_commit).performClick();
        // The second commit, score without text, also leaves the dialog open.
        assertTrue(rating.isShowing());
        // Idles a second so any request a refused commit might have sent would finish before the
        // server's comments are scanned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Model.Comment c : server.comments) {
            assertFalse(user.equals(c.userId));
        }
    }

    @Test
    public void wrongSmsCodeDoesNotBindThePhone() {
        rateFirstExpert();
        Dialog bind = dialogWith(R.id.et_phoneNumber);
        ((TextView) bind.findViewById(R.id.et_phoneNumber)).setText("13900139000");
        bind.findViewById(R.id.tv_number).performClick();
        TextView code = (TextView) bind.findViewById(R.id.ed_number);
        ServerSupport.waitFor(() -> code.getText().length() > 0);
        String right = code.getText().toString();
        // Keeps the first five characters and replaces the sixth with a different digit, so a
        // six-digit code becomes wrong in one place without its value being known.
        code.setText(right.substring(0, 5) + (right.charAt(5) == '0' ? '1' : '0'));
        bind.findViewById(R.id.tv_sure).performClick();
        ServerSupport.waitFor(() -> "手机绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed bind leaves both the server's mobile field and the stored phone empty.
        assertEquals("", server.user(user).mobile);
        assertEquals("", prefs().getBindPhone());
    }

    /** Pulls the list down past its header and lets go, as a finger would. */
    private static void pull(AbPullListView list) {
        // Presses at y=10, then makes eight moves of 100 pixels (110, 210, … 810) and releases at
        // 810, an 800-pixel drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 110; y <= 810; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
    }

    private static String pullHeader(AbPullListView list) {
        // Adapter position 0 is the pull header, and its first child holds the status label.
        return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
    }

    /** Refreshes the list against a failing url and a status "0" reply; the refresh indicator must stop each time. */
    static void refreshStopsOnFailure(AbPullListView list, Runnable pointAtFailure, Runnable pointAtBadStatus) {
        // The label must return to idle after each kind of failure; the second url is set only
        // after the first refresh has settled.
        pointAtFailure.run();
        pull(list);
        assertEquals("正在刷新...", pullHeader(list));
        ServerSupport.waitFor(() -> "下拉刷新".equals(pullHeader(list)));
        pointAtBadStatus.run();
        pull(list);
        assertEquals("正在刷新...", pullHeader(list));
        ServerSupport.waitFor(() -> "下拉刷新".equals(pullHeader(list)));
    }

    @Test
    public void refreshIndicatorStopsWhenTheLoadFails() {
        // Both urls are static and shared with later tests, so they are saved here and restored in
        // finally.
        String contacts = AppConfig.EXPERTLIST, favourites = AppConfig.FAVORITESHOUSE;
        try {
            EvaluateActivity evaluate = launch(EvaluateActivity.class);
            AbPullListView list = (AbPullListView) evaluate.findViewById(R.id.listview_evaluate);
            ServerSupport.waitFor(() -> rows(list) == 4);
            refreshStopsOnFailure(list, () -> AppConfig.EXPERTLIST = AppConfig.URL + "/nowhere",
                    () -> AppConfig.EXPERTLIST = AppConfig.URL + "/mobile/favorites/create");

            favour("1", "1");
            MyFavoriteActivity mine = launch(MyFavoriteActivity.class);
            AbPullListView houses = (AbPullListView) mine.findViewById(R.id.listview_message);
            // One seeded house gives one row on the house favourites screen.
            ServerSupport.waitFor(() -> rows(houses) == 1);
            refreshStopsOnFailure(houses, () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/nowhere",
                    () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/mobile/favorites/create");
        } finally {
            AppConfig.EXPERTLIST = contacts;
            AppConfig.FAVORITESHOUSE = favourites;
        }
    }

    /** Taps the footer's load-more text and waits for the reply. */
    private static void loadMore(AbPullListView list) {
        ListAdapter a = list.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
        ServerSupport.waitFor(() -> true);
    }

    /** Loads more against a failing url, then against the real one; returns the page the second load asked for. */
    private String loadMoreAfterAFailure(AbPullListView list, String path, Runnable pointAtFailure, Runnable restore) {
        // The url is restored between the two loads, and the returned currentPage belongs to the
        // second, successful load, expected to be 2.
        pointAtFailure.run();
        loadMore(list);
        restore.run();
        loadMore(list);
        return server.lastParams(path).get("currentPage");
    }

    /** The slips: a failed load-more skipped a page, and a rating after page 2 appended page 2 again. */
    @Test
    public void aFailedLoadMoreAsksForTheSamePageAndARatingKeepsEachExpertOnce() {
        String contacts = AppConfig.EXPERTLIST, favourites = AppConfig.FAVORITESHOUSE;
        List<Model.Expert> extra = new ArrayList<Model.Expert>();
        synchronized (server) {
            Gson gson = new Gson();
            for (int i = 1; i <= 2; i++) {
                // A JSON round trip copies the first expert, so each extra has its fields but is a
                // separate object, given its own id and name.
                Model.Expert e = gson.fromJson(gson.toJson(server.data.experts.get(0)), Model.Expert.class);
                e.id = "980" + i;
                e.name = "专家" + i;
                extra.add(e);
            }
            server.data.experts.addAll(extra);
            Model.User u = server.user(user);
            // Every expert the user has no contact with gets one, so the contact list spans two
            // pages: ten rows, then twelve after load-more.
            for (Model.Expert e : server.data.experts) {
                if (u.contacts.stream().noneMatch(c -> c.expertId.equals(e.id))) {
                    Model.Contact c = new Model.Contact();
                    c.expertId = e.id;
                    c.lastTime = "2001-01-01 00:00";
                    u.contacts.add(c);
                }
            }
        }
        try {
            EvaluateActivity evaluate = launch(EvaluateActivity.class);
            AbPullListView list = (AbPullListView) evaluate.findViewById(R.id.listview_evaluate);
            // Ten rows make one full first page.
            ServerSupport.waitFor(() -> rows(list) == 10);
            assertEquals("2", loadMoreAfterAFailure(list, "/mobile/expert/list/contact",
                    () -> AppConfig.EXPERTLIST = AppConfig.URL + "/nowhere", () -> AppConfig.EXPERTLIST = contacts));
            assertEquals(12, rows(list));
            // Rating after page two has loaded: the list must then hold ten rows, with page two
            // not appended a second time.
            row(list, 0).findViewById(R.id.evaluate).performClick();
            Dialog rating = dialogWith(R.id.tv_commit);
            rating.findViewById(R.id.ln_good).performClick();
            ((TextView) rating.findViewById(R.id.edittext)).setText("很专业");
            rating.findViewById(R.id.tv_commit).performClick();
            ServerSupport.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("已评价", text(row(list, 0), R.id.evaluate));
            assertEquals(10, rows(list));

            // Twelve house favourites give a full first page of ten and a second page of two.
            for (int i = 1; i <= 12; i++) {
                favour("1", String.valueOf(i));
            }
            MyFavoriteActivity mine = launch(MyFavoriteActivity.class);
            AbPullListView houses = (AbPullListView) mine.findViewById(R.id.listview_message);
            ServerSupport.waitFor(() -> rows(houses) == 10);
            assertEquals("2", loadMoreAfterAFailure(houses, "/mobile/favorites/list/1",
                    () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/nowhere", () -> AppConfig.FAVORITESHOUSE = favourites));
            assertEquals(12, rows(houses));
        } finally {
            AppConfig.EXPERTLIST = contacts;
            AppConfig.FAVORITESHOUSE = favourites;
            synchronized (server) {
                // The extra experts are removed from the shared data so later tests see the
                // original expert list.
                server.data.experts.removeAll(extra);
            }
        }
    }

    @Test
    public void favouriteHousesStopOnAFailedLoadAndLoadTheSamePageAgain() {
        // Fourteen favourites: ten on page one and four on page two.
        for (int i = 1; i <= 14; i++) {
            favour("1", String.valueOf(i));
        }
        String houses = AppConfig.FAVORITESHOUSE;
        try {
            FavoriteActivity activity = launch(FavoriteActivity.class);
            AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_favorite);
            ServerSupport.waitFor(() -> rows(list) == 10);
            // The status "0" case uses the favourites create endpoint, as the refresh test above
            // does.
            refreshStopsOnFailure(list, () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/nowhere",
                    () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/mobile/favorites/create");

            assertEquals("2", loadMoreAfterAFailure(list, "/mobile/favorites/list/1",
                    () -> AppConfig.FAVORITESHOUSE = AppConfig.URL + "/nowhere", () -> AppConfig.FAVORITESHOUSE = houses));
            // 10 + 4 = 14 rows once page two has been appended after the retry.
            ServerSupport.waitFor(() -> rows(list) == 14);
        } finally {
            AppConfig.FAVORITESHOUSE = houses;
        }
    }

    @Test
    public void clearingChatsEmptiesLocalAndServerConversations() {
        // Sends a text message to receipt "1" through the chat SDK; afterwards the server holds
        // three chats for the user, which the cancel path must leave untouched.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("明天看房"));
        message.setReceipt("1");
        EMChatManager.getInstance().sendMessage(message, null);
        assertEquals(3, server.user(user).chats.size());

        SettingActivity activity = launch(SettingActivity.class);
        activity.findViewById(R.id.clear).performClick();
        Dialog confirm = dialogWith(R.id.tv_sure);
        // Cancel closes the dialog without clearing anything.
        confirm.findViewById(R.id.tv_nor).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(3, server.user(user).chats.size());
        activity.findViewById(R.id.clear).performClick();
        // A second click on clear shows the same confirmation dialog instance again.
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_sure).performClick();
        assertFalse(confirm.isShowing());
        ServerSupport.waitFor(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.user(user).chats.isEmpty());
        // Both the server's chats and the SDK's local conversation with "1" must be empty.
        assertTrue(EMChatManager.getInstance().getConversation("1").getAllMessages().isEmpty());
    }

    @Test
    public void feedbackFromSettingsIsSent() {
        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.opinion).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        ((TextView) feedback.findViewById(R.id.userfeedback_content)).setText("  希望多些新房  ");
        feedback.findViewById(R.id.send).performClick();
        // The feedback screen finishes after a successful send, which ends the wait.
        ServerSupport.waitFor(feedback::isFinishing);
        assertEquals("信息反馈成功", ShadowToast.getTextOfLatestToast());
        Model.Suggestion s = server.suggestions.get(server.suggestions.size() - 1);
        assertEquals(user, s.userId);
        assertEquals("希望多些新房", s.info);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        int before = server.suggestions.size();
        ((TextView) feedback.findViewById(R.id.userfeedback_content)).setText("   ");
        feedback.findViewById(R.id.send).performClick();
        // Idles a second so any send would have been processed before the count is compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(before, server.suggestions.size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void helpOpensItsFivePages() {
        HelpActivity help = launch(HelpActivity.class);
        int[] ids = {R.id.calender, R.id.location, R.id.search, R.id.shaifen, R.id.liaotian};
        Class<?>[] pages = {HelpAllActivity.class, LocationHelpActivity.class, SearchHelpActivity.class,
                ShaiXuanHelpActivity.class, CharHelpActivity.class};
        // The expected title for each page, in the same order as ids and pages.
        String[] titles = {"帮助", "定位帮助", "搜索帮助", "筛分帮助", "聊天帮助"};
        for (int i = 0; i < ids.length; i++) {
            help.findViewById(ids[i]).performClick();
            Intent next = shadowOf(help).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // asSubclass narrows the Class<?> to an Activity type so Robolectric can build it.
            Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(titles[i], text(page.getWindow().getDecorView(), R.id.titlebar_title));
            // Each help page's back button must finish that page.
            page.findViewById(R.id.titlebar_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
