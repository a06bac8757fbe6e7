package com.valroro.wordprocessor;

/**
 * Told by a tab stop marker on the ruler when it is tapped, pressed, dragged, released or dragged
 * off the ruler. Calls with an empty default need no override.
 */
public interface RulerTabListener {

    void onTabTapped(RulerTabStop marker);

    default void onTabPressed() {}

    void onTabMoved(RulerTabStop marker);

    void onTabRemoved(RulerTabStop marker);

    default void onTabReleased() {}
}
