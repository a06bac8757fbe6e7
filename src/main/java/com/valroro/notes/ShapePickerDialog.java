/*
 * Popup that pages through sample shapes in a ViewPager for an owner view, and closes itself when
 * a shape has been created. From onAttach to onDetach it listens for ShapeEvent CREATED, the event
 * ShapePickerView posts after a pick. On detach it posts a DISMISS ShapeEvent and then
 * unregisters.
 */
package com.valroro.notes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.ShapeEvent;
import com.valroro.o2.api.R;
import com.valroro.o2.toolbar.ToolbarPopup;
import android.support.v4.view.ViewPager;

/**
 * <p>
 * The <code>ShapePickerDialog</code>, when popped up, displays pages of shapes that, when picked, will be added
 * to a document. The dialog dismisses itself once a shape has been created.
 * </p>
 *
 */
public class ShapePickerDialog extends ToolbarPopup implements BusListener {

    private ViewPager viewPager = null;
	ChartGroupView owner;

    public ShapePickerDialog(ChartGroupView owner) {
        super();
		this.owner = owner;
	}

	@Override
    protected View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The title feature must be dropped before the dialog's content is set.
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(getResources().getString(R.string.o2__shape_picker_title));
		View v = inflater.inflate(R.layout.o2__shapepicker, container, false);
		viewPager = (ViewPager) v.findViewById(R.id.o2__shapepicker_viewpager);
		// The owner is passed on to the adapter that builds the pages.
		viewPager.setAdapter(new ShapePagerAdapter(inflater, owner));
		return v;
	}

    @Override
    public void onEvent(Event<?> event) {
        // Any other event type or action is ignored.
        if (event instanceof ShapeEvent && event.getAction().equals(EventAction.CREATED))
            dismiss();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Registered only for CREATED, so the listener does not receive the DISMISS event this
        // dialog posts itself.
        helper.register(this, ShapeEvent.class, EventAction.CREATED);
	}

    @Override
    public void onDetach() {
        // DISMISS is posted on every detach, whether the dialog closed after a pick or in some
        // other way, and before the listener is removed.
        helper.post(new ShapeEvent(EventAction.DISMISS));
        helper.unregister(this);
        super.onDetach();
    }
}
