/*
 * A RelativeLayout whose measured height is capped at a pixel height read from the first attribute
 * of the maxHightView styleable. A value of 0, which is also what the context-only constructor
 * leaves, means no cap.
 */
package com.bradarex.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bradarex.mobile.tablet.AppResources;

public class MaxHeightLayout extends RelativeLayout {
    private int maxHeight = 0;

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.maxHightView);
        // The value is read at index 0 of the styleable, with 0 as the default when the attribute
        // is absent.
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.maxHightView);
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

     public MaxHeightLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are still measured against the parent's full height and only this layout's own
        // height is clamped. For example, with a cap of 300px, a content height of 450px becomes
        // 300px.
        if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

}
