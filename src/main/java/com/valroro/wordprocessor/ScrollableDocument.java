package com.valroro.wordprocessor;

import android.content.Context;

/**
 * The host of a document layout: the view settings the layout and the editor read and change.
 */
public interface ScrollableDocument {

	Context getDocumentContext();

	boolean getDocumentSpellCheckEnabled();

	boolean getDocumentWrapToScreenWidth();

	void setDocumentWrapToScreenWidth(boolean wrapToScreen);

	boolean getDrawParagraphMarkers();

	void setDrawParagraphMarkers(boolean drawParagraphMarkers);

	String getTrackChangesAuthorName();

	void setTrackChangesAuthorName(String name);
}
