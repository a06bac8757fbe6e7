package com.bradarex.logging;

import com.bradarex.callbacks.LevelCallback;
import com.bradarex.util.listener.FlagListener;
import com.bradarex.core.log.Log2;
import com.bradarex.core.log.LogLevel;

public class LogLevelManager {
    /**
     * Created eagerly when the class loads; the public constructor still allows separate
     * instances.
     */
    private static LogLevelManager instance = new LogLevelManager();
    FlagListener listener;
    LevelCallback callback;

    // <editor-fold desc="Static">

    /**
     * @return The shared LogLevelManager.
     */
    public static LogLevelManager getInstance() {
        return instance;
    }

    // </editor-fold desc="Static">

    private static class NoOpListener implements FlagListener {

        @Override
        public void onEnabledChanged(boolean value) {

        }

        @Override
        public void onVisibleChanged(boolean value) {

        }
    }

    private static class LevelHolder implements LevelCallback {
        /**
         * Starts from the logger's level at the moment the holder is built.
         */
        LogLevel level = Log2.getLogger().getLevel();
        @Override
        public void accept(LogLevel value) {
            level = value;
        }
    }

    public LogLevelManager() {
        listener = new NoOpListener();
        callback = new LevelHolder();
    }



    // Sets the listener and pushes the current level state to it.
    public void setListener(FlagListener newListener) {
        assignListener(newListener);
        applyLevel();
    }

    public void clearListener() {
        assignListener(null);
    }

    public void setCallback(LevelCallback value) {
        assignCallback(value);
    }

    /**
     * Passes the current callback back through assignCallback, so a null field would be swapped
     * for a fresh LevelHolder.
     */
    public void reapplyCallback() {
        assignCallback(callback);
    }

    // Switches the callback's level between debug and info.
    public void setDebugMode(boolean event) {
        if (event) {
            callback.accept(LogLevel.D);
        } else {
            callback.accept(LogLevel.I);
        }
    }

    private void assignListener(FlagListener value) {
        listener = value == null ? new NoOpListener() : value;
    }

    private void assignCallback(LevelCallback value) {
        callback = value == null ? new LevelHolder() : value;
    }

    private void applyLevel() {
        LogLevel level = Log2.getLogger().getLevel();
        boolean enabled = true;
        listener.onEnabledChanged(enabled);
        // Example: a logger at D is not higher than D, so visible is true; any level higher than D
        // sends false.
        if (level.isHigherThan(LogLevel.D)) {
            listener.onVisibleChanged(false);
        } else {
            listener.onVisibleChanged(true);
        }
    }
}
