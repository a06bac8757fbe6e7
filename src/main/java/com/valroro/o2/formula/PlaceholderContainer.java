/*
 * An AnimationEffect subtype with an empty constructor and a release that frees nothing.
 */
package com.valroro.o2.formula;

class PlaceholderContainer extends AnimationEffect
{

	public PlaceholderContainer()
	{

	}

	@Override
	public void release()
	{

	}
}
