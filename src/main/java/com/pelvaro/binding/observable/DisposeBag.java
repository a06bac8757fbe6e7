/*
 * Collects disposables and disposes them together.
 */
package com.pelvaro.binding.observable;

import java.util.ArrayList;

public class DisposeBag implements Lifetime {
	private ArrayList<Disposable> disposables = null;

	@Override
	public synchronized void add(Disposable d) {
		if (disposables == null) {
			disposables = new ArrayList<Disposable>();
		}
		// disposeAll disposes in insertion order, then sets the list to null so that a later add
		// starts a fresh list.
		synchronized(disposables) {
			disposables.add(d);
		}
	}

	/** Same as {@link #disposeAll()}. */
	public void dispose() {
		disposeAll();
	}

	@Override
	public synchronized void disposeAll() {
		if (disposables != null) {
			synchronized(disposables) {
				for (Disposable d : disposables) {
					d.dispose();
				}
				disposables.clear();
				disposables = null;
			}
		}
	}
}
