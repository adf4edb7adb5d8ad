/*
 * Checks the launch route: a first launch goes splash, then the four-page guide in
 * LoadingActivity, then MainActivity2. A second launch within the same test goes straight from the
 * splash to MainActivity2. splash() plays the launcher's part and returns what the splash screen
 * started. laterRunGoesSplashMain relies on whatever the first launch leaves behind.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalsavik.zhaimao.activity.LoadingActivity;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Gets the server before each test, so it exists before any activity runs.
        ServerSupport.server();
    }

    /** Runs StartActivity as a launcher would and returns the screen it opens after the splash. */
    private Intent splash() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing may be started during setup; the next screen may come only after the delay. A
        // null here also means the queue is empty for the read below.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The splash screen must finish itself once it hands over, so going back does not return
        // to it.
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesSplashGuideMain() {
        Intent next = splash();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) loading.findViewById(R.id.guideView);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last page, given the count of 4 asserted above.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent main = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void laterRunGoesSplashMain() {
        // The result is dropped. This call only performs the first launch, so the next one counts
        // as a later run.
        splash();
        Intent next = splash();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    }
}
