/*
 * Inflates a Toolbar and moves every view already in the activity's content into a vertical column
 * under it. It must run after the content is set, or the column holds only the bar. A second call
 * wraps the first column and adds another bar above it.
 */
package com.calsanor.setdriver.Utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.calsanor.setdriver.R;

/**
 * Puts a title bar above the activity's content; with back set, its arrow acts as the back key.
 */
public class MToolbar {

    public static void setToolbar(final Activity activity, String title, boolean back) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view is passed only for layout params; the bar is attached later.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(activity).inflate(R.layout.v_toolbar, content, false);
        toolbar.setTitle(title);
        if (back) {
            // mutate keeps the white tint off other users of the same drawable.
            if (toolbar.getNavigationIcon() != null)
                toolbar.getNavigationIcon().mutate().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else
            toolbar.setNavigationIcon(null);

        // The content moves into a column under the bar, whatever layout the activity set.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // Index 0 is taken each time because removal shifts the rest down.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            // Height 0 with weight 1 makes the old children share the space below the bar; two
            // children get half each.
            column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // The bar is added after the loop so the loop never moves it.
        column.addView(toolbar, 0);
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
