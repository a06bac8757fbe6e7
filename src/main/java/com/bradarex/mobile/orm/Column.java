package com.bradarex.mobile.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * used to annotate fields to be included in the SQL table
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Column {
	public String name();

	// An empty defaultValue means no DEFAULT clause; any other text goes into the SQL as written.
	public boolean nullable() default true;

	public String defaultValue() default "";
}
