package com.pelvaro.binding.observable;

/**
 * A value that can be listened to and set, but only when the new value passes validation.
 */
public interface AsyncValidator<T> extends Observable<T> {
    // sets the value if it passes validation
    void setIfValid(T newValue, ValidationCallback<Boolean> vc);

    // checks the value, reporting errors through the callback
    boolean isValueValid(T newValue, ValidationCallback vc);

    /**
     * Carries error messages only; the type parameter is not used by onError.
     */
    public interface ValidationCallback<T> {
        public void onError(String s);
    }
}
