/*
 * A TickTimer with no-op callbacks, overridden where ticks or finish matter.
 */
package com.valroro.iphone;

public class IdleTimer extends TickTimer
{
	public IdleTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
	
}
