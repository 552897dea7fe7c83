package com.calsanor.setdriver.managers;

import android.content.Context;

import com.calsanor.setdriver.App;

/**
 * Holds the one ORMLite helper of the old profile database.
 */
public class DBSingletone {
    private static DatabaseHelper helper;

    public static DatabaseHelper getHelper() {
        return getHelper(App.APP);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        // Built once under the class lock. The application context keeps no activity alive.
        if (helper == null)
            helper = new DatabaseHelper(context.getApplicationContext());
        return helper;
    }
}
