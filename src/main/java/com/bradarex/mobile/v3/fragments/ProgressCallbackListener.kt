/*
 * Adapts a lambda to IntentHandler so that handle passes each context and intent straight to the
 * callback.
 */
package com.bradarex.mobile.v3.fragments

import android.content.Context
import android.content.Intent
import com.bradarex.mobile.shared.IntentHandler

internal class ProgressCallbackListener(private val callback: (Context, Intent) -> Unit) : IntentHandler {
    override fun handle(context: Context, intent: Intent) {
        callback(context, intent)
    }
}
