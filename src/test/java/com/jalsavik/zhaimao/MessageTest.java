/*
 * Exercises the message screens against the local server. The message tab in MainActivity2 and
 * MessageListActivity each list three messages, open details, and recover from a failed refresh
 * and a failed load-more. The deal message leads into ConfirmationDealActivity, whose confirm or
 * deny result and evaluation dialog are checked against the server's stored data. setUp fetches
 * the shared LocalServer and a signed-in user id. The helpers build activities and block in
 * ServerSupport.waitFor until replies are rendered. Rows are read through the adapter, so
 * AbPullListView's header and footer views are skipped or subtracted.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.activity.ConfirmationDealActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.activity.MessageDetailsActivity;
import com.jalsavik.zhaimao.activity.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalServer;
import localserver.Model;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The local server whose stored data the tests seed and inspect; the lists edited here are
     * changed inside synchronized (server).
     */
    private LocalServer server;
    /**
     * Id of the signed-in user; myComments and the seeded messages are keyed by it.
     */
    private String user;

    @Before
    public void setUp() {
        server = ServerSupport.server();
        user = ServerSupport.signIn();
    }

    /** The message tab's list, as MenuFragment's message button opens it in MainActivity2. */
    private AbPullListView messageTab() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.radiobutton_message).performClick();
        // The fragment's list exists only once the tab switch has taken effect, so the view is
        // awaited before it is cast.
        ServerSupport.waitFor(() -> main.findViewById(R.id.listview_message) != null);
        AbPullListView list = (AbPullListView) main.findViewById(R.id.listview_message);
        // Three is the number of messages this user starts with; reaching it means the first
        // page's reply has been bound.
        ServerSupport.waitFor(() -> rows(list) == 3);
        return list;
    }

    private MessageListActivity messageList() {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_message);
        ServerSupport.waitFor(() -> rows(list) == 3);
        return activity;
    }

    private static int rows(AbPullListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter count includes the pull header and any load-more footer, so both are
        // subtracted. A list with no adapter yet counts as zero rows, which lets waitFor poll from
        // before the first reply.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view of adapter item i (newest first: messages "2", "1", "3"). */
    private static View row(AbPullListView list, int i) {
        // The position is shifted past the header views, and a null convertView makes getView
        // build a fresh row from current data.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String headerText(AbPullListView list) {
        // Adapter position 0 is the pull header; its first child is the status label that switches
        // between the idle and refreshing texts.
        View header = list.getAdapter().getView(0, null, list);
        return ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString();
    }

    /** Pulls the list down past its header height and lets go, as a finger would. */
    private static void pullDown(AbPullListView list) {
        // All events share one timestamp. After the press at y=10, eight moves go down in 50-pixel
        // steps (60, 110, … 410), a 400-pixel drag, before the release.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens ConfirmationDealActivity with the intent a row's 去确认 button starts, once the deal is shown. */
    private ConfirmationDealActivity deal(Intent intent) {
        ConfirmationDealActivity activity = Robolectric.buildActivity(ConfirmationDealActivity.class, intent).setup().get();
        // The community field fills only when the deal reply is rendered, so non-empty text marks
        // the screen as loaded.
        ServerSupport.waitFor(() -> text(activity, R.id.community).length() > 0);
        return activity;
    }

    /** The 去确认 button of message "2" (deal "1", expert "1") in MessageListActivity. */
    private Intent confirmIntent() {
        MessageListActivity activity = messageList();
        // Row 0 is the newest message and the only one of the three whose confirm button is
        // visible.
        View button = row((AbPullListView) activity.findViewById(R.id.listview_message), 0).findViewById(R.id.message_confirm);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click does not launch anything here; the started intent is read from the shadow, so
        // callers can build the confirmation screen from it once or twice.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Confirms the deal and returns the evaluation dialog once it shows the expert. */
    private Dialog confirm(ConfirmationDealActivity activity) {
        activity.findViewById(R.id.deal).performClick();
        // Polls the most recent dialog until it is showing and its name field has text, so an
        // earlier dialog or one still waiting for data does not end the wait.
        ServerSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_name) != null
                    && ((TextView) d.findViewById(R.id.dialog_name)).getText().length() > 0;
        });
        return ShadowDialog.getLatestDialog();
    }

    private List<Model.Comment> myComments() {
        // Holds the server's lock so the comment list is not walked while a request thread adds to
        // it. The matches go into a new list that callers can use after the lock is released.
        synchronized (server) {
            List<Model.Comment> mine = new java.util.ArrayList<Model.Comment>();
            for (Model.Comment c : server.comments) {
                if (c.userId.equals(user)) {
                    mine.add(c);
                }
            }
            return mine;
        }
    }

    @Test
    public void messageTabListsMessagesAndOpensTheTappedOne() {
        AbPullListView list = messageTab();
        assertEquals("成交确认", ((TextView) row(list, 0).findViewById(R.id.message_title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_confirm).getVisibility());
        assertEquals("房源推荐", ((TextView) row(list, 1).findViewById(R.id.message_title)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_confirm).getVisibility());
        assertFalse(ShadowToast.showedToast("暂无数据"));

        // Position 2 counts the single header, so it is adapter item 1, the second row, whose
        // message id is checked below.
        list.performItemClick(null, 2, 0);
        // The list's context is MainActivity2, the activity that started the details screen.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("messageId"));
    }

    @Test
    public void messageTabStopsRefreshingWhenTheReplyComes() {
        AbPullListView list = messageTab();
        pullDown(list);
        // Right after release the header shows the refreshing text. It returns to the idle text
        // only once the reply has been handled, and the three rows stay.
        assertEquals("正在刷新...", headerText(list));
        ServerSupport.waitFor(() -> "下拉刷新".equals(headerText(list)));
        assertEquals(3, rows(list));
    }

    @Test
    public void messageListOpensTheTappedMessageWithItsDetails() {
        MessageListActivity activity = messageList();
        AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_message);
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("messageId"));

        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        ServerSupport.waitFor(() -> text(details, R.id.message_title).length() > 0);
        assertEquals("1", server.lastParams("/mobile/message/info").get("id"));
        assertEquals("望京花园 南北通透三居室", text(details, R.id.message_title));
        assertEquals("3室2厅2卫", text(details, R.id.tv_situation));
        assertEquals("张伟", text(details, R.id.tv_expert));
    }

    @Test
    public void messageListStopsRefreshingWhenTheRequestFails() {
        MessageListActivity activity = messageList();
        AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_message);
        synchronized (server) {
            // A message the server can't sort: MESSAGELIST answers 500, which NetManager reports as a failure.
            server.user(user).messages.add(new Model.Message());
        }
        pullDown(list);
        assertEquals("正在刷新...", headerText(list));
        // The latest dialog closing marks the failed request as handled. After that the header
        // must be idle again with the old three rows kept.
        ServerSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("下拉刷新", headerText(list));
        assertEquals(3, rows(list));
    }

    @Test
    public void messageListLoadsTheSamePageAgainAfterAFailedLoadMore() {
        synchronized (server) {
            // Ten more messages make thirteen in all, so the first page holds ten rows and the
            // second holds three.
            for (int i = 10; i < 20; i++) {
                Model.Message m = new Model.Message();
                m.id = "old" + i;
                m.time = "2020-01-01 10:" + i;
                m.title = "房源推荐";
                m.info = "旧消息";
                server.user(user).messages.add(m);
            }
        }
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        AbPullListView list = (AbPullListView) activity.findViewById(R.id.listview_message);
        // Ten rows fill one page, which keeps the load-more footer in the list.
        ServerSupport.waitFor(() -> rows(list) == 10);
        String messages = AppConfig.MESSAGELIST;
        try {
            // AppConfig.MESSAGELIST is static and read for each request, so pointing it at a path
            // the server doesn't serve makes the next load-more fail. The finally block puts it
            // back for later tests.
            AppConfig.MESSAGELIST = AppConfig.URL + "/nowhere";
            // The last adapter position is the footer, and its first child is the load-more text
            // that takes the click.
            TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
            more.performClick();
            // The footer text going back to its idle label marks the failed request as finished.
            ServerSupport.waitFor(() -> "加载更多".equals(more.getText().toString()));
            AppConfig.MESSAGELIST = messages;
            more.performClick();
            ServerSupport.waitFor(() -> rows(list) == 13);
            // currentPage 2 shows that the failed attempt did not advance the page counter, and 10
            // + 3 = 13 rows shows page two was appended once.
            assertEquals("2", server.lastParams("/mobile/message/list").get("currentPage"));
        } finally {
            AppConfig.MESSAGELIST = messages;
        }
    }

    @Test
    public void confirmedDealIsRatedAndReadsAsConfirmedWhenOpenedAgain() {
        Intent intent = confirmIntent();
        assertEquals(ConfirmationDealActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries both the deal id and the expert id that the confirmation screen
        // reads.
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("1", intent.getStringExtra("expertid"));

        ConfirmationDealActivity activity = deal(intent);
        assertEquals("3号楼2单元602", text(activity, R.id.houseNumber));
        assertEquals("成交专家    张伟", text(activity, R.id.expertName));
        Dialog dialog = confirm(activity);
        // The confirm button submits status 2; the deny test below expects 3 for the other button.
        assertEquals("2", server.lastParams("/mobile/house/deal/submit").get("status"));
        assertEquals("张伟", ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString());

        // A good rating is stored as score 3, as checked below.
        click(dialog, R.id.ln_good);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("服务很好");
        click(dialog, R.id.tv_commit);
        // The dialog closes on commit without waiting for the reply, so the stored comment is
        // awaited on the server afterwards.
        assertFalse(dialog.isShowing());
        ServerSupport.waitFor(() -> myComments().size() == 1);
        Model.Comment comment = myComments().get(0);
        assertEquals("1", comment.expertId);
        assertEquals("3", comment.score);
        assertEquals("服务很好", comment.comment);

        // Reopening with the same intent loads the stored result, so the title shows the confirmed
        // state and both buttons are hidden.
        ConfirmationDealActivity again = deal(intent);
        assertEquals("已确认成交", text(again, R.id.titlebar_title));
        assertEquals(View.GONE, again.findViewById(R.id.deal).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.nodeal).getVisibility());
    }

    @Test
    public void deniedDealReadsAsDeniedWhenOpenedAgain() {
        Intent intent = confirmIntent();
        ConfirmationDealActivity activity = deal(intent);
        activity.findViewById(R.id.nodeal).performClick();
        // The deny button hides once the submit reply has been processed, which ends the wait.
        ServerSupport.waitFor(() -> activity.findViewById(R.id.nodeal).getVisibility() == View.GONE);
        assertEquals("3", server.lastParams("/mobile/house/deal/submit").get("status"));

        ConfirmationDealActivity again = deal(intent);
        assertEquals("已否认成交", text(again, R.id.titlebar_title));
        assertEquals(View.GONE, again.findViewById(R.id.deal).getVisibility());
    }

    @Test
    public void commentWithoutTextOrScoreIsRefused() {
        ConfirmationDealActivity activity = deal(confirmIntent());
        Dialog dialog = confirm(activity);
        EditText edit = (EditText) dialog.findViewById(R.id.edittext);

        // Text without a score is refused with a toast, and the dialog stays open.
        edit.setText("服务很好");
        click(dialog, R.id.tv_commit);
        assertEquals("请评论后再提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Clearing the recorded toasts means the next assertion can only see a toast from the
        // second attempt.
        ShadowToast.reset();
        edit.setText("");
        // A score without text is refused the same way.
        click(dialog, R.id.ln_middle);
        click(dialog, R.id.tv_commit);
        assertEquals("请评论后再提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        assertTrue(myComments().isEmpty());
    }
}
