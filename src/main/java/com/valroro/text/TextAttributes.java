package com.valroro.text;

import java.util.EnumMap;

/**
 * The attributes in force at one offset of an {@link AttributedString}.
 */
public final class TextAttributes {
	private final EnumMap<AttributeKey, Object> values = new EnumMap<AttributeKey, Object>(AttributeKey.class);

	void put(TextAttribute attribute) {
		values.put(attribute.key, attribute.value);
	}

	/** The value of the attribute, or null when it is not set. */
	public Object get(AttributeKey key) {
		return values.get(key);
	}
}
