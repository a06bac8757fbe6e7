package com.valroro.text;

/**
 * One character attribute: its key and its value (see {@link AttributeKey} for the value types).
 */
public final class TextAttribute {
	public final AttributeKey key;
	public final Object value;

	public TextAttribute(AttributeKey key, Object value) {
		this.key = key;
		this.value = value;
	}
}
