/*
 * Computes offsets per item from its adapter position and the list orientation. Only the first
 * item gets the leading edge, so neighbouring items share one gap of spacing instead of two.
 */
package com.talvovik.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing around the list and between its items.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EqualSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed reports NO_POSITION (-1) and is handled like any non-first
        // item.
        int position = parent.getChildAdapterPosition(view);
        // A layout manager that is not a LinearLayoutManager gets the vertical branch.
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.left = position == 0 ? spacing : 0;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.left = spacing;
            outRect.right = spacing;
            // For example, with spacing 16 the first item gets top 16 and bottom 16, and each
            // later item gets top 0 and bottom 16, leaving a 16 gap between items.
            outRect.top = position == 0 ? spacing : 0;
            outRect.bottom = spacing;
        }
    }
}
