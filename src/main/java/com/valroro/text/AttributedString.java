package com.valroro.text;

import java.util.ArrayList;

/**
 * Text with character attributes on spans of it, and paragraph formats on spans, built up by the
 * word processor's layout before the text is set into lines. An attribute added later wins over an
 * earlier one on the characters they share. Inserting or deleting text moves the spans after it.
 */
public class AttributedString {

	private static final class Entry {
		int start;
		int length;
		final Object item;

		Entry(int start, int length, Object item) {
			this.start = start;
			this.length = length;
			this.item = item;
		}
	}

	private final StringBuilder text;
	private final ArrayList<Entry> attributes = new ArrayList<Entry>();
	private final ArrayList<Entry> paragraphFormats = new ArrayList<Entry>();

	public AttributedString(String text) {
		this.text = new StringBuilder(text);
	}

	public static int lengthOf(AttributedString string) {
		return string.length();
	}

	public int length() {
		return text.length();
	}

	public String getString() {
		return text.toString();
	}

	public void setCharAt(int index, char c) {
		text.setCharAt(index, c);
	}

	public void addAttribute(TextSpan span, TextAttribute attribute) {
		attributes.add(new Entry(span.start, span.length, attribute));
	}

	/** Sets the paragraph format (a layout ParagraphFormat) of the paragraph spanning the range. */
	public void setParagraphFormat(TextSpan range, Object format) {
		paragraphFormats.add(new Entry(range.start, range.length, format));
	}

	public TextAttributes getAttributesAt(int offset) {
		TextAttributes result = new TextAttributes();
		for (Entry entry : attributes) {
			if (offset >= entry.start && offset < entry.start + entry.length) {
				result.put((TextAttribute) entry.item);
			}
		}
		return result;
	}

	/**
	 * Replaces length characters at start with the string; a length of 0 inserts it. Spans after
	 * the change move by the difference; a span covering the change grows or shrinks with it.
	 */
	public void replace(int start, int length, String string) {
		text.replace(start, start + length, string);
		int delta = string.length() - length;
		shift(attributes, start, length, delta);
		shift(paragraphFormats, start, length, delta);
	}

	/** Replaces the characters of the span with the string, keeping the attributes on them. */
	public static void replaceRange(AttributedString string, TextSpan span, String replacement) {
		string.replace(span.start, span.length, replacement);
	}

	private static void shift(ArrayList<Entry> entries, int start, int length, int delta) {
		int end = start + length;
		for (Entry entry : entries) {
			int entryEnd = entry.start + entry.length;
			if (length == 0) {
				// An insertion moves the spans at or after it and grows the ones around it; a span
				// ending where the text goes in keeps its length.
				if (entry.start >= start) {
					entry.start += delta;
				} else if (entryEnd > start) {
					entry.length += delta;
				}
			} else if (entry.start >= end) {
				entry.start += delta;
			} else if (entry.start <= start && entryEnd >= end) {
				entry.length = Math.max(0, entry.length + delta);
			} else if (entryEnd > start) {
				if (entry.start < start) {
					entry.length = start - entry.start;
				} else {
					entry.length = Math.max(0, entryEnd - end);
					entry.start = end + delta;
				}
			}
		}
	}
}
