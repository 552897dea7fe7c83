/*
 * Keeps a handle on the activity's progress bar so subclasses can show, hide or query it. The bar
 * is looked up in onStart, so it stays null before the first start or when the layout has no
 * progressBar id.
 */
package com.calsanor.setdriver.Utils.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.calsanor.setdriver.R;

public class ActivityWithProgress extends AnActivity
{
    private ProgressBar bar;

    @Override
    protected void onStart()
    {
        super.onStart();
        bar = findViewById(R.id.progressBar);
    }

    public void showBar()
    {
        if (bar != null)
            bar.setVisibility(View.VISIBLE);
    }
    public void hideBar()
    {
        if(bar!=null)
        bar.setVisibility(View.GONE);
    }

    public ProgressBar getBar()
    {
        return bar;
    }
    /**
     * Unlike showBar and hideBar, this has no null check, so it needs onStart to have found the
     * bar.
     */
    protected boolean isShowBar()
    {
        return bar.isShown();
    }

}
