/*
 * Draws a horizontal line of a given colour and dp width under RecyclerView items, and reserves
 * matching space below each item whose adapter position is below the item count.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint dividerPaint;

    public SeparatorDecoration(@NonNull Context context, @ColorInt int color,
                               @FloatRange(from = 0.0, fromInclusive = false) float width) {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        // The width is given in dp and converted to pixels once here, e.g. 1 dp becomes 3 px at a
        // display density of 3.
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserve space below each item for the separator line
        if (((RecyclerView.LayoutParams) view.getLayoutParams())
                .getViewAdapterPosition() < state.getItemCount()) {
            // The reserved gap is the stroke width truncated to int, e.g. a 2.6 px stroke reserves
            // 2 px below the item.
            outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line is drawn half a stroke below the item's bottom edge, so a 4 px stroke spans
        // from the bottom edge to 4 px below it and fills the reserved gap.
        int yOffset = (int) (dividerPaint.getStrokeWidth() / 2.0f);
        // Iterates over every visible child view
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            // Uses the same position test as getItemOffsets, so lines are drawn only under items
            // that had space reserved for them.
            if (((RecyclerView.LayoutParams) view.getLayoutParams())
                    .getViewAdapterPosition() < state.getItemCount()) {
                c.drawLine(view.getLeft(), view.getBottom() + yOffset, view.getRight(),
                        view.getBottom() + yOffset, dividerPaint);
            }
        }
    }
}
