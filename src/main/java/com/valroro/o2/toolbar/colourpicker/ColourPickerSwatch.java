/*
 * Turns each inflated child view into a clickable colour swatch. After inflation, each child's
 * solid background colour is stored as a tag on that child. A click posts a CHANGE colour event on
 * the shared bus, carrying that colour and the child's colour-target tag. The corner-radius arrays
 * are built from a dimension resource when the view is constructed.
 */
package com.valroro.o2.toolbar.colourpicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.EventAction;

/**
 * A widget to provide selected colour swatch layout.
 */
public class ColourPickerSwatch extends LinearLayout implements View.OnClickListener
{
    private static final EventBus eventBus = EventBus.getInstance();

    private float radius = 20.0f;
    private float[] topCornerRadii;
    private float[] bottomCornerRadii;
    private float[] allCornerRadii;

    public ColourPickerSwatch(Context context)
    {
        this(context, null, -1);
    }

    public ColourPickerSwatch(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public ColourPickerSwatch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        radius = context.getResources().getDimension(R.dimen.o2__colourpicker_swatch_radius);

        // Each array holds eight values, an x and y radius per corner, starting at the top left
        // and going clockwise. The first four values round the top corners and the last four round
        // the bottom ones.
        topCornerRadii = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
        bottomCornerRadii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
        allCornerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
    }

    /**
     * Each child is a swatch of the colour its background holds: tagged with that colour and
     * clicked through this listener.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
        {
            View swatch = getChildAt(i);
            // Every child needs a plain ColorDrawable background. Any other drawable fails the
            // cast, and a child with no background fails on the null.
            swatch.setTag(R.id.o2__colour_tag, ((ColorDrawable)swatch.getBackground()).getColor());
            swatch.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        Object tagValue = v.getTag(R.id.o2__colour_tag);
        // Only the colour tag is set in this class. A click posts only if the child also carries a
        // ColourTarget under the type tag; otherwise it is ignored.
        Object tagType = v.getTag(R.id.o2__colour_type);

        if (tagValue != null && tagValue instanceof Integer && tagType != null
            && tagType instanceof ColourEvent.ColourTarget)
        {
            eventBus.post(new ColourEvent(EventAction.CHANGE, (ColourEvent.ColourTarget)tagType,
                ((Integer)tagValue).intValue(), null));
        }
    }
}
