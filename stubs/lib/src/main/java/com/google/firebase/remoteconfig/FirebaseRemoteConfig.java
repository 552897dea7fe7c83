// Stand-in for FirebaseRemoteConfig from firebase-config, which the registry does not serve (and
// whose fetch needs the Firebase backend). There is no server here: values come from the XML
// defaults resource the app passes to setDefaultsAsync(int) (<defaultsMap><entry><key>..</key>
// <value>..</value></entry></defaultsMap>, read through the Resources of the default FirebaseApp's
// application Context), and fetchAndActivate() completes at once with nothing new (false).
// No partner key or other value is built in. A test may supply values only through its own call
// to setDefaultsAsync(Map), as in the real API; unlike the real API, those values are kept apart
// from the XML ones and win over them, so that they survive the app's own later
// setDefaultsAsync(R.xml...) (FirebaseDataManager.init() calls it each time). A test clears them
// with setDefaultsAsync(an empty map). One instance per FirebaseApp, as with the real getInstance().
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseApp instanceApp;
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> xmlDefaults = new HashMap<>();
    private final Map<String, String> testValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Throws IllegalStateException, as the real one does, when the default FirebaseApp is not initialized. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseRemoteConfig(app.getApplicationContext());
            instanceApp = app;
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are stored but never read, because fetchAndActivate() has no fetch for a
        // minimum interval to hold back.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the XML defaults with the entries of this xml resource. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            try {
                String tag = null, key = null, value = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName())) {
                            if (key != null && value != null) {
                                read.put(key, value);
                            } else {
                                Log.w(TAG, "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        tag = null;
                    } else if (event == XmlPullParser.TEXT && tag != null) {
                        if ("key".equals(tag)) key = parser.getText();
                        else if ("value".equals(tag)) value = parser.getText();
                    }
                    event = parser.next();
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        }
        xmlDefaults.clear();
        xmlDefaults.putAll(read);
        // The new defaults are in place before this returns. The real call saves them in the
        // background and completes its Task later.
        return Tasks.forResult(null);
    }

    /** For tests (the app does not call it): replaces the test-supplied values, which win over the XML. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        testValues.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object v = e.getValue();
            testValues.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
        }
        return Tasks.forResult(null);
    }

    /** No backend: completes successfully with false, meaning no newer config was activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    /** The value for key, or "" when no layer has it. */
    public synchronized String getString(String key) {
        String v = testValues.get(key);
        if (v == null) v = xmlDefaults.get(key);
        return v == null ? "" : v;
    }

    /** The value for key as a long; a layer whose value is not a number is skipped; 0 when none has one. */
    public synchronized long getLong(String key) {
        Long v = parseLong(testValues.get(key));
        if (v == null) v = parseLong(xmlDefaults.get(key));
        return v == null ? 0L : v;
    }

    private static Long parseLong(String s) {
        if (s == null) return null;
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
