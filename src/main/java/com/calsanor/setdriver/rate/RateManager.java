/*
 * Decides when to ask for a rating and acts on the answer. Each call to showRate increments a
 * stored counter until it reaches a limit and then opens the dialog. The listener built here
 * records the answer in preferences: never and rate stop future prompts, and later restarts the
 * count. A high rating opens the store page, and a low one opens a mail composer addressed to
 * support.
 */
package com.calsanor.setdriver.rate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.Date;
import java.util.List;

public class RateManager {
    /**
     * Threshold on the zero-based value: 2, meaning three stars or more, goes to the store.
     */
    private static final int RATE_FOR_MARKET = 2;
    private static long RATE_COUNT = 5;
    /**
     * Appended to every preference key, so changing it gives fresh keys and asks every user again.
     */
    private static final int RATE_VERSION = 0;

    private static final long LATER_VALUE = DateUtils.DAY_IN_MILLIS * 2;

    private static final String PREF_RATE_NEVER_SHOW = "pref_rate_never_show";
    private static final String PREF_RATE_LAST_SHOW_DATE = "pref_rate_last_show_date";
    private static final String PREF_RATE_VALUE = "pref_rate_value";
    private static final String PREF_RATE_COUNT = "pref_rate_count";


    /**
     * Example: the first five calls raise the stored count from 0 to 5 and show nothing. The sixth
     * finds 5 and shows the dialog, and the dialog keeps appearing on each call until an answer
     * changes the stored state.
     */
    public static void showRate(final FragmentActivity activity) {
        if (SettingManager.get(PREF_RATE_NEVER_SHOW + RATE_VERSION, false))
            return;

        long count = SettingManager.get(PREF_RATE_COUNT + RATE_VERSION, 0L);

        if (count < RATE_COUNT) {
            SettingManager.set(PREF_RATE_COUNT + RATE_VERSION, count + 1);
        } else {
            startRateDialog(activity, true);
        }
    }

    /**
     * isFull false gives a cancel-only variant and can be used to open the dialog directly,
     * skipping the counter.
     */
    public static void startRateDialog(final FragmentActivity activity, boolean isFull) {
        new RateDialog().setListener(new RateDialog.RateResultListener() {

            @Override
            public void no() {
                SettingManager.set(PREF_RATE_NEVER_SHOW + RATE_VERSION, true);
            }

            @Override
            public void later() {
                // Resetting to zero means five more showRate calls pass before the next prompt.
                SettingManager.set(PREF_RATE_COUNT + RATE_VERSION, 0L);
            }

            @Override
            public void yes(int value) {
                SettingManager.set(PREF_RATE_NEVER_SHOW + RATE_VERSION, true);
                SettingManager.set(PREF_RATE_VALUE + RATE_VERSION, value);
                if (value >= RATE_FOR_MARKET)
                    openMarket(activity);
                else {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");

                    send.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.pref_email_support)});

                    send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ui_rate_subject, activity.getString(R.string.app_name), App.getAppVersion(), new Date().toString()));

                    // Converts the zero-based value back into a one-based star count for the mail
                    // body.
                    send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.ui_rate_text, (value + 1) + ""));
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.ui_send_mail_label)));
                }
            }
        }, isFull).show(activity.getSupportFragmentManager());
    }

    /**
     * Prefers the store app when it resolves the market URI, addressing its activity explicitly,
     * and falls back to the store's web page in a browser otherwise.
     */
    private static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "roadkit.by"));
        boolean marketFound = false;

        // Lists every activity that can handle the market URI, so the matching store entry can be
        // picked by package name.
        final List<ResolveInfo> otherApps = App.APP.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // These flags start the store in its own task, reusing it and clearing any
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                activity.startActivity(intent);
                marketFound = true;
                break;

            }
        }

        // Reached when no store app handled the URI, so a web view of the same listing is opened
        // instead.
        if (!marketFound) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "roadkit.by")));
        }
    }

}
