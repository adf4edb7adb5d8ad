/*
 * Launches the app from StartActivity under Robolectric with native graphics and steps through
 * each screen in turn. Each next screen is built from the Intent that the previous activity
 * recorded, so every step depends on the one before it having started an activity. The `shot`
 * counter is shared by every show call and numbers the screenshots in the order they are taken.
 * The test asserts nothing; its output is the printed texts and the PNG files.
 */
package com.jalsavik.zhaimao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsavik.zhaimao.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the local server, then the app from StartActivity as a launcher starts it, through
 * the guide into the home screen and each tab, printing each screen's texts and saving its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Pre-incremented in show, so the files are numbered in the order taken, e.g. "1-splash.png",
     * then "2-guide.png".
     */
    private int shot;

    @Test
    public void start() throws Exception {
        System.out.println("local server: " + ServerSupport.server().url());
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(activity, "splash");
        // Moves the main looper's clock 3 seconds forward so the splash screen's delayed work
        // runs; StartTest shows that this is what starts the next activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity = next(activity);
        show(activity, "guide");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guideView);
        // Jumps without animation to index 3, which StartTest shows is the last of the guide's 4
        // pages.
        pager.setCurrentItem(3, false);
        // Runs what setCurrentItem posted, so the pages near index 3 are attached as children
        // before they are clicked.
        ShadowLooper.idleMainLooper();
        // Clicks every attached page view rather than picking one out, since the pager's child
        // order need not follow page order; StartTest shows that this starts MainActivity2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        activity = next(activity);
        show(activity, "home");
        activity.findViewById(R.id.relative2).performClick();
        // buttons and names are parallel arrays: names[i] labels the screenshot taken after
        // clicking buttons[i], e.g. radiobutton_management is saved as "schedule". Keep both
        // arrays the same length and order.
        int[] buttons = {R.id.radiobutton_community, R.id.radiobutton_management, R.id.radiobutton_chat,
                R.id.radiobutton_message, R.id.circleImageView, R.id.radiobutton_expert};
        String[] names = {"community", "schedule", "chat", "messages", "personal-center", "experts"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // The tabs switch inside the same activity, so no next() call is made here.
            show(activity, names[i]);
        }
    }

    /**
     * Robolectric's getNextStartedActivity removes the Intent it returns from the queue. Passing
     * the Intent to buildActivity lets the new screen see its extras. If nothing was started, the
     * Intent is null and classOf throws a NullPointerException.
     */
    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the server's replies arrive, then prints the visible texts and saves a screenshot. */
    private void show(Activity activity, String name) throws Exception {
        // idleMainLooper only runs what is already queued and does not wait for other threads. 30
        // rounds with a 50 ms real sleep give replies from outside the main thread about 1.5 s to
        // arrive and post their callbacks.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
        // createBitmap throws for a zero width or height, which a decor view that was never laid
        // out reports; the floor of 1 avoids that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The return value is ignored: mkdirs gives false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file.getPath());
    }

    /**
     * Walks the tree depth first in child order and appends each shown TextView's non-empty text
     * as " [text]", e.g. " [Home] [Chat]". isShown is false when the view or any ancestor is not
     * visible, so hidden tabs are skipped together with their whole subtree.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
