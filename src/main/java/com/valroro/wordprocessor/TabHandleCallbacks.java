package com.valroro.wordprocessor;

/**
 * Told by a margin or indent handle on the ruler when it is pressed, dragged and released. Calls
 * with an empty default need no override.
 */
public interface TabHandleCallbacks {

    default void onTabHandleDown() {}

    void onTabHandleMoved(TabHandleView mover);

    default void onTabHandleUp() {}
}
