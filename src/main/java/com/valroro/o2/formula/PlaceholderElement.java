package com.valroro.o2.formula;

/**
 * Chart element created without a source element.
 */
class PlaceholderElement extends AxisSpec
{

	@Override
	public void onRelease()
	{
	}

	/**
	 * Passes null as the source element, so no node backs it.
	 */
	protected PlaceholderElement()
	{
		super(null);
	}
}
