package com.calsanor.setdriver.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that does not scroll itself: it measures all its rows, so it shows them in full
 * inside a scrolling page.
 */
public class NonScrollListView extends ListView
{
    public NonScrollListView(Context context)
    {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The largest height a MeasureSpec can carry, so ListView measures every row.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // The measured height is written into the layout params, so a parent that lays out by
        // those params gives the list its full height and not the height it had at first.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
            params.height = getMeasuredHeight();
    }
}
