/*
 * Holds a name fixed at construction and an enabled flag that starts false.
 */
package com.bradarex.mobile.model;

public class NamedToggle {

	private boolean	enabled = false;
	private final String	name;

	public NamedToggle(String name) {
		this.name = name;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

}
