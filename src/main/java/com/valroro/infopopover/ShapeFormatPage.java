package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;

/**
 * Base of the shape format pages (o2__info_shape_format_page, LineFormatPage): a page on the event
 * bus that is taken off the bus when it leaves the window. Subclasses register for the events they
 * show and handle them in onEvent.
 */
public class ShapeFormatPage extends LinearLayout implements BusListener
{
    protected static final EventBus eventBus = EventBus.getInstance();

    public ShapeFormatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onEvent(Event<?> event) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this);
    }
}
