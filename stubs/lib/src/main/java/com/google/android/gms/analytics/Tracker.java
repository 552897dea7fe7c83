// Stand-in for com.google.android.gms.analytics.Tracker from play-services-analytics, which the
// registry does not serve (its -impl artifact is missing). The app only declares a field of this
// type (App.java), so this is the type alone, with nothing to call.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
