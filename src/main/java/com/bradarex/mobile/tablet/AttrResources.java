package com.bradarex.mobile.tablet;

/**
 * Styleable ids of the tablet's custom attribute sets, taken from the app's R.
 */
public class AttrResources {

    public static class Styleable {
        /** SFEmailEditTextView's attributes; index 0 is android:hint. */
        public static final int[] SFEmailEditTextView = R.styleable.SFEmailEditTextView;
    }
}
