package com.pelvaro.binding.observable;

abstract public class ResettableValue<T> extends LazyValue<T>
{
	// forces the value to be loaded again on next access
	public synchronized void invalidate()
	{
		// The old value stays until the reload, so listeners hear only a real change.
		loaded = false;
	}

	/** Same as {@link #invalidate()}. */
	public void clear()
	{
		invalidate();
	}
}
