package com.ixvira.ec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view that zooms. A double tap toggles between the fitted image and a ZOOM_SCALE times
 * enlargement centred on the tapped point; while enlarged, a drag moves the image within its
 * edges. A single tap is passed to the OnSingleTapListener.
 */
public class MatrixImageView extends SimpleDraweeView {

    private static final float ZOOM_SCALE = 2f;

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private OnSingleTapListener onSingleTapListener;

    private final Matrix zoomMatrix = new Matrix();

    private float scale = 1f;

    private float transX = 0f;

    private float transY = 0f;

    private GestureDetector gestureDetector;

    public MatrixImageView(Context context) {
        super(context);
        init(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scale == 1f) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(1f, 0f, 0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * While enlarged and not at the edge in that direction, the image takes horizontal drags, so a
     * ViewPager around it leaves them alone.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f) {
            return false;
        }
        if (direction > 0) {
            return transX > minTrans(getWidth());
        }
        return transX < 0f;
    }

    private float minTrans(int size) {
        return size - size * scale;
    }

    /**
     * Applies a scale and a translation, keeping the enlarged image over the whole view.
     */
    private void setZoom(float newScale, float newTransX, float newTransY) {
        scale = newScale;
        transX = Math.max(minTrans(getWidth()), Math.min(0f, newTransX));
        transY = Math.max(minTrans(getHeight()), Math.min(0f, newTransY));
        zoomMatrix.reset();
        zoomMatrix.postScale(scale, scale);
        zoomMatrix.postTranslate(transX, transY);
        invalidate();
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onSingleTapListener != null) {
                onSingleTapListener.onSingleTap();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (scale > 1f) {
                setZoom(1f, 0f, 0f);
            } else {
                // The tapped point stays under the finger.
                setZoom(ZOOM_SCALE, e.getX() - e.getX() * ZOOM_SCALE, e.getY() - e.getY() * ZOOM_SCALE);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scale <= 1f) {
                return false;
            }
            setZoom(scale, transX - distanceX, transY - distanceY);
            return true;
        }
    };
}
