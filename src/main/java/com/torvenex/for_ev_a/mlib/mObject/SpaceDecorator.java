/*
 * Draws the drop_shadow drawable as a strip under each visible child, spanning the list's width
 * inside its left and right padding. No space is reserved for it, so the strip overlaps whatever
 * lies below the item. Because onDraw paints before the item views, the next child covers any part
 * of the strip under it.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.nornevan.mlibrary.R;

public class SpaceDecorator extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SpaceDecorator(Context context){
        divider = ContextCompat.getDrawable(context, R.drawable.drop_shadow);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Zero offsets on all sides, so items sit flush and the strip takes no layout space.
        outRect.set(0,0,0,0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View item = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
            // The strip starts at the child's bottom edge plus its bottom margin and is as tall as
            // the drawable's intrinsic height, e.g. bottom 300, margin 0, height 8 gives 300 to
            // 308.
            int top = item.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }
}
