/*
 * Grid view whose measured height can be capped by a pixel limit, read from a layout attribute or
 * set in code. Each measure pass clamps the offered height to that limit, passes it on as an
 * AT_MOST bound and also writes it into the layout params.
 */
package com.talveto.heartsmaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

public class LimitedGridView extends GridView {
    /**
     * Sentinel meaning no cap; onMeasure skips clamping while maxHeight holds it.
     */
    public static final int WITHOUT_MAX_HEIGHT_VALUE = -1;
    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public LimitedGridView(Context context) {
        super(context);
    }

    public LimitedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttrs(context, attrs);
    }

    public LimitedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttrs(context, attrs);
    }

    public void processAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LimitedGridView, 0, 0);
        try {
            // Index 0 is the first attribute of the styleable. If it is absent there is no cap.
            maxHeight = typedArray.getDimensionPixelSize(0, WITHOUT_MAX_HEIGHT_VALUE);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Example: an offered height of 800 px with maxHeight 500 gives an AT_MOST spec of
            // 500. The mode is replaced with AT_MOST even when no cap applies.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE) {
                if (height > maxHeight) {
                    height = maxHeight;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            getLayoutParams().height = height;
        } finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; passing WITHOUT_MAX_HEIGHT_VALUE removes the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
