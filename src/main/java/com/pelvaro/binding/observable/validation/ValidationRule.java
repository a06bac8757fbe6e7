package com.pelvaro.binding.observable.validation;

/**
 * One rule a field's value must meet.
 */
public interface ValidationRule<T> {

    /** @return true if value meets the rule. */
    boolean validate(T value);

    /** @return the message shown when the rule is not met. */
    String getError();
}
