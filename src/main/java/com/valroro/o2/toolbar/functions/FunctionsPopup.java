/*
 * A popup dialog that shows function groups in a ViewPager backed by a FunctionGroupAdapter. A
 * tapped function name passes from the list to the adapter, then to this popup, which forwards it
 * to its own listener and dismisses itself. onStart sets the dialog width from a dimension
 * resource.
 */
package com.valroro.o2.toolbar.functions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valroro.o2.api.R;
import com.valroro.o2.toolbar.SelectionListener;
import com.valroro.o2.toolbar.SelectionListenerHost;
import com.valroro.o2.toolbar.ToolbarPopup;
import android.support.v4.view.ViewPager;

/**
 * Popup used to select formulas from.
 * 
 */
public class FunctionsPopup
extends ToolbarPopup
implements SelectionListenerHost {
	
	private ViewPager pager = null;
	/**
	 * Separate from the inherited selectionListener; it is set through setSelectionListener, which
	 * StickySpinner calls when attaching.
	 */
	private SelectionListener selectionListener2 = null;
	
	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The title bar is removed here because onCreateView runs before the dialog's content is
    	// set, and the window feature must be requested before that.
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		View view = inflater.inflate(R.layout.o2__spreadsheet_toolbar_functions_popup, container, false);
		
		pager = (ViewPager)view.findViewById(R.id.o2__viewPager);
		// page adapter
		FunctionGroupAdapter adapter = new FunctionGroupAdapter(inflater);
		adapter.setSelectionListener(this);
		// and now set adapter to the pager
		pager.setAdapter(adapter);
		
		return view;
	}

	@Override
	public void onFunctionSelected(String functionName) {
		if(selectionListener2 != null) {
			selectionListener2.onFunctionSelected(functionName);
		}
		// The popup is dismissed even when no listener is set.
		dismiss();
	}

	@Override
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener2 = listener;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Runs after super.onStart so the dialog window exists; only the width is changed and the
		// other window attributes are kept.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = (int)getResources().getDimension(R.dimen.o2__functions_picker_width);
		getDialog().getWindow().setAttributes(params);
	}

}
