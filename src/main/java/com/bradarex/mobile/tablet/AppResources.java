package com.bradarex.mobile.tablet;

/**
 * Styleable ids of the tablet views, taken from the app's R.
 */
public class AppResources {

    public static class Styleable {
        /** The one attribute of MaxHeightLayout: its maximum height (index 0). */
        public static final int[] maxHightView = {R.attr.maxHeight};
    }
}
