package com.bradarex.mobile.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate field as the primary id field in a table
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Id {
	public String name();

	// When true, the field must be a primitive long; otherwise mapping fails.
	public boolean autoGenerate();

}
