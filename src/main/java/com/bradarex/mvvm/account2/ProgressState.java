/*
 * Holds the state a progress dialog binds to, as MutableValue fields. It starts hidden and not
 * cancelable, and the constructors can preset the message text and the cancelable flag. The dialog
 * controller writes the visible field, and a user cancel sets the cancelled field.
 */
package com.bradarex.mvvm.account2;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Default implementation of ProgressViewModel backed by mutable values.
 */
public class ProgressState implements ProgressViewModel
{

	/**
	 * Starts false. The dialog controller sets it to true on show and to false on dismiss.
	 */
	public final MutableValue<Boolean> visible	= new MutableValue<>(false);
	/**
	 * progress, max and indeterminate are held here but are not exposed through ProgressViewModel.
	 */
	public final MutableValue<Integer> progress 	= new MutableValue<>();
	public final MutableValue<Integer> max 	= new MutableValue<>();
	public final MutableValue<String> title 	= new MutableValue<>();
	public final MutableValue<String> message 	= new MutableValue<>();
	public final MutableValue<Boolean> indeterminate = new MutableValue<>(false);
	public final MutableValue<Boolean> cancelable = new MutableValue<>(false);

	/**
	 * Set to true only by onCancel. It is not part of ProgressViewModel, so callers read it from
	 * this field.
	 */
	public final MutableValue<Boolean> cancelled = new MutableValue<>(false);

	private final boolean enabled;

	public ProgressState()
	{
		this.enabled = true;
	}

	public ProgressState(boolean cancelable, String message)
	{
		this.enabled = true;
		this.message.set(message);
		this.cancelable.set(cancelable);
	}

	/**
	 * The resource id is turned into text once, at construction, through ServiceLocator2's string
	 * resources; later resource changes are not reflected.
	 */
	public ProgressState(boolean cancelable, int resId)
	{
		this.enabled = true;
		this.message.set(ServiceLocator2.getStringResources().getString(resId));
		this.cancelable.set(cancelable);
	}

	@Override
	public Settable<Boolean> getVisible()
	{
		return this.visible;
	}

	@Override
	public Observable<String> getTitle()
	{
		return this.title;
	}

	@Override
	public Observable<String> getMessage()
	{
		return this.message;
	}

	@Override
	public Observable<Boolean> isCancelable()
	{
		return this.cancelable;
	}

	@Override
	public void onCancel()
	{
		this.cancelled.set(true);
	}
}
