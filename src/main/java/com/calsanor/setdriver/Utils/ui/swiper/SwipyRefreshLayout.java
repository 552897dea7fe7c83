package com.calsanor.setdriver.Utils.ui.swiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Holds one scrolling view. Pulling it down while it is at its top, or up while it is at its
 * bottom, further than a set distance starts a refresh: the spinner shows on that edge and the
 * listener is told which edge was pulled. Which edges react is the direction: BOTH by default
 * (refresh at the top, load more at the bottom), or TOP or BOTTOM alone.
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** Distance in dp the finger must pull to start a refresh. */
    private static final int TRIGGER_DP = 64;
    private static final int SPINNER_DP = 40;

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int trigger;
    private final int spinnerSize;
    private View target;
    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
    /** The edge of the pull under way or of the refresh shown. */
    private SwipyRefreshLayoutDirection current = SwipyRefreshLayoutDirection.TOP;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private float downY;
    /**
     * -1 while no gesture is tracked. A negative pointer index makes a move be ignored.
     */
    private int pointerId = -1;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // For example, 64 dp at density 2 is 128 px.
        trigger = Math.round(TRIGGER_DP * density);
        spinnerSize = Math.round(SPINNER_DP * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        // The spinner is added before inflation; the content is the first other child.
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public SwipyRefreshLayoutDirection getDirection() {
        return direction;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the spinner; a refresh started this way does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (!refreshing)
            moveTarget(0);
        // The new layout puts the spinner on the edge held in current.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn last, so the spinner shows over the list.
        bringChildToFront(spinner);
    }

    /**
     * Found once and cached, so a content view swapped in later is not picked up.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != spinner) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent gives. The content fills it exactly, less padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View child = getTarget();
        if (child != null) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View child = getTarget();
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        int left = (width - spinnerSize) / 2;
        // At the bottom the spinner sits half its size above the bottom padding, at the top half
        // its size below it. At density 2 that is an 80 px spinner, 40 px in from the edge.
        int top = current == SwipyRefreshLayoutDirection.BOTTOM
                ? height - getPaddingBottom() - spinnerSize * 3 / 2
                : getPaddingTop() + spinnerSize / 2;
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    private boolean canPull(SwipyRefreshLayoutDirection edge) {
        return direction == edge || direction == SwipyRefreshLayoutDirection.BOTH;
    }

    /**
     * The edge a pull of dy (positive downwards) is on, or null when the child can still scroll
     * that way or the edge does not react.
     */
    private SwipyRefreshLayoutDirection edgeOf(float dy) {
        View child = getTarget();
        if (child == null)
            return null;
        if (dy > 0 && canPull(SwipyRefreshLayoutDirection.TOP) && !child.canScrollVertically(-1))
            return SwipyRefreshLayoutDirection.TOP;
        if (dy < 0 && canPull(SwipyRefreshLayoutDirection.BOTTOM) && !child.canScrollVertically(1))
            return SwipyRefreshLayoutDirection.BOTTOM;
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every gesture goes to the content. Pulls work again after
        // setRefreshing(false).
        if (!isEnabled() || refreshing || getTarget() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger is tracked and its start point kept, so each gesture is
                // measured from its own start.
                pointerId = ev.getPointerId(0);
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(pointerId);
                // The tracked finger is no longer in the event, so nothing is intercepted.
                if (index < 0)
                    return false;
                float dy = ev.getY(index) - downY;
                // Moves within the touch slop stay with the child, so taps and small scrolls are
                // not taken over.
                if (Math.abs(dy) > touchSlop) {
                    SwipyRefreshLayoutDirection edge = edgeOf(dy);
                    if (edge != null) {
                        current = edge;
                        beingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                pointerId = -1;
                break;
        }
        // Returning true takes the rest of the gesture from the child.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || getTarget() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = ev.getPointerId(0);
                downY = ev.getY();
                beingDragged = false;
                // Claims the gesture, so later moves come here when no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(pointerId);
                if (index < 0)
                    return false;
                float dy = ev.getY(index) - downY;
                // The edge is fixed once per gesture, the first time the slop is passed at a
                // reacting edge.
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    SwipyRefreshLayoutDirection edge = edgeOf(dy);
                    if (edge != null) {
                        current = edge;
                        beingDragged = true;
                    }
                }
                if (beingDragged)
                    moveTarget(pulled(dy) / 2);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(pointerId);
                // Without the tracked finger the pull counts as zero, and no refresh starts.
                float dy = index < 0 ? 0 : ev.getY(index) - downY;
                // The trigger is checked against the full finger distance, not the halved offset.
                // At density 2 the pull must exceed 128 px.
                boolean start = beingDragged && Math.abs(pulled(dy)) > trigger;
                beingDragged = false;
                pointerId = -1;
                moveTarget(0);
                if (start) {
                    // Set before the listener runs, so a listener that at once calls
                    // setRefreshing(false) ends the refresh.
                    setRefreshing(true);
                    if (listener != null)
                        listener.onRefresh(current);
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                pointerId = -1;
                moveTarget(0);
                return false;
        }
        return true;
    }

    /** The part of dy that pulls away from the current edge (a pull back counts as none). */
    private float pulled(float dy) {
        if (current == SwipyRefreshLayoutDirection.TOP)
            return Math.max(0, dy);
        return Math.min(0, dy);
    }

    private void moveTarget(float offset) {
        View child = getTarget();
        if (child != null)
            child.setTranslationY(offset);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // A child that cannot scroll any more on the pulled edge must not stop the pull.
        View child = getTarget();
        // Requests are dropped only for a child that cannot scroll either way. Any other child's
        // request goes to the parent as usual.
        if (child != null && !child.canScrollVertically(-1) && !child.canScrollVertically(1))
            return;
        super.requestDisallowInterceptTouchEvent(disallow);
    }
}
