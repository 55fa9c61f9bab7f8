/*
 * Pinch zoom and one-finger panning for an image view, both working on one shared Matrix. A
 * ScaleGestureDetector changes the zoom level and scales the matrix, onTouchEvent translates it,
 * and keepInside clamps it to the view and applies it after every change. At 1x the view keeps its
 * configured scale type. It switches to MATRIX only on the first zoom step, taking the matrix from
 * the image as currently shown. While zoomed, or with two fingers down, it asks the parent not to
 * intercept touches.
 */
package utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that zooms with a pinch (up to 4x) and can be dragged while zoomed. At 1x it shows the
 * image with the scale type it was given, and the parent (a ViewPager) keeps its swipes.
 */
public class TouchImagesView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Scale type read at construction and restored whenever zoom falls back to 1x.
     */
    private ScaleType fitScaleType;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImagesView(Context context) {
        super(context);
        init(context);
    }

    public TouchImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        fitScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to [1, MAX_ZOOM] and turned back into a relative step, so
                // the matrix never passes 4x. For example, at zoom 3.5 a gesture factor of 1.5
                // gives newZoom 4 and factor 4 / 3.5 ≈ 1.14.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // The matrix is not reset here. Because the scale type is no longer MATRIX, the
                // next zoom reseeds the matrix from the fitted image.
                if (zoom <= 1f) {
                    // Back at 1x: the original scale type fits the image again.
                    setScaleType(fitScaleType);
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the fitted image as it is shown now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Decided on every press. A single finger at 1x leaves swipes to the parent; a
                // zoomed image or a second finger keeps the gesture here.
                getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue dragging from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs one finger and no scale gesture in progress, so the fingers of a
                // pinch do not also translate the image.
                if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // The last position is updated even when not panning, so a pan that starts later
                // has no jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // The event is always consumed, so the detector receives every event of a gesture,
        // including its later moves.
        return true;
    }

    /**
     * Shifts the zoomed image so it leaves no gap at an edge, or centres it along a side where it
     * is smaller than the view, then applies the matrix.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable's intrinsic bounds are mapped through the matrix to find where the
            // image now sits in view coordinates.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Returns the translation along one axis. For example, with start -300, end 300 and size 400,
     * the content is wider than the view. Since end < size, the shift is 400 - 300 = 100, which
     * moves the right edge to the view edge.
     */
    private float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
