package com.valroro.wordprocessor;

import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

/**
 * What the track-changes pane shows of a change or comment: who made it (author, with the index
 * of that author's colour), when (timestamp) and its text.
 */
public class ChangeBase {
	MutableString author;
	MutableString text;
	DateTimeValue timestamp;
	int colorIndex;
}
