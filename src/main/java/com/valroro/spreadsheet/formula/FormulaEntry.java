package com.valroro.spreadsheet.formula;

import java.util.ArrayList;

/**
 * The text of a formula being typed in the formula bar, split into tokens so the cell references
 * in it can be found and replaced while the user picks cells. A reference is an A1-style cell or
 * range ("B3", "$A$1:C4"), optionally with a sheet ("Sheet1!A1", "'My sheet'!A1:B2"); references
 * are numbered from 0 in text order.
 */
public class FormulaEntry {
	private String text;

	/** Start and end (exclusive) offsets of each reference. */
	private final ArrayList<int[]> references = new ArrayList<int[]>();

	/** The last token of the text, spaces left out. */
	private String currentToken = "";

	public FormulaEntry(String text) {
		setText(text);
	}

	/**
	 * A formula starts with '='.
	 */
	public static boolean isFormula(String text) {
		return text != null && text.length() > 0 && text.charAt(0) == '=';
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
		parse();
	}

	public String getCurrentToken() {
		return currentToken;
	}

	public int getReferenceCount() {
		return references.size();
	}

	/**
	 * Index of the reference the offset lies in (its ends included), or -1.
	 */
	public int referenceAt(int offset) {
		for (int i = 0; i < references.size(); i++) {
			int[] r = references.get(i);
			if (offset >= r[0] && offset <= r[1]) {
				return i;
			}
		}
		return -1;
	}

	public boolean isInsideReference(int offset) {
		return referenceAt(offset) >= 0;
	}

	/**
	 * Start offset of a reference; the end of the text when there is no such reference.
	 */
	public int referenceStart(int index) {
		return index >= 0 && index < references.size() ? references.get(index)[0] : text.length();
	}

	/**
	 * End offset (exclusive) of a reference; the end of the text when there is no such reference.
	 */
	public int referenceEnd(int index) {
		return index >= 0 && index < references.size() ? references.get(index)[1] : text.length();
	}

	/**
	 * Replaces a reference with the given one and returns the new text; without such a reference
	 * the given one is appended.
	 */
	public String replaceReference(int index, String reference) {
		int start = referenceStart(index);
		int end = referenceEnd(index);
		setText(text.substring(0, start) + reference + text.substring(end));
		return text;
	}

	private void parse() {
		references.clear();
		currentToken = "";
		int n = text.length();
		int i = isFormula(text) ? 1 : 0;
		while (i < n) {
			char c = text.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '"') {
				// String constant; "" inside is an escaped quote.
				i++;
				while (i < n) {
					if (text.charAt(i) == '"') {
						if (i + 1 < n && text.charAt(i + 1) == '"') {
							i += 2;
						} else {
							i++;
							break;
						}
					} else {
						i++;
					}
				}
			} else if (c == '\'') {
				// Quoted sheet name, then '!' and the reference on that sheet.
				i++;
				while (i < n) {
					if (text.charAt(i) == '\'') {
						if (i + 1 < n && text.charAt(i + 1) == '\'') {
							i += 2;
						} else {
							i++;
							break;
						}
					} else {
						i++;
					}
				}
				if (i < n && text.charAt(i) == '!') {
					int end = scanReference(i + 1);
					i = end > i + 1 ? addReference(start, end) : i + 1;
				}
			} else if (Character.isLetter(c) || c == '$' || c == '_') {
				int end = scanReference(i);
				if (end > i && (end >= n || (!FormulaSyntax.isNameChar(text.charAt(end)) && text.charAt(end) != '(' && text.charAt(end) != '!'))) {
					i = addReference(start, end);
				} else {
					while (i < n && (FormulaSyntax.isNameChar(text.charAt(i)) || text.charAt(i) == '$')) {
						i++;
					}
					if (i < n && text.charAt(i) == '!') {
						int refEnd = scanReference(i + 1);
						i = refEnd > i + 1 ? addReference(start, refEnd) : i + 1;
					} else if (i < n && text.charAt(i) == '(') {
						// A function token keeps its opening parenthesis.
						i++;
					}
				}
			} else if (Character.isDigit(c) || c == '.') {
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '.')) {
					i++;
				}
			} else {
				i++;
			}
			currentToken = text.substring(start, i);
		}
	}

	private int addReference(int start, int end) {
		references.add(new int[] { start, end });
		return end;
	}

	/**
	 * End of a cell ("$A$1") or range ("A1:B2") starting at i, or i when there is none.
	 */
	private int scanReference(int i) {
		int end = scanCell(i);
		if (end < 0) {
			return i;
		}
		if (end < text.length() && text.charAt(end) == ':') {
			int rangeEnd = scanCell(end + 1);
			if (rangeEnd > 0) {
				return rangeEnd;
			}
		}
		return end;
	}

	/**
	 * End of a cell address: optional '$', one to three letters, optional '$', digits; -1 if none.
	 */
	private int scanCell(int i) {
		int n = text.length();
		if (i < n && text.charAt(i) == '$') {
			i++;
		}
		int letters = 0;
		while (i < n && letters < 4 && isAsciiLetter(text.charAt(i))) {
			i++;
			letters++;
		}
		if (letters == 0 || letters > 3) {
			return -1;
		}
		if (i < n && text.charAt(i) == '$') {
			i++;
		}
		int digits = 0;
		while (i < n && Character.isDigit(text.charAt(i))) {
			i++;
			digits++;
		}
		return digits > 0 ? i : -1;
	}

	private static boolean isAsciiLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
