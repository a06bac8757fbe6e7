/*
 * Connects two RadioButtonPickers for line start and end arrow styles to the event bus. The arrow
 * arrays and icon arrays are parallel, so one picker index chooses both the icon shown and the
 * ArrowType posted. A user pick posts a CHANGE event carrying only the changed end, and incoming
 * CHANGED events move the pickers to match. After inflation, the page requests the current state
 * with a REQUEST event.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;

import com.valroro.eventbus.Event;
import com.valroro.o2.api.R;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.StyleRangeEvent;
import com.valroro.datetime.Constants;

public class LineFormatPage extends ShapeFormatPage
{
    /**
     * Index i here matches icon i in startArrowIcons, so the two orders must stay aligned.
     */
    private Constants.ArrowType[] startArrows = {
            Constants.ArrowType._as_none, Constants.ArrowType._as_arrow, Constants.ArrowType._as_stealth,
            Constants.ArrowType._as_oval, Constants.ArrowType._as_diamond
    };
    private Constants.ArrowType[] endArrows = {
            Constants.ArrowType._as_none, Constants.ArrowType._as_arrow, Constants.ArrowType._as_stealth,
            Constants.ArrowType._as_oval, Constants.ArrowType._as_diamond
    };
    private int[] startArrowIcons = {
            R.drawable.o2__infopopover_arrowstyle_none,
            R.drawable.o2__infopopover_arrowstyle_arrow_start_1,
            R.drawable.o2__infopopover_arrowstyle_arrow_start_2,
            R.drawable.o2__infopopover_arrowstyle_circle_start,
            R.drawable.o2__infopopover_arrowstyle_diamond_start
    };
    private int[] endArrowIcons = {
            R.drawable.o2__infopopover_arrowstyle_none,
            R.drawable.o2__infopopover_arrowstyle_arrow_end_1,
            R.drawable.o2__infopopover_arrowstyle_arrow_end_2,
            R.drawable.o2__infopopover_arrowstyle_circle_end,
            R.drawable.o2__infopopover_arrowstyle_diamond_end
    };

    public LineFormatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares by enum name and returns -1 when the style is absent, which the callers treat as
     * nothing to select.
     */
    int indexOfArrow(Constants.ArrowType[] arrays, Constants.ArrowType style) {
        int i = 0;
        for(; i < arrays.length;i++) {
            if (style.name().equals(arrays[i].name())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The superclass handles its own events first; StyleRangeEvents are then routed to
     * onArrowChanged.
     */
    @Override
    public void onEvent(Event<?> event) {
        super.onEvent(event);

        if (event instanceof StyleRangeEvent) {
            onArrowChanged((StyleRangeEvent)event);
        }
    }

    /**
     * Only CHANGED events act, and each non-null end moves its picker. selectIndex marks the
     * button without notifying listeners, so syncing from an event posts no new CHANGE. Indices
     * outside the picker's item count are ignored.
     */
    public void onArrowChanged(StyleRangeEvent event) {
        switch (event.getAction()) {
            case CHANGED: {
                if (event.startStyle != null) {
                    RadioButtonPicker picker = (RadioButtonPicker) this.findViewById(R.id.o2__start_arrow_style_button_stack);
                    int index = indexOfArrow(startArrows, event.startStyle);
                    if (picker.adapter != null && index >= 0 && index < picker.adapter.getCount()) {
                        picker.selectIndex(index, true);
                    }
                }
                if (event.endStyle != null) {
                    RadioButtonPicker picker = (RadioButtonPicker) this.findViewById(R.id.o2__end_arrow_style_button_stack);
                    int index = indexOfArrow(endArrows, event.endStyle);
                    if (picker.adapter != null && index >= 0 && index < picker.adapter.getCount()) {
                        picker.selectIndex(index, true);
                    }
                }
            } break;
            default: {
            } break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RadioButtonPicker picker = (RadioButtonPicker)this.findViewById(R.id.o2__start_arrow_style_button_stack);
        picker.setItems(startArrowIcons);
        picker.addListener(new RadioButtonPicker.OnSelectListener() {
            public void onIndexSelected(int index) {
                Constants.ArrowType arrow = startArrows[index];
                // The end argument is null so only the start style is changed.
                eventBus.post(new StyleRangeEvent(EventAction.CHANGE, arrow, null));
            }
        });

        picker = (RadioButtonPicker)this.findViewById(R.id.o2__end_arrow_style_button_stack);
        picker.setItems(endArrowIcons);
        picker.addListener(new RadioButtonPicker.OnSelectListener() {
            public void onIndexSelected(int index) {
                Constants.ArrowType arrow = endArrows[index];
                eventBus.post(new StyleRangeEvent(EventAction.CHANGE, null, arrow));
            }
        });
        // Registering before the request means a CHANGED reply to it reaches onArrowChanged and
        // sets both pickers.
        eventBus.register(this, StyleRangeEvent.class, EventAction.CHANGED);
        eventBus.post(new StyleRangeEvent(EventAction.REQUEST, null, null));
    }
}
