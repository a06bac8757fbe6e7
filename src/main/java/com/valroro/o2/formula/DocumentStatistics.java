package com.valroro.o2.formula;

import com.valroro.text.IntHolder;

/**
 * Word, character and paragraph counts of a word document, as the statistics dialog and the word
 * count show them. A paragraph is counted per paragraph mark ('\r'); a word is a run of characters
 * between white space; the object replacement character (U+FFFC) of an inline object counts as a
 * character without space.
 */
public final class DocumentStatistics
{
	private DocumentStatistics()
	{
	}

	/**
	 * Counts the whole document, or only range when it is not null. Each holder may be null when its
	 * count is not wanted.
	 */
	public static void count(DocumentEditor2 document, IntHolder words, IntHolder charsNoSpaces, IntHolder spaces,
		IntHolder paragraphs, TextRange range)
	{
		int start = range != null ? range.getStart().getPosition() : 0;
		int end = range != null ? range.getEnd().getPosition() : document.getLength();
		int wordCount = 0;
		int charCount = 0;
		int spaceCount = 0;
		int paragraphCount = 0;
		boolean inWord = false;
		for (int i = start; i < end; i++) {
			char c = document.getCharAt(i);
			if (c == '\r') {
				paragraphCount++;
				inWord = false;
			} else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
				spaceCount++;
				inWord = false;
			} else {
				charCount++;
				if (!inWord)
					wordCount++;
				inWord = true;
			}
		}
		// Text after the last paragraph mark is a paragraph of its own.
		if (end > start && document.getCharAt(end - 1) != '\r')
			paragraphCount++;
		if (words != null)
			words.set(wordCount);
		if (charsNoSpaces != null)
			charsNoSpaces.set(charCount);
		if (spaces != null)
			spaces.set(spaceCount);
		if (paragraphs != null)
			paragraphs.set(paragraphCount);
	}
}
