/*
 * Abstracts starting an Intent from a given Context behind one call.
 */
package com.bradarex.mobile.shared;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher
{
	public void launch(Context ctx, Intent intent );
}
