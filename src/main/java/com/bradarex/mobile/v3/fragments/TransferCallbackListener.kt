/*
 * Adapts a lambda to IntentLauncher so that launch passes each context and intent straight to the
 * callback.
 */
package com.bradarex.mobile.v3.fragments

import android.content.Context
import android.content.Intent
import com.bradarex.mobile.shared.IntentLauncher

internal class TransferCallbackListener(private val callback: (Context, Intent) -> Unit) : IntentLauncher {
    override fun launch(context: Context, intent: Intent) {
        callback(context, intent)
    }
}
