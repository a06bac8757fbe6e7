package com.pelvaro.binding.observable;

import java.util.List;

import com.pelvaro.binding.observable.validation.ValidationRule;

public interface ValidationField<T> extends Validated<T>
{
	void addRule(ValidationRule<T> rule);

	/** Same as {@link #addRule(ValidationRule)}. */
	default void addListener(ValidationRule<T> rule) {
		addRule(rule);
	}

	boolean checkValid();

	/**
	 * Lists the message of each failing rule; the list is empty when every rule passes.
	 */
	List<String> getErrors();

	/**
	 * @return Either the first error message that failed in the followed rules or null if the field is valid.
	 */
	String getError();

	boolean isValid();

	/** Same as {@link #getError()}. */
	default String getErrorMessage() {
		return getError();
	}

	/** Stores the value through {@link #trySet(Object)}. */
	default void set(T newValue) {
		trySet(newValue);
	}

	/** Same as {@link #set(Object)}. */
	default void setValue(T newValue) {
		trySet(newValue);
	}
}
