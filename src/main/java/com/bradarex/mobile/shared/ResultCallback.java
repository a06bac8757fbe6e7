/*
 * Single-method callback that receives a boxed Integer result.
 */
package com.bradarex.mobile.shared;

public interface ResultCallback {
	public void onResult(Integer result);
}
