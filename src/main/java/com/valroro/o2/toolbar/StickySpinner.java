/*
 * A frame layout that opens a popup dialog when its child button is clicked and relays function
 * names picked in that popup to its own listener. The constructor reads styled attributes and,
 * when a fragment class name is given, creates that class by reflection and attaches it if it is a
 * ToolbarPopup. Attaching registers this view with the popup, so selections come back through
 * onFunctionSelected. Clicks work only after onFinishInflate has found the button child, and only
 * while a popup is attached and an Activity can be found in the context chain.
 */
package com.valroro.o2.toolbar;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.utils.ContextUtils;

/**
 * Dropdown component.
 * 
 */
public class StickySpinner extends FrameLayout implements View.OnClickListener, SelectionListener, SelectionListenerHost {

	protected final static EventBus helper = EventBus.getInstance();
	
	protected ToolbarPopup popup = null;
	/**
	 * Looked up lazily by getFragmentManager and cached after the first successful lookup.
	 */
	private FragmentManager _fragmentManager = null;
	protected View button = null;
	protected SelectionListener listener = null;

	public StickySpinner(Context context) {
		this(context, null);
	}

	public StickySpinner(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public StickySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyPopup);
		int layoutId = a.getResourceId(R.styleable.StickyPopup_popupLayout, 0);
		// The title may be a string resource or a literal: a positive resource id means it is
		// loaded with getString, otherwise the raw attribute text is used.
		int strId = a.getResourceId(R.styleable.StickyPopup_popupTitle, 0);
		String strings = null;
		if(strId > 0) {
			strings = context.getString(strId);
		}
		else {
			strings = a.getString(R.styleable.StickyPopup_popupTitle);
		}
		String fragType = a.getString(R.styleable.StickyPopup_fragmentClass);
		a.recycle();
		
		Class<?> clazz = null;
		if(!TextUtils.isEmpty(fragType)) {
			try {
				// A class that cannot be found is logged and leaves clazz null, so no popup is
				// attached.
				clazz = Class.forName(fragType);
			} catch (ClassNotFoundException e) {
				Log.e("O2Service", "Cannot find class: " + fragType);
			}
		}

		if(clazz != null) {
			Object object = null;
			try {
				// Any failure to create the object, such as the class having no usable no-argument
				// constructor, is logged and leaves object null.
				object = clazz.newInstance();
			} catch (Exception e) {
				Log.e("O2Service", "Cannot instantiate class: " + fragType);
			}
			
			// Objects of any other type are dropped without a log, leaving popup null so clicks do
			// nothing.
			if(object != null && object instanceof ToolbarPopup) {
				attachPopup((ToolbarPopup)object, strings);
			}			
		}
	}

	public void attachPopup(ToolbarPopup popup, String subtitle) {
		this.popup = popup;
		// Registering through setSelectionListener2 and, for hosts, through setSelectionListener
		// routes selections back to this view.
		this.popup.setSelectionListener2(this);
		this.popup.setTitle(subtitle);

		if(this.popup instanceof SelectionListenerHost) {
			((SelectionListenerHost)this.popup).setSelectionListener(this);
		}
	}
	
	/** Attaches a popup made in code, as the constructor does for the fragmentClass attribute. */
	public void setup(ToolbarPopup popup, String title) {
		attachPopup(popup, title);
	}

	@Override
	public void onFunctionSelected(String functionName) {
		// Selections are dropped when no listener is set or this view is disabled.
		if(listener!=null && isEnabled()){
			listener.onFunctionSelected(functionName);
		}
	}
	
	protected FragmentManager getFragmentManager() {
		// While no Activity is found this lookup is retried on every call; once found, the manager
		// is reused.
		if(_fragmentManager == null) {
			Activity activity = ContextUtils.findContext(this.getContext(), Activity.class);
			if(activity != null) {
				_fragmentManager = activity.getFragmentManager();
			}
		}
		
		return _fragmentManager;
	}
	
	@Override
	public void onClick(View v) {
		// The popup is shown only when one is attached, a fragment manager is available and the
		// view is enabled.
		if(popup != null && getFragmentManager() != null) {
			if(isEnabled()) {
				final String tag = null;
				popup.show(getFragmentManager(), tag);
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated children must include a view with the id android.R.id.button1; otherwise
		// findViewById returns null and the next line throws.
		button = findViewById(android.R.id.button1);
		button.setOnClickListener(this);
	}

	@Override
	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

}
