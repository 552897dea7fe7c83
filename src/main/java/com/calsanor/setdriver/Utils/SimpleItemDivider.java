/*
 * Reserves a strip under each row in getItemOffsets and paints it in onDraw; both skip the last
 * adapter position and rows with no position, so the space and the line stay in step. The strip is
 * about one dp high, rounded to whole pixels, in the light_gray_text color.
 */
package com.calsanor.setdriver.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;

/**
 * A thin line under every row of a vertical RecyclerView but the last.
 */
public class SimpleItemDivider extends RecyclerView.ItemDecoration
{
    private final Paint paint = new Paint();
    private final int height;

    public SimpleItemDivider(Context context)
    {
        paint.setColor(context.getResources().getColor(R.color.light_gray_text));
        // The density is rounded and never goes below 1: a density of 0.75 still gives a 1px line,
        // and 2.625 gives 3px.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        // Only positions below the last index get space. With 5 items, positions 0 to 3 get a
        // bottom offset of height and position 4 gets none. A view with no adapter position gets
        // no space.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1)
            outRect.set(0, 0, 0, height);
        else
            outRect.setEmpty();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1)
                continue;
            // Adding the translation keeps the line under a row while that row is moved by an
            // animation.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
