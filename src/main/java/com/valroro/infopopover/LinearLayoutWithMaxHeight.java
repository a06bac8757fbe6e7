/*
 * A LinearLayout whose measured height is capped by the o2__maxHeight attribute. With no
 * attribute, or with the one-argument constructor, there is no limit.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valroro.o2.api.R;

public class LinearLayoutWithMaxHeight extends LinearLayout
{
    private int maxHeight = Integer.MAX_VALUE;

    public LinearLayoutWithMaxHeight(Context context) {
        super(context);
    }

    public LinearLayoutWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.o2__LinearLayoutWithMaxHeight);
        maxHeight = a.getDimensionPixelSize(R.styleable.o2__LinearLayoutWithMaxHeight_o2__maxHeight, Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightMode = MeasureSpec.getMode(heightSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // Example with maxHeight 300: EXACTLY 500 becomes EXACTLY 300, AT_MOST 200 stays AT_MOST
        // 200, and UNSPECIFIED becomes AT_MOST 300.
        final int maxHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), heightMode);

        super.onMeasure(widthSpec, maxHeightSpec);
    }
}
