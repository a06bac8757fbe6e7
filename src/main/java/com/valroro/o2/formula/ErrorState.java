/*
 * Holds one worksheet-function error code and turns codes into their display text. Functions
 * record a failure through the setters and test it with hasError or isDivByZero. getErrorValue
 * maps the stored code through errorFor to a string such as #DIV/0!, and clearError returns the
 * state to no error.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Keeps track of a general error state for worksheet functions.
 */
public class ErrorState extends BaseValue {

	/**
	 * The representative error.
	 */
	public AnchorEnums.WseResult error = AnchorEnums.WseResult._wse_no_error;

	public ErrorState() {
		error = AnchorEnums.WseResult._wse_no_error;
	}

	public static MutableString genericError() {
		return createErrorValue("#ERROR!");
	}

	public static MutableString createErrorValue(String text) {
		return ArchiveCodec.copyOrDefault(new MutableString(text), true, Constants.TriState._invalid_bool);
	}

	public static MutableString refError() {
		return createErrorValue("#REF!");
	}

	/**
	 * Each handled code maps to its own text; any other code, including _wse_no_error, falls to
	 * the default. So errorFor(_wse_name) yields #NAME?, while errorFor(_wse_no_error) yields
	 * #ERROR!.
	 */
	public static MutableString errorFor(AnchorEnums.WseResult errorCode) {
		MutableString result;
		switch (errorCode) {
		case _wse_div_by_zero:
			result = divZeroError();
			break;
		case _wse_invalid_ref:
			result = refError();
			break;
		case _wse_circular_reference:
			result = circularError();
			break;
		case _wse_invalid_args:
			result = argError();
			break;
		case _wse_invalid_value:
			result = valueError();
			break;
		case _wse_invalid_number:
			result = numError();
			break;
		case _wse_invalid_date:
			result = dateError();
			break;
		case _wse_name:
			result = nameError();
			break;
		case _wse_n_a:
			result = naError();
			break;
		default:
			result = genericError();
			break;
		}
		return result;
	}

	public static MutableString divZeroError() {
		return createErrorValue("#DIV/0!");
	}

	public static MutableString circularError() {
		return createErrorValue("#CIRC!");
	}

	public static MutableString argError() {
		return createErrorValue("#ARG!");
	}

	public static MutableString valueError() {
		return createErrorValue("#VALUE!");
	}

	public static MutableString numError() {
		return createErrorValue("#NUM!");
	}

	public static MutableString dateError() {
		return createErrorValue("#DATE!");
	}

	public static MutableString nameError() {
		return createErrorValue("#NAME?");
	}

	public static MutableString naError() {
		return createErrorValue("#N/A");
	}

	/**
	 * @return true if this error is a division by zero
	 */
	public boolean isDivByZero() {
		return error == AnchorEnums.WseResult._wse_div_by_zero;
	}

	/**
	 * @return the error string associated with the errorState code
	 */
	public MutableString getErrorValue() {
		// With no error stored this still returns #ERROR!, so check hasError first when the text
		// should appear only for a real error.
		return errorFor(error);
	}

	public void clearError() {
		error = AnchorEnums.WseResult._wse_no_error;
	}

	/**
	 * Accepts any code; passing _wse_no_error has the same effect as clearError.
	 */
	public void setError(AnchorEnums.WseResult errorCode) {
		error = errorCode;
	}

	public void setInvalidRef() {
		error = AnchorEnums.WseResult._wse_invalid_ref;
	}

	public void setDivByZero() {
		error = AnchorEnums.WseResult._wse_div_by_zero;
	}

	public void setCircular() {
		error = AnchorEnums.WseResult._wse_circular_reference;
	}

	public void setInvalidArgs() {
		error = AnchorEnums.WseResult._wse_invalid_args;
	}

	public void setInvalidValue() {
		error = AnchorEnums.WseResult._wse_invalid_value;
	}

	public void setInvalidNumber() {
		error = AnchorEnums.WseResult._wse_invalid_number;
	}

	public void setName() {
		error = AnchorEnums.WseResult._wse_name;
	}

	public void setNotAvailable() {
		error = AnchorEnums.WseResult._wse_n_a;
	}

	/**
	 * @return true if this error state encountered an error
	 */
	public boolean hasError() {
		return error != AnchorEnums.WseResult._wse_no_error;
	}

	public AnchorEnums.WseResult getError() {
		return error;
	}

	// The error setters under the names the functions use.
	public void markError() {
		// Stores the same code as flagError and setInvalidValue, which errorFor turns into
		// #VALUE!.
		setInvalidValue();
	}

	public void flagError() {
		setInvalidValue();
	}

	/**
	 * Alias of setInvalidArgs; the stored code maps to #ARG!.
	 */
	public void setInvalidArgument() {
		setInvalidArgs();
	}

	public AnchorEnums.WseResult getErrorCode() {
		return getError();
	}
}
