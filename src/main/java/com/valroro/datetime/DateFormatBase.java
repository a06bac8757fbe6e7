/*
 * Declares a public subclass of BaseValue that adds no fields or methods.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

public class DateFormatBase extends BaseValue {
}
