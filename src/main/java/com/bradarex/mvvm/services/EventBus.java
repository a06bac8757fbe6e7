package com.bradarex.mvvm.services;

import com.bradarex.mvvm.DateFormats;

/**
 * EventBusService is the one service ServiceLocator3 creates at construction time.
 */
public interface EventBus {
    void registerListener(DateFormats.FormatMarker filter);
    void register(Object observer);
    void unregister(Object observer);
    void post(Object event);
}
