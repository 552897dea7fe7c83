/*
 * Relays a serializable container from a broadcast's "push_container" extra to every listener in
 * one static list shared by the whole process. Other code registers and unregisters through the
 * static add, close and clear methods, and each received broadcast walks that same list.
 */
package com.calsanor.setdriver.pushes.newest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Public, static and unsynchronized, so registrations persist until removed and callers must
     * reach it from a single thread.
     */
    public static List<PushGetListener> listeners = new ArrayList<>();

    /**
     * Null entries are collected during the loop and removed only afterwards, because removing
     * from the list while iterating it would throw ConcurrentModificationException. An exception
     * from one listener ends delivery to the rest, but the null entries found so far are still
     * removed.
     */
    private static void UpdatePushes(PushContainer container) {
        List<PushGetListener> del = new ArrayList<>();
        try {
            // A broadcast without the extra yields null, and nothing is delivered.
            if (container != null)
                for (PushGetListener l : listeners) {
                    if (l != null) {
                        l.pushGet(container);
                    } else
                        del.add(l);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        listeners.removeAll(del);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushContainer container = (PushContainer) intent.getSerializableExtra("push_container");
        UpdatePushes(container);
    }


    public static void addMe(PushGetListener toAdd) {
        try {
            listeners.add(toAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeMe(PushGetListener toClose) {
        try {
            listeners.remove(toClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeAll() {
        try {
            listeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
