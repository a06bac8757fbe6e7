/*
 * A dispose bag that can also post work and report isOnThread.
 */
package com.pelvaro.binding.observable;

public abstract class Dispatcher extends DisposeBag
{
    public abstract void post(Runnable runnable);

    public abstract boolean isOnThread();
}
