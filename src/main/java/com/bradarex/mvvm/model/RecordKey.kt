/*
 * Wraps a fixed Long, typed as a DateFormats.FormatMarker, and exposes it through getValue.
 */
package com.bradarex.mvvm.model

import com.bradarex.mvvm.DateFormats

class RecordKey(private val value: Long) : DateFormats.FormatMarker {
    fun getValue(): Long {
        return value
    }
}
