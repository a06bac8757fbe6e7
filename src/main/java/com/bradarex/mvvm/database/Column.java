package com.bradarex.mvvm.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for object properties, associates property to
 * a database colum
 *
 */
@SuppressWarnings("unused")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    // Name of database column.
    String name();

    // should the column be nullable?
    boolean nullable() default true;

    // default value for column
    String defaultValue() default "";
}
