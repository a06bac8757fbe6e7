/*
 * A pager adapter that makes one page per entry returned by FunctionCatalog.getAll(), each page
 * being a list of the function names FunctionCatalog gives for that entry. Page titles map each
 * entry's group to a string resource. instantiateItem inflates a page and adds it to the
 * container, destroyItem removes it, and the page view serves as its own key. A tap on a list row
 * passes the name through onFunctionSelected to the registered listener.
 */
package com.valroro.o2.toolbar.functions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valroro.o2.api.R;
import com.valroro.o2.formula.FunctionDescriptor;
import com.valroro.o2.toolbar.SelectionListener;
import com.valroro.o2.toolbar.SelectionListenerHost;
import com.valroro.spreadsheet.functions.FunctionCatalog;
import android.support.v4.view.PagerAdapter;

public class FunctionGroupAdapter extends PagerAdapter implements SelectionListenerHost {
		
	private final LayoutInflater inflater;
	/**
	 * Fetched once in the constructor, so the page count and titles stay fixed for this adapter.
	 */
	private final FunctionDescriptor[] functions;
	private SelectionListener selectionListener = null;
	
	public FunctionGroupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		this.functions = FunctionCatalog.getAll();
	}
	
	@Override
	public int getCount() {
		return functions.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		FunctionDescriptor function = functions[position];
		// The general label is kept for any group not named in the switch below.
		int resId = R.string.o2__function_group_general;
		
		switch(function.getGroup()) {
		case _fng_string:
			resId = R.string.o2__function_group_string;
			break;
		case _fng_logical:
			resId = R.string.o2__function_group_logical;
			break;
		case _fng_date_time:
			resId = R.string.o2__function_group_date_time;
			break;
		case _fng_mathematics:
			resId = R.string.o2__function_group_mathematical;
			break;
		case _fng_trignometry:
			resId = R.string.o2__function_group_trigonometric;
			break;
		case _fng_finantial:
			resId = R.string.o2__function_group_financial;
			break;
		case _fng_statistics:
			resId = R.string.o2__function_group_statistical;
			break;
		case _fng_lookup_and_reference:
			resId = R.string.o2__function_group_lookup_and_reference;
			break;
		case _fng_base_conversion:
			resId = R.string.o2__function_group_base_conversion;
			break;
		case _fng_engineering:
			resId = R.string.o2__function_group_engineering;
			break;
		}
		
		// The title string is resolved with the inflater's context.
		CharSequence title = inflater.getContext().getString(resId);
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that createPage returned.
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Because the page view is its own key, a page matches only its own view.
		return obj.equals(v);
	}

	public View createPage(ViewGroup container, int position) {
		// The catalog entry for this position is the group whose function names fill the list.
		FunctionDescriptor group = functions[position];
		View page = inflater.inflate(R.layout.o2__spreadsheet_toolbar_functions_list, container, false);
		
		// "default" list view
		ListView listView = (ListView)page.findViewById(android.R.id.list);
		// add an empty watcher
		View empty = page.findViewById(android.R.id.empty);
		// The empty view is shown only when the layout has one and the list has no names.
		if(empty != null) {
			listView.setEmptyView(empty);
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				inflater.getContext(),  // context
				android.R.layout.simple_list_item_1,  // resource of row layout
				android.R.id.text1,  // text view identifier
				FunctionCatalog.getFunctionNames(group)  // formulas
				);
		
		// and now set listener
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped name is taken from the list adapter and passed on through
				// onFunctionSelected.
				String formula = adapter.getItem(position);
				onFunctionSelected(formula);
			}
		});
		
		// add to the container
		container.addView(page);
		return page;
	}

	@Override
	public void onFunctionSelected(String functionName) {
		// A selection is dropped when no listener is set.
		if(selectionListener != null) {
			selectionListener.onFunctionSelected(functionName);
		}
	}

	@Override
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}
}
