package com.bradarex.mvvm.services;

/**
 * getFormattedString takes its format arguments as varargs after the resource id.
 */
public interface StringResources {
    String getString(int id);
    String getFormattedString(int id, Object... args);

}
