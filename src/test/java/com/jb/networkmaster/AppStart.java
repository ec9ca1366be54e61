/*
 * Drives a launch from the launcher intent through Robolectric and records each screen it reaches.
 * open builds and resumes an activity from an intent and lets the main looper run for three
 * seconds. show then lays the screen out at 720 by 1280, prints its visible texts and writes a
 * PNG. start opens home, then the activity home started, if any, taps its start_btn when present
 * and shows home again.
 */
package com.jb.networkmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, the way a launcher does: the Application from the
 * manifest, then the launcher activity and each activity it starts. Prints the texts that each
 * screen shows and writes a PNG of it to target/screens/. On a first launch the privacy page
 * shows over home; "Start" is then tapped, as a user agreeing would, and home shows.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TheApplication.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // home is kept so it can be shown again after the tap.
        Activity home = open(launch);
        Intent next = shadowOf(home).getNextStartedActivity();
        // null when home started no activity; the test then ends after showing home.
        if (next != null) {
            Activity top = open(next);
            // getIdentifier gives 0 when the app has no start_btn id; no view is then found and
            // nothing is tapped.
            View start = top.findViewById(app.getResources().getIdentifier("start_btn", "id", app.getPackageName()));
            if (start != null) {
                // The cast assumes start_btn is a TextView or a subclass such as Button; any other
                // view type throws here.
                System.out.println("== tap: " + ((TextView) start).getText());
                start.performClick();
                // Runs whatever the click posted before home is drawn again. The second PNG for
                // home overwrites the first, since both are named after the class.
                settle();
                show(home);
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        show(activity);
        return activity;
    }

    /** Lets the screen's entrance animations run, as time passes on a device. */
    private static void settle() {
        // Advances the paused main looper by 3 s of virtual time and runs what falls due, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact 720 by 1280 specs give every screen the same size as the bitmap it is drawn into,
        // whatever the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Drawing real pixels depends on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== png: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first, children in index order, so a parent's text prints before its children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
