/*
 * Drives the app from StartActivity through the guide pager into MainActivity2, then taps the menu
 * buttons in turn. After each tap it checks that the content container holds the expected fragment
 * and shows text served by the local server. setUp chains the launches by reading each activity's
 * next started intent from its Robolectric shadow and building the next activity from it, so the
 * order start, guide, main matters. open relies on shows to search the view tree and on
 * ServerSupport.waitFor to poll until that text has been rendered.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsavik.zhaimao.activity.LoadingActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.activity.StartActivity;
import com.jalsavik.zhaimao.fragment.ChatListFragment;
import com.jalsavik.zhaimao.fragment.CommunityFragment;
import com.jalsavik.zhaimao.fragment.ManagementFragment;
import com.jalsavik.zhaimao.fragment.MessageFragment;
import com.jalsavik.zhaimao.fragment.NearbyExpertFragment;
import com.jalsavik.zhaimao.fragment.PersonalCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** From StartActivity through the guide into the home screen, then each menu button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The home screen built at the end of setUp; every open call finds its buttons and content
     * container on this activity.
     */
    private FragmentActivity main;

    @Before
    public void setUp() {
        ServerSupport.server();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the main looper by three seconds so that work StartActivity posts for later
        // runs and starts the guide; otherwise the next line would find no started intent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guideView);
        // Jumps without animation to page index 3, and the looper is idled so the pager lays out
        // its pages before their children are clicked.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // Clicks every child the pager holds, because child order need not match page order;
        // whichever click starts the home screen leaves its intent for the next step.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent home = shadowOf(guide).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity2.class, home).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text contains the string. A match counts only if
     * isShown is true, meaning it and all its ancestors are visible. A hidden match returns false
     * and the search moves on to the next sibling. Views that are neither text nor groups count as
     * not showing.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks a menu button and waits until its screen shows the server's data. */
    private void open(int button, Class<? extends Fragment> screen, String data) {
        // Button id 0 means click nothing, so the first call checks the screen MainActivity2 opens
        // on.
        if (button != 0) {
            main.findViewById(button).performClick();
        }
        View content = main.findViewById(R.id.content);
        // The fragment is read only after the text appears, so the class check sees the screen
        // that rendered the reply and not the one before it.
        ServerSupport.waitFor(() -> shows(content, data));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(screen, shown.getClass());
    }

    @Test
    public void eachMenuButtonOpensItsScreenWithTheServersData() {
        // The sequence ends on the expert tab again, so that screen is checked both as the start
        // screen and when reopened from its own button.
        open(0, NearbyExpertFragment.class, "张伟");
        open(R.id.radiobutton_community, CommunityFragment.class, "望京花园");
        open(R.id.radiobutton_management, ManagementFragment.class, "看房：望京花园");
        open(R.id.radiobutton_chat, ChatListFragment.class, "张伟");
        open(R.id.radiobutton_message, MessageFragment.class, "成交确认");
        open(R.id.circleImageView, PersonalCenterFragment.class, "看房用户");
        open(R.id.radiobutton_expert, NearbyExpertFragment.class, "张伟");
    }
}
