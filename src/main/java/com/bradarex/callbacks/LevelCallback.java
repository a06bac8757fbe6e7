/*
 * Callback that receives one LogLevel, used by LogLevelManager's debug switch.
 */
package com.bradarex.callbacks;

import com.bradarex.core.log.LogLevel;

public interface LevelCallback {
    void accept(LogLevel value);
}
