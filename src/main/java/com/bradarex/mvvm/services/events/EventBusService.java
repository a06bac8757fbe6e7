/*
 * Wraps a greenrobot EventBus that is built with the app's subscriber index and installed as the
 * process default, and every method forwards to that single bus.
 */
package com.bradarex.mvvm.services.events;

import com.bradarex.mobile.AppSubscriberIndex;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.services.EventBus;

/**
 * wrapper around event bus
 *
 */
public class EventBusService implements EventBus {

    public final org.greenrobot.eventbus.EventBus eventBus;

    public EventBusService() {
        // Register Subscriber Index and install it as the default bus
        final AppSubscriberIndex subscriberIndex = new AppSubscriberIndex();
        // installDefaultEventBus throws if a default bus already exists, so this must run once per
        // process and before any other getDefault call.
        org.greenrobot.eventbus.EventBus.builder().addIndex(subscriberIndex).installDefaultEventBus();
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    @Override
    public void registerListener(DateFormats.FormatMarker listener) {
        // The marker is posted as an event and reaches subscribers of its type; the marker itself
        // is not subscribed.
        eventBus.post(listener);
    }

    @Override
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        eventBus.post(event);
    }
}
