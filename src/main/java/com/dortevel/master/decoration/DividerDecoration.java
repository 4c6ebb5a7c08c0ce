/*
 * Reserves space for a divider under each row, and above the first row when showFirst is set, then
 * paints the drawable into those gaps. getItemOffsets and onDraw use the same height and the same
 * position rules, so the painted strips line up with the space the layout leaves for them. A row
 * whose adapter position is NO_POSITION gets neither space nor a divider.
 */
package com.dortevel.master.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable between the rows of a vertical list, and optionally above the first
 * row and below the last one.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirst;
    private final boolean showLast;

    public DividerDecoration(Drawable divider, boolean showFirst, boolean showLast) {
        this.divider = divider;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A drawable with no intrinsic height reports -1 (a ColorDrawable, for example), which
        // gives a 1 px strip instead of an invisible one.
        int height = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
        if (position == 0 && showFirst) {
            outRect.top = height;
        }
        // With 5 items, positions 0 to 3 always get a bottom strip, and position 4 gets one only
        // when showLast is set.
        if (position < state.getItemCount() - 1 || showLast) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && showFirst) {
                // The top strip ends exactly where the child's top margin begins, so it fills the
                // gap that getItemOffsets reserved above position 0.
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(canvas);
            }
            if (position < state.getItemCount() - 1 || showLast) {
                // The bottom strip starts just below the child's bottom margin.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
        }
    }
}
