/*
 * Error whose message gets a "[Null Context]" suffix when the given context is null.
 */
package com.bradarex.mobile.shared;

import android.content.Context;

public class NullContextError extends SharedError{
    public NullContextError(String message, Context context){
        super(message + ((context == null) ? "[Null Context]" : ""));
    }
}
