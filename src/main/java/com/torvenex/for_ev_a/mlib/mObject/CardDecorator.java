/*
 * Draws each RecyclerView child as a card with a soft edge. getItemOffsets reserves a 10-pixel gap
 * on every side of each item. onDraw then paints, under every visible child, a grey rounded
 * rectangle shifted slightly right and down as a shadow, and over it a rounded rectangle in
 * backGroundColor.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CardDecorator extends RecyclerView.ItemDecoration {
    private final int offset;
    private final Paint paint;
    /**
     * Stays 0 when the no-argument constructor is used, and 0 as an ARGB color is fully
     * transparent, so only the grey shadow shows.
     */
    private int backGroundColor;

    public CardDecorator(){
        offset = 10;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200,200,200));
        paint.setStyle(Paint.Style.FILL);
    }

    public CardDecorator(int backGroundColor) {
        this();
        this.backGroundColor = backGroundColor;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(offset,offset,offset,offset);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i  = 0; i < parent.getChildCount(); i++){
            final View child = parent.getChildAt(i);
            // The color is reset on every pass because the second rectangle below leaves the paint
            // set to backGroundColor.
            paint.setColor(Color.rgb(200,200,200));
            if (layoutManager != null) {
                // Decorated bounds include the 10-pixel offsets, so moving each edge inward by
                // offset gives the child's own area; the shadow then reaches 2 pixels further
                // right and 4 further down, e.g. decorated right 500 gives shadow right 492 and
                // card right 490.
                c.drawRoundRect(layoutManager.getDecoratedLeft(child) + offset,
                        layoutManager.getDecoratedTop(child) + offset,
                        layoutManager.getDecoratedRight(child) - offset +2,
                        layoutManager.getDecoratedBottom(child) - offset +4,15f,15f, paint);

                // Drawn second, so it covers the shadow except the thin strip on the right and
                // bottom.
                paint.setColor(backGroundColor);
                c.drawRoundRect(layoutManager.getDecoratedLeft(child) + offset,
                        layoutManager.getDecoratedTop(child) + offset,
                        layoutManager.getDecoratedRight(child) - offset,
                        layoutManager.getDecoratedBottom(child) - offset,15f,15f, paint);

            }
        }
    }
}
