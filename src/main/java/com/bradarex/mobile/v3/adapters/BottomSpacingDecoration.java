/*
 * Adds space below the last rows of a list by setting the RecyclerView's own bottom padding as
 * item offsets are measured. For a linear list it also gives the last item a bottom offset. Each
 * call either sets the padding to the spacing or resets it to zero, so the padding follows
 * whichever item was measured last.
 */
package com.bradarex.mobile.v3.adapters;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;
    public BottomSpacingDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemCount = state.getItemCount();
        int itemPosition = parent.getChildAdapterPosition(view);

        // GridLayoutManager extends LinearLayoutManager, so grids are excluded here; otherwise the
        // grid branch below would never run.
        if(parent.getLayoutManager() instanceof LinearLayoutManager
                && !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            if (itemCount > 0 && itemPosition == (itemCount - 1)) {
                outRect.set(0, 0, 0, bottomSpacing);
                parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getPaddingRight(), bottomSpacing);
            } else {
                parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getPaddingRight(), 0);
            }
        } else if(parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = ((GridLayoutManager)parent.getLayoutManager());
            // True for the last spanCount positions. With 10 items and 3 spans, positions 7, 8 and
            // 9 give 3, 2 and 1 and set the padding, while position 6 gives 4 and resets it to
            // zero.
            if(itemCount - itemPosition <= layoutManager.getSpanCount()) {
                parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getPaddingRight(), bottomSpacing);
            } else {
                parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getPaddingRight(), 0);
            }
        }
    }
}
