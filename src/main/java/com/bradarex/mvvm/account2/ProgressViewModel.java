/*
 * Contract a progress dialog binds to: observable title, message and cancelable values it only
 * reads, a settable visibility flag it writes, and a cancel callback.
 */
package com.bradarex.mvvm.account2;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

public interface ProgressViewModel extends DateFormats
{
	Observable<String> getMessage();
	Observable<String> getTitle();
	Observable<Boolean> isCancelable();
	Settable<Boolean> getVisible();

	void onCancel();
}
