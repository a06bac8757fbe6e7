/*
 * Holds one shape property as an immutable pair of name and value strings.
 */
package com.valroro.o2.document.chart;

public class ShapeProperty {
		public final String name;
		public final String value;

		public ShapeProperty (String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
