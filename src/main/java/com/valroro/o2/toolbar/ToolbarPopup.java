/*
 * A base dialog fragment for toolbar popups: subclasses build the content in createContent, then
 * onCreateView fills in an optional subtitle and title by looking up TextViews by id. The title
 * comes from setTitle and is shown together with an optional divider. The popup dismisses itself
 * whenever it is paused.
 */
package com.valroro.o2.toolbar;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;

public abstract class ToolbarPopup extends DialogFragment {

	protected final static EventBus helper = EventBus.getInstance();
	
	private String title = null;
	private String subtitle = null;
	
	/**
	 * Set through setSelectionListener2; StickySpinner registers itself here when it attaches a
	 * popup.
	 */
	protected SelectionListener selectionListener = null;

	public void setSelectionListener2(SelectionListener cb) {
		this.selectionListener = cb;
	}

	protected abstract View createContent(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState); 
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContent(inflater, container, savedInstanceState);
		
        // The subtitle goes into the o2__units view, and only when that view exists and is a
        // TextView.
        if(subtitle != null) {
        	View v = view.findViewById(R.id.o2__units);
        	if(v != null && v instanceof TextView) {
				TextView tv = (TextView)v;
				tv.setText(subtitle);
				tv.setVisibility(View.VISIBLE);
        	}
		}
        
        if(title != null) {
			View v = view.findViewById(android.R.id.title);
			if(v != null && v instanceof TextView) {
				TextView tv = (TextView)v;
				tv.setText(title);
				tv.setVisibility(View.VISIBLE);
			}
			
			// title divider, if any
			v = view.findViewById(R.id.o2__titleDivider);
			if(v!=null){
				v.setVisibility(View.VISIBLE);
			}
        }
		
		return view;
	}
    
    @Override
    public void onPause() {
    	// Dismissing on pause means the popup does not stay open once its host is paused.
    	dismiss();
		super.onPause();
	}

}
