/*
 * Gives every RecyclerView item the same inset on all four sides, so that neighbouring items end
 * up separated by the full spacing value.
 */
package com.jallalor.mds.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目四周的间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Integer division truncates: space 10 gives 5 per side, a 10-pixel gap between
        // neighbours; space 7 gives 3 per side, a 6-pixel gap.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
