/*
 * Finds the app's launcher activity through the package manager and builds it under Robolectric.
 * It then runs the main looper for up to 30 seconds until that activity starts another one. The
 * started activity is built from its intent, and each row of its list view is printed as indented
 * text, one blank line per row.
 */
package com.melralor.mibbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (not part of the default test run): builds the
 * manifest's launcher activity, runs the main looper until it hands over, builds the next screen
 * and prints what it shows. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's package keeps other launcher entries out; get(0) throws
        // if the manifest has none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.melralor.mibbrowser");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // asSubclass makes a class that is not an Activity fail here with ClassCastException
        // instead of inside buildActivity.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("Started " + cls.getSimpleName());

        Intent next = null;
        // Each pass runs the queued main-looper work and then checks for a started activity; the
        // 50 ms sleep gives worker threads time to post their results.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(first).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (next == null)
            throw new AssertionError(cls.getSimpleName() + " did not hand over");
        // The next screen is built with the very intent the first activity started, so it gets
        // that intent's extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        ListView list = screen.findViewById(R.id.listView);
        // With a null convertView the adapter builds a fresh row for every position, so rows
        // outside the visible area are printed too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            print(list.getAdapter().getView(i, null, list), "  ");
    }

    private static void print(View v, String indent) {
        if (v instanceof TextView)
            System.out.println(indent + ((TextView) v).getText());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
        // Only the top of a row built by getView has no parent, so the blank line comes once per
        // row.
        if (v.getParent() == null)
            System.out.println();
    }
}
