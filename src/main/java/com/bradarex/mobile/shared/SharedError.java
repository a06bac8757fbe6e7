/*
 * Error subclass carrying only a message; NullContextError builds on it.
 */
package com.bradarex.mobile.shared;

public class SharedError extends Error{
    public SharedError(String message){
        super(message);
    }
}
