package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.EventAction;

/**
 * Base of the shape format pages (o2__info_shape_format_page, LineFormatPage): a page on the event
 * bus that is taken off the bus when it leaves the window. Subclasses register for the events they
 * show and handle them in onEvent. A page with a fill cell shows the selected shape's fill colour
 * and opens the colour popover for the fill when the cell or its title is clicked.
 */
public class ShapeFormatPage extends LinearLayout implements BusListener
{
    protected static final EventBus eventBus = EventBus.getInstance();

    private ColorSwatchView fillSwatch;

    public ShapeFormatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onEvent(Event<?> event) {
        if (event instanceof ColourEvent && ((ColourEvent) event).target == ColourEvent.ColourTarget.FILL) {
            fillSwatch.setColour(((ColourEvent) event).colour);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The line page has no fill cell.
        fillSwatch = (ColorSwatchView) findViewById(R.id.o2__fill_colour_cell);
        if (fillSwatch != null) {
            OnClickListener fillClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogEvent.show(ColourEvent.ColourTarget.FILL, true);
                }
            };
            fillSwatch.setOnClickListener(fillClick);
            findViewById(R.id.o2__fill_colour_cell_title).setOnClickListener(fillClick);
            // Registered before the request, so the view's CHANGED answer sets the cell.
            eventBus.register(this, ColourEvent.class, EventAction.CHANGED);
            eventBus.post(new ColourEvent(EventAction.REQUEST, ColourEvent.ColourTarget.FILL, 0, null));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this);
    }
}
