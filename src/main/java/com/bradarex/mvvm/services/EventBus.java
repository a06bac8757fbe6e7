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

    default void publish(Object event) {
        post(event);
    }

    default void dispatchEvent(Object event) {
        post(event);
    }

    default void dispatch(Object event) {
        post(event);
    }

    default void send(Object event) {
        post(event);
    }

    /**
     * Errors, navigations and prompts reach the screens as bus messages; these names post them.
     */
    default void handle(Object error) {
        post(error);
    }

    default void showError(Object error) {
        post(error);
    }

    default void navigate(Object navigation) {
        post(navigation);
    }

    default void enqueue(Object prompt) {
        post(prompt);
    }

    /**
     * The contacts picker and the item chooser are opened by the screen that hears the request.
     */
    default void pickContacts(Object request) {
        post(request);
    }

    default void show(Object action) {
        post(action);
    }
}
