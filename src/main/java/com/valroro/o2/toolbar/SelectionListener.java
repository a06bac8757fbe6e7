package com.valroro.o2.toolbar;

/**
 * Told which function the user picked in a functions popup or spinner.
 */
public interface SelectionListener
{
	void onFunctionSelected(String functionName);
}
