package com.valroro.o2.toolbar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

/**
 * Pages of a document toolbar. Subclasses need a public constructor taking a Context, which the
 * office fragment calls by reflection.
 */
public abstract class ToolbarPagerAdapter extends PagerAdapter
{
	public Context context;

	public ToolbarPagerAdapter(Context context)
	{
		this.context = context;
	}

	/** Called when the shown page changes, so the pages show the current state. */
	public void refresh()
	{
		notifyDataSetChanged();
	}

	/** Called before the adapter is replaced; it lets go of its context. */
	public void destroy()
	{
		context = null;
	}
}
