package com.valroro.o2.document.chart;

import com.valroro.datetime.Constants;

/**
 * An RTF picture ("\pict"): image kind, size in twips (\picwgoal, \pichgoal), scaling and the
 * decoded image bytes; top and left stay 0 for a picture in the text flow.
 */
class FloatRect {

	Constants.BlipKind type = Constants.BlipKind._it_unknown;
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	int scaleX = 100;
	int scaleY = 100;
	int blipTag = 0;
	byte[] data = null;

	void reset() {
		type = Constants.BlipKind._it_unknown;
		top = 0;
		left = 0;
		width = 0;
		height = 0;
		scaleX = 100;
		scaleY = 100;
		blipTag = 0;
		data = null;
	}
}
