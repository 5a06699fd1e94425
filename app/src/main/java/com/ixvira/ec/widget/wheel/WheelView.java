package com.ixvira.ec.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ixvira.ec.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker. It shows visibleItems rows taken from the adapter around the current item,
 * which sits in the middle row; rows past either end are the adapter's empty items. A vertical
 * drag or fling moves the current item by whole rows, and a tap on a row above or below the
 * middle one selects that row. Every change of the current item is reported to the changing
 * listeners with the old and the new index.
 */
public class WheelView extends LinearLayout {

    private static final int DEF_VISIBLE_ITEMS = 5;

    /**
     * A fling moves one row per this many pixels per second per row of height.
     */
    private static final int FLING_FACTOR = 4;

    private WheelViewAdapter viewAdapter;

    private int currentItem = 0;

    private int visibleItems = DEF_VISIBLE_ITEMS;

    /**
     * Height of one row in pixels, known after the first measure.
     */
    private int itemHeight = 0;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private GradientDrawable topShadow;

    private GradientDrawable bottomShadow;

    private Drawable centerDrawable;

    private GestureDetector gestureDetector;

    /**
     * Drag distance not yet turned into whole rows.
     */
    private float scrollRest;

    /**
     * Rows of the last build, kept for reuse as convert views.
     */
    private final List<View> itemPool = new ArrayList<>();

    private final List<View> emptyPool = new ArrayList<>();

    private final List<View> shownItems = new ArrayList<>();

    private final List<View> shownEmpties = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildItems();
        }

        @Override
        public void onInvalidated() {
            clearPools();
            buildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Sets the adapter. The current item is kept as it is.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        clearPools();
        buildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index, which must lie within the adapter's items, and tells the changing listeners
     * when the index changes.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void setVisibleItems(int count) {
        if (count < 1 || count == visibleItems) {
            return;
        }
        visibleItems = count;
        buildItems();
    }

    /**
     * Colours of the shadows drawn over the top and the bottom rows, from the edge inwards.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawable laid over the middle row.
     */
    public void setWheelForeground(int resource) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    private void clearPools() {
        itemPool.clear();
        emptyPool.clear();
        shownItems.clear();
        shownEmpties.clear();
    }

    /**
     * Rebuilds the rows around the current item.
     */
    private void buildItems() {
        itemPool.addAll(shownItems);
        emptyPool.addAll(shownEmpties);
        shownItems.clear();
        shownEmpties.clear();
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            View view = null;
            if (index >= 0 && index < count) {
                View convert = itemPool.isEmpty() ? null : itemPool.remove(0);
                view = viewAdapter.getItem(index, convert, this);
                if (view != null) {
                    shownItems.add(view);
                }
            }
            if (view == null) {
                View convert = emptyPool.isEmpty() ? null : emptyPool.remove(0);
                view = viewAdapter.getEmptyItem(convert, this);
                if (view == null) {
                    continue;
                }
                shownEmpties.add(view);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        if (height == 0) {
            return;
        }
        itemHeight = height;
        // All rows get the height of the tallest, so empty rows and the highlighted row line up.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getMeasuredHeight() != height) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        int total = height * count + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(total, heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight <= 0) {
            return;
        }
        int width = getWidth();
        int top = getPaddingTop();
        int centerTop = top + (visibleItems / 2) * itemHeight;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        if (topShadow != null) {
            topShadow.setBounds(0, top, width, centerTop);
            topShadow.draw(canvas);
        }
        if (bottomShadow != null) {
            bottomShadow.setBounds(0, centerTop + itemHeight, width, top + visibleItems * itemHeight);
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rows are for display only; the wheel handles every touch itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Moves the current item by steps rows, stopping at either end.
     */
    private void moveBy(int steps) {
        if (viewAdapter == null || steps == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int target = Math.max(0, Math.min(count - 1, currentItem + steps));
        setCurrentItem(target);
    }

    private int rowHeight() {
        return itemHeight > 0 ? itemHeight : Math.max(1, getHeight() / visibleItems);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            scrollRest = 0;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging up brings the following items to the middle.
            scrollRest += distanceY;
            int row = rowHeight();
            int steps = (int) (scrollRest / row);
            if (steps != 0) {
                scrollRest -= steps * row;
                moveBy(steps);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            moveBy((int) (-velocityY / (rowHeight() * FLING_FACTOR)));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int row = rowHeight();
            int slot = (int) ((e.getY() - getPaddingTop()) / row);
            if (slot >= 0 && slot < visibleItems) {
                moveBy(slot - visibleItems / 2);
            }
            return true;
        }
    };
}
