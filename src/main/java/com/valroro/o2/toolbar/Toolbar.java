/*
 * A vertical toolbar that inflates a themed layout, links a document ruler with a controller, and
 * pages through toolbar panels with previous, next and close buttons. The constructor wraps the
 * context in the toolbar theme, reads the layout id and autohide flag, inflates the layout into
 * itself and looks up the ruler. bindDocument links ruler and controller once both exist; it is
 * run by the constructor and again by setDocumentView. setPagerAdapter builds a new ViewPager
 * inside the switcher, and onPageSelected and onClick keep the buttons in step with the current
 * page.
 */
package com.valroro.o2.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.valroro.eventbus.EventBus;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;
import com.valroro.o2.document.DocumentRulerAware;
import android.support.v4.view.ViewPager;
import com.valroro.wordprocessor.DocumentRuler;

public class Toolbar extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public interface CloseListener {
		void onClose();
	}
	
	protected static final EventBus helper = EventBus.getInstance();
	
	private ImageView closeButton = null;
	private ImageView previousButton = null;
	private ImageView iconView = null;
	private ViewPager pager = null;
	private ViewSwitcher switcher = null;
	private DocumentRuler ruler = null;
	private DocumentRulerAware controller = null;
	/**
	 * Defaults to true and is overwritten by the toolbarAutohide attribute in the constructor.
	 */
	private boolean autohide = true;
	private CloseListener closeListener = null;
	
	public Toolbar(Context context) {
		this(context, null);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The theme wrapper makes both the attributes and the inflated views resolve against the
		// toolbar theme; the layout defaults to o2__document_toolbar.
		Context ctx = new ContextThemeWrapper(context, R.style.o2__ToolbarTheme);
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.Toolbar);
		int layoutId =  a.getResourceId(R.styleable.Toolbar_toolbarLayout, R.layout.o2__document_toolbar);
		autohide = a.getBoolean(R.styleable.Toolbar_toolbarAutohide, true);			
		a.recycle();
			
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(layoutId, this);
		
		// initialize the ruler
		ruler = (DocumentRuler)this.findViewById(R.id.o2__document_ruler);
		// A software layer is enabled only on API levels from Honeycomb up to, but not including,
		// Ice Cream Sandwich.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GraphicsUtils.enableSoftwareLayer(this);
		}
		
		// Binding needs ruler and controller together. setDocumentView runs it again once a
		// controller is supplied.
		bindDocument();
		
		this.setOrientation(LinearLayout.VERTICAL);
		// Clipping is turned off so children of the toolbar and ruler can draw outside their
		// bounds.
		this.setClipChildren(false);
		if(ruler != null) {
			ruler.setClipChildren(false);
		}
	}
	
	/**
	 * Links ruler and controller in both directions once both are present.
	 */
	private void bindDocument() {
		boolean didInitPager = getContext() != null
							   && ruler != null
							   && controller != null;
		if(didInitPager) {
			// Each call sets both links again, so a later controller replaces the earlier one on
			// the ruler.
			ruler.listener = controller;
			controller.setDocumentRuler(ruler);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Example with three pages: at position 0 previous is hidden and next is shown; at
		// position 2 previous is shown and next is hidden.
		int count = pager.getAdapter().getCount();
		// hide direction button when the first page is reached
		previousButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		// hide icon if there is no next page
		iconView.setVisibility(position < (count-1) ? View.VISIBLE : View.INVISIBLE);
		ToolbarPagerAdapter adapter = getPagerAdapter();
		if(adapter != null) {
			adapter.refresh();
		}
		// the close button is only shown on the first page
		if(closeButton != null && closeListener != null) {
			// Close button visibility is changed only when a close listener is set; otherwise it
			// stays as inflated.
			closeButton.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public boolean getAutohide() {
		return this.autohide;
	}
	
	public ToolbarPagerAdapter getPagerAdapter() {
		// The pager only gets an adapter through setPagerAdapter, so the cast holds; returns null
		// before any pager exists.
		return pager != null ? (ToolbarPagerAdapter) pager.getAdapter() : null;
	}

	@Override
	public void onClick(View v) {
		// Assumes a pager has been set by setPagerAdapter; a click on previous at page 0 or on
		// next at the last page does nothing.
		int page = pager.getCurrentItem();
		int count = pager.getAdapter().getCount();
		
		if(v.equals(previousButton) && page > 0) {
			pager.setCurrentItem(page-1);
		}
		else if(v.equals(iconView) && page < (count-1) ) {
			pager.setCurrentItem(page+1);
		}
		else if(closeButton != null && v.equals(closeButton) && closeListener != null) {
			closeListener.onClose();
		}
	}
	
	public void setCloseListener(CloseListener cb) {
		closeListener = cb;
	}
	
	public void setDocumentView(DocumentRulerAware view) {
		// Binding runs again so the new controller is linked with the ruler as soon as it arrives.
		controller = view;
		bindDocument();
	}

	public void setPagerAdapter(ToolbarPagerAdapter adapter) {
		if(switcher != null) {
			// Nothing happens without a switcher; otherwise each call builds a fresh pager using
			// the adapter's context.
			pager = new ViewPager(adapter.context);
			pager.setOnPageChangeListener(this);
			pager.setAdapter(adapter);
			int pos = pager.getCurrentItem();
			// Called by hand right after the adapter is set, with the current item still at the
			// first page, so the buttons get their visibility for page 0.
			onPageSelected(pos);
			// remove old panels and add the panel
			while(switcher.getChildCount() > 1) { switcher.removeViewAt(0);	}
			
			switcher.addView(pager);
			switcher.showNext();
		}
	}
}
