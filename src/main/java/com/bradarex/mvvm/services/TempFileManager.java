package com.bradarex.mvvm.services;

import com.bradarex.mvvm.file.TempFileForEditing;

/**
 * Tracks temporary files handed out for editing
 */
public interface TempFileManager {
    void cleanUp();

    /**
     * The boolean result reports whether removal took place.
     */
    boolean remove(TempFileForEditing file);
}
