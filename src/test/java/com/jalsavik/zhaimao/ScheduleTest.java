/*
 * Robolectric tests drive the app's schedule screens against a local HTTP server that holds a
 * seeded schedule for each user: the management timeline, the month calendar with its marks and
 * month arrows, the day view, and the background reminder. Each test gets the shared server and a
 * new user id in setUp, so edits to one user's schedule don't reach other tests. Helpers wait
 * through ServerSupport.waitFor until a reply has been applied on the main looper. They then read
 * rendered rows straight from adapters and check the activity each click launches through the
 * shadow's queue of started activities.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavik.zhaimao.activity.CalenderActivity;
import com.jalsavik.zhaimao.activity.CalenderDayActivity;
import com.jalsavik.zhaimao.activity.ExpertMainActivity;
import com.jalsavik.zhaimao.activity.HouseResouseInfoActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.fragment.ManagementFragment;
import com.jalsavik.zhaimao.http.ThreadManager;
import com.jalsavik.zhaimao.location.remind.AlarmReceiver;
import com.jalsavik.zhaimao.service.AppService;
import com.jalsavik.zhaimao.service.TimeTickReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;
import localserver.Model;

/** Issue 8: the timeline, the calendar, the day view and the reminder, against the local server's schedules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Action string of the reminder broadcasts; reminders() keeps only recorded broadcasts with
     * exactly this action.
     */
    private static final String REMIND = "android.alarm.zhaimao.action";
    /**
     * Shared by every test in the JVM; per-test isolation comes from userId, not from a fresh
     * server.
     */
    private LocalServer server;
    /**
     * A new id per test, such as "t1" and then "t2", so each test starts from its own seeded
     * schedule on the server.
     */
    private String userId;
    /** The seed has two viewings tomorrow: 10:00 expert 1 house 1, 15:30 expert 2 house 3. */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    @Before
    public void setUp() {
        // Must run before the app first reads its config, so that the URL system property already
        // points at the local server.
        server = ServerSupport.server();
        userId = ServerSupport.signIn();
    }

    /**
     * findViewById returns null for an id the row lacks, so a wrong id fails here with a
     * NullPointerException rather than a wrong value.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes the intent it returns from the queue, so consecutive clicks are checked
     * one launch at a time, in order.
     */
    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private MainActivity2 home(Intent intent) {
        // setup() takes the activity through create, start and resume before the wait below.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        ServerSupport.waitFor(() -> main.findViewById(R.id.menu_radiogroup) != null);
        return main;
    }

    /** The timeline list once TIMELINE has answered. */
    private ListView timeline(MainActivity2 main) {
        // All three must hold: an empty adapter means the TIMELINE reply hasn't been applied yet,
        // and checking the fragment first avoids reading a list left from another tab.
        ServerSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ManagementFragment
                && main.findViewById(R.id.listview_management) != null
                && ((ListView) main.findViewById(R.id.listview_management)).getAdapter().getCount() > 0);
        return (ListView) main.findViewById(R.id.listview_management);
    }

    @Test
    public void managementShowsTimelineAndOpensExpertHouseAndCalendar() {
        MainActivity2 main = home(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        main.findViewById(R.id.radiobutton_management).performClick();
        ListView list = timeline(main);
        ListAdapter adapter = list.getAdapter();

        // From today on: the seed's -5 viewing is left out; month, date, then the date's entries in time order.
        assertEquals(tomorrow.getMonthValue() + "月", text(adapter.getView(0, null, list), R.id.management_month));
        assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(),
                text(adapter.getView(1, null, list), R.id.management_date));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Counts only rows of view type 2, the entry rows that carry a title; the month and
            // date rows are skipped.
            if (adapter.getItemViewType(i) == 2) {
                titles.add(text(adapter.getView(i, null, list), R.id.title));
            }
        }
        // Five entries remain from today on, because the viewing five days back is filtered out.
        assertEquals(5, titles.size());
        assertEquals("看房：望京花园 三居室", titles.get(0));
        assertEquals("看房：望京花园 精装一居", titles.get(1));

        // Row 0 is the month and row 1 is tomorrow's date, so row 2 is the 10:00 entry and row 3
        // the 15:30 one (expert 2, house 3).
        View entry = adapter.getView(3, null, list);
        assertEquals("15:30", text(entry, R.id.time));
        entry.findViewById(R.id.imgUrl).performClick();
        Intent expert = next(main);
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("2", expert.getStringExtra("id"));
        entry.findViewById(R.id.mRelativeLayout).performClick();
        Intent house = next(main);
        assertEquals(HouseResouseInfoActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("3", house.getStringExtra("id"));

        main.findViewById(R.id.management_calender).performClick();
        Intent calendar = next(main);
        assertEquals(CalenderActivity.class.getName(), calendar.getComponent().getClassName());
        // The calendar opens on today's month, not tomorrow's; on the last day of a month these
        // differ.
        LocalDate today = LocalDate.now();
        assertEquals(String.valueOf(today.getMonthValue()), calendar.getStringExtra("month"));
        assertEquals(String.valueOf(today.getYear()), calendar.getStringExtra("year"));
    }

    private static Intent calendarIntent(int month, int year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderActivity.class);
        // Month and year travel as strings, and the assertions compare them as strings too.
        intent.putExtra("month", String.valueOf(month));
        intent.putExtra("year", String.valueOf(year));
        return intent;
    }

    /** Waits for the CALENDER reply of that month and returns the grid with the marks. */
    private GridView grid(CalenderActivity activity, int month, int year) {
        // Matching the last calendar request's user, month and year keeps an earlier month's reply
        // from satisfying the wait; the grid must also have an adapter and the activity's bar
        // field must be null.
        ServerSupport.waitFor(() -> {
            Map<String, String> p = server.lastParams("/mobile/schedules/calendar");
            GridView g = (GridView) activity.findViewById(R.id.grid_view1);
            return p != null && p.get("userId").equals(userId) && p.get("month").equals(String.valueOf(month))
                    && p.get("year").equals(String.valueOf(year)) && g.getAdapter() != null && activity.bar == null;
        });
        return (GridView) activity.findViewById(R.id.grid_view1);
    }

    /** The grid's day cells by day number; the blank cells before day 1 hold "32". */
    private static Map<Integer, View> cells(GridView grid) {
        // The blank cells all map to key 32, so only one of them is kept; lookups for real days 1
        // to 31 are unaffected.
        Map<Integer, View> cells = new HashMap<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, grid);
            // Integer.valueOf throws on non-numeric text, so every cell, blank ones included, has
            // to show a number.
            cells.put(Integer.valueOf(text(v, R.id.day)), v);
        }
        return cells;
    }

    private static boolean marked(View cell) {
        return cell.findViewById(R.id.tag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void calendarMarksViewingDaysAndOpensTheDay() {
        // The calendar under test shows tomorrow's month, so tomorrow's cell is always in the
        // grid.
        int month = tomorrow.getMonthValue();
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class,
                calendarIntent(month, tomorrow.getYear())).setup().get();
        Map<Integer, View> cells = cells(grid(activity, month, tomorrow.getYear()));
        assertEquals(tomorrow.getYear() + "年" + month + "月", text(activity.getWindow().getDecorView(), R.id.text_year));
        for (int d = 1; d <= tomorrow.lengthOfMonth(); d++) {
            LocalDate date = tomorrow.withDayOfMonth(d);
            // The seed's viewings fall at today -5, +1, +3, +10 and +35 days; only those inside
            // tomorrow's month are expected. For example, if today is 10 June, days 5, 11, 13 and
            // 20 are marked, and the +35 viewing lands in July.
            boolean hasViewing = date.equals(tomorrow) || date.equals(LocalDate.now().minusDays(5))
                    || date.equals(LocalDate.now().plusDays(3)) || date.equals(LocalDate.now().plusDays(10))
                    || date.equals(LocalDate.now().plusDays(35));
            // The "day d" message names the cell that failed.
            assertEquals("day " + d, hasViewing, marked(cells.get(d)));
        }

        // Clicking a day cell opens that day with day, month and year passed as strings.
        cells.get(tomorrow.getDayOfMonth()).performClick();
        Intent day = next(activity);
        assertEquals(CalenderDayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(String.valueOf(tomorrow.getDayOfMonth()), day.getStringExtra("day"));
        assertEquals(String.valueOf(month), day.getStringExtra("month"));
        assertEquals(String.valueOf(tomorrow.getYear()), day.getStringExtra("year"));
    }

    /** The mark's colour: tag1 a coming viewing, tag2 a past one. */
    private static int tag(View cell) {
        // Reads the resource id the background drawable was inflated from, so it can be compared
        // with R.drawable.tag1 or tag2.
        return shadowOf(cell.findViewById(R.id.tag).getBackground()).getCreatedFromResId();
    }

    @Test
    public void monthNavigationRollsTheYearOver() {
        // The user's schedule is edited while holding the server object's lock, as
        // noViewingTomorrowNoReminder also does.
        synchronized (server) {
            // Lies in a later year than December 2030, so it shows only after the right arrow
            // rolls over to January 2031.
            server.user(userId).schedule.add(new Model.Viewing("2031-01-05", "10:00", "1", "1", "看房：跨年", "新年看房"));
            // A past viewing, checked through the second activity below, which steps back from
            // January 2021.
            server.user(userId).schedule.add(new Model.Viewing("2020-12-05", "10:00", "1", "1", "看房：旧年", "已看过"));
        }
        // Starting in December makes the next month cross into a new year.
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class, calendarIntent(12, 2030)).setup().get();
        grid(activity, 12, 2030);

        activity.findViewById(R.id.to_right).performClick();
        Map<Integer, View> cells = cells(grid(activity, 1, 2031));
        assertEquals("2031年1月", text(activity.getWindow().getDecorView(), R.id.text_year));
        // Only the 5th carries the added viewing; the 6th has none.
        assertTrue(marked(cells.get(5)));
        assertFalse(marked(cells.get(6)));
        // A month of a later year is still to come, whatever today's month.
        assertEquals(R.drawable.tag1, tag(cells.get(5)));
        cells.get(5).performClick();
        Intent day = next(activity);
        assertEquals("5", day.getStringExtra("day"));
        assertEquals("1", day.getStringExtra("month"));
        assertEquals("2031", day.getStringExtra("year"));

        activity.findViewById(R.id.to_left).performClick();
        GridView grid = grid(activity, 12, 2030);
        assertEquals("2030年12月", text(activity.getWindow().getDecorView(), R.id.text_year));
        // December 2030 has no viewing on the 5th, so a mark here would mean January's marks were
        // carried over.
        assertFalse(marked(cells(grid).get(5)));
        // Rebuilt, not appended to: the blank cells before the 1st (Monday first), then 31 days.
        assertEquals(LocalDate.of(2030, 12, 1).getDayOfWeek().getValue() - 1 + 31, grid.getAdapter().getCount());

        // A second activity checks the other direction: left from January 2021 must roll back to
        // December 2020.
        CalenderActivity past = Robolectric.buildActivity(CalenderActivity.class, calendarIntent(1, 2021)).setup().get();
        grid(past, 1, 2021);
        past.findViewById(R.id.to_left).performClick();
        cells = cells(grid(past, 12, 2020));
        assertEquals("2020年12月", text(past.getWindow().getDecorView(), R.id.text_year));
        assertTrue(marked(cells.get(5)));
        // The 2020 viewing is in the past, so its mark uses tag2.
        assertEquals(R.drawable.tag2, tag(cells.get(5)));
    }

    @Test
    public void dayShowsItsEntriesAndOpensExpertAndHouse() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderDayActivity.class);
        intent.putExtra("day", String.valueOf(tomorrow.getDayOfMonth()));
        intent.putExtra("month", String.valueOf(tomorrow.getMonthValue()));
        intent.putExtra("year", String.valueOf(tomorrow.getYear()));
        CalenderDayActivity activity = Robolectric.buildActivity(CalenderDayActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ab_listview);
        // Waits on the list's own adapter, which still counts its header rows.
        ServerSupport.waitFor(() -> !list.getAdapter().isEmpty());
        assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(),
                server.lastParams("/mobile/schedules/day").get("date"));

        // Unwraps the header adapter so that count and positions cover only the day's entries.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Tomorrow's two seeded viewings, in time order: 10:00, then 15:30.
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("看房：望京花园 三居室", text(first, R.id.title));
        assertEquals("10:00", text(first, R.id.time));
        View second = adapter.getView(1, null, list);
        assertEquals("看房：望京花园 精装一居", text(second, R.id.title));

        // The week strip: Monday to Sunday around the day, the day itself among them.
        GridView week = (GridView) activity.findViewById(R.id.week);
        assertEquals(7, week.getAdapter().getCount());
        // Monday is 1, so the strip's column is the weekday value minus one; a Wednesday (3) sits
        // in column 2.
        int column = tomorrow.getDayOfWeek().getValue() - 1;
        assertEquals(String.valueOf(tomorrow.getDayOfMonth()), week.getAdapter().getItem(column));
        assertEquals(tomorrow.getMonthValue() + "月", text(activity.getWindow().getDecorView(), R.id.month));

        second.findViewById(R.id.imgUrl).performClick();
        Intent expert = next(activity);
        assertEquals(ExpertMainActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("2", expert.getStringExtra("id"));
        second.findViewById(R.id.mRelativeLayout).performClick();
        Intent house = next(activity);
        assertEquals(HouseResouseInfoActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("3", house.getStringExtra("id"));
    }

    /** Runs AppService as the system would after MyApplication started it, and waits until its request is done. */
    private void runService() {
        // create() and then startCommand(0, 0) run onCreate and onStartCommand, with flags 0 and
        // start id 0.
        Robolectric.buildService(AppService.class).create().startCommand(0, 0);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getExecutorService();
        // The service's request runs on the app's request pool, so equal completed and submitted
        // counts mean it has finished.
        ServerSupport.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        // The service must ask for tomorrow's day schedule for the signed-in user.
        assertEquals(userId, server.lastParams("/mobile/schedules/day").get("userId"));
        assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(),
                server.lastParams("/mobile/schedules/day").get("date"));
    }

    private static List<Intent> reminders() {
        List<Intent> found = new ArrayList<>();
        // The shadow keeps every broadcast sent during the test, so this returns all reminders
        // sent so far.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (REMIND.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void viewingTomorrowPostsReminderThatOpensTheSchedule() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // At start the app registers the minute tick and starts the service.
        assertEquals(AppService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        boolean tick = false;
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            // |= keeps the flag once any receiver matches, so the order of receivers doesn't
            // matter.
            tick |= w.getBroadcastReceiver() instanceof TimeTickReceiver && w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(tick);

        runService();
        // Exactly one reminder, even though tomorrow has two viewings.
        assertEquals(1, reminders().size());
        // The receiver is invoked directly with the recorded intent, so the notification checked
        // below comes only from that broadcast.
        new AlarmReceiver().onReceive(app, reminders().get(0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notes = shadowOf(nm).getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals("预约提醒", shadowOf(notes.get(0)).getContentTitle().toString());

        // getSavedIntent returns the intent the notification's PendingIntent wraps, which is what
        // a tap would start.
        Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
        MainActivity2 main = home(open);
        // timeline() only returns once the management fragment shows entries, so the tap must lead
        // to the schedule tab.
        timeline(main);
    }

    @Test
    public void noViewingTomorrowNoReminder() {
        synchronized (server) {
            // LocalDate.toString gives the ISO yyyy-MM-dd form, the same form the seed's dates
            // use, such as "2031-01-05".
            server.user(userId).schedule.removeIf(v -> v.date.equals(tomorrow.toString()));
        }
        runService();
        // With tomorrow empty, the service sends no reminder, so no notification can follow.
        assertTrue(reminders().isEmpty());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
