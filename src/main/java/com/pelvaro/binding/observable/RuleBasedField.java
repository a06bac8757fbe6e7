/*
 * A value checked against an ordered rule list. trySet stores without running rules and clears
 * checked. isValid then re-runs the rules once and caches the result until the next change. error
 * holds the first failing rule's message from the latest validate or getErrors.
 */
package com.pelvaro.binding.observable;

import java.util.ArrayList;
import java.util.List;

import com.pelvaro.binding.observable.validation.ValidationRule;

public class RuleBasedField<T> extends ValidatedValue<T> implements ValidationField<T> {

	List<ValidationRule<T>> rules = new ArrayList<ValidationRule<T>>();
	String error = null;
    boolean checked = false;

	@Override
	public boolean trySet(T newValue) {

		// An equal value notifies with itself as old value and keeps the cached validity. A
		// changed value (including null to non-null) is stored, and validity must be recomputed.
		if (value != null && value.equals(newValue)) {
			notifyListeners(value);
		} else 	if ((value == null && newValue != null) || (value != null && !value.equals(newValue))) {
			T prevValue = value;
			value = newValue;
            checked = false;
			notifyListeners(prevValue);
		}

		// Returns true whether or not the rules would pass.
		return true;
	}

	@Override
	protected boolean validate(T data) {
		error = null;
		// Stops at the first failing rule, so error holds that rule's message only.
		if (!rules.isEmpty()) {
			for (ValidationRule<T> rule : rules) {
				if (!rule.validate(data)) {
					error = rule.getError();
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean checkValid() {
		valid = validate(value);
        checked = true;
		return valid;
	}

	@Override
	public boolean isValid() {

        // Re-runs the rules only after a change.
        if (!checked) {
            valid = checkValid();
        }

		return valid;
	}

	@Override
	public List<String> getErrors() {
		List<String> errors = new ArrayList<String>();

		// Unlike validate, runs every rule and collects all messages, then sets error to the
		// first, or to null if none fail.
		for (ValidationRule<T> rule : rules) {
			if (!rule.validate(value)) {
				errors.add(rule.getError());
			}
		}

		if (!errors.isEmpty()) {
			error = errors.get(0);
		} else {
			error = null;
		}

		return errors;
	}

	@Override
	public void addRule(ValidationRule<T> rule) {
		rules.add(rule);
	}

	@Override
	public String getError() {
		return error;
	}
}
