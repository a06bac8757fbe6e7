package com.bradarex.mvvm.services.events;

import com.bradarex.mobile.AppSubscriberIndex;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.services.EventBus;

/**
 * wrapper around event bus
 *
 */
public class EventBusService implements EventBus {

    /**
     * Set once in the constructor, only after the subscriber index chain has run.
     */
    public final com.bradarex.mvvm.services.EventBus eventBus;

    public EventBusService() {
        // Register Subscriber Index and install it as the default bus
        final AppSubscriberIndex subscriberIndex = new AppSubscriberIndex();
        // The field below is read only after this chain has run, so keep these two statements in
        // this order.
        com.bradarex.mvvm.services.EventBus.b().a(subscriberIndex).a();
        eventBus = com.bradarex.mvvm.services.EventBus.a();
    }

    @Override
    public void registerListener(DateFormats.FormatMarker listener) {
        eventBus.c(listener);
    }

    @Override
    public void register(Object subscriber) {
        eventBus.a(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        eventBus.b(subscriber);
    }
}
