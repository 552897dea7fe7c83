/*
 * Runs the app from its launcher intent and prints the visible text of each screen it reaches,
 * stopping after five screens. Each step builds the activity named by the current intent and
 * clicks the accept button if that screen has one. It then waits 2200 ms, settles TestServer and
 * takes the next activity the application was asked to start. When no next intent exists, the loop
 * ends.
 */
package com.calsanor.setdriver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsanor.setdriver.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, then the app from its launcher,
 * and prints what each screen shows, following the screens it opens; the agreement is accepted as
 * a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on " + TestServer.get().url());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.APP, SplashScreen.class);
        for (int step = 0; intent != null && step < 5; step++) {
            // An intent without a component falls back to SplashScreen; otherwise the named class
            // is loaded and must be an Activity, or asSubclass throws.
            Class<? extends Activity> type = intent.getComponent() == null ? SplashScreen.class
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity);
            View accept = activity.findViewById(R.id.buttonAccept);
            if (accept != null) {
                System.out.println("  (the user accepts the agreement)");
                accept.performClick();
            }
            Thread.sleep(2200);
            TestServer.settle();
            intent = shadowOf(App.APP).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree, so nothing under a hidden
        // layout is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so an empty field with hint Phone
            // prints EditText: [Phone]; other empty texts are left out below. Children keep the
            // same indent, so the output is flat.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? "[" + text.getHint() + "]" : text.getText();
            if (shown != null && shown.length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
