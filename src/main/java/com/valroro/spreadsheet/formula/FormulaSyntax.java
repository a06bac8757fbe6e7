package com.valroro.spreadsheet.formula;

/**
 * Character classes and token kinds of the formula text the formula bar edits.
 */
public final class FormulaSyntax {

	private FormulaSyntax() {
	}

	/**
	 * Letters, digits, '_' and '.' make up names (functions, defined names, sheet names).
	 */
	public static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	/**
	 * A function token is a name directly followed by its opening parenthesis, such as "SUM(".
	 */
	public static boolean isFunctionToken(String token) {
		if (token == null || token.length() < 2 || token.charAt(token.length() - 1) != '(') {
			return false;
		}
		char first = token.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		for (int i = 1; i < token.length() - 1; i++) {
			if (!isNameChar(token.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
