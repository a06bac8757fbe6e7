package com.valroro.o2.formula;

/**
 * A node of the word model's text that holds an embedded (OLE) object. The layout puts an object
 * replacement character at its position, gives it no width and hands it to the page it falls on.
 */
public interface EmbeddedObject
{
	/** The object's position in the document text. */
	int getPosition();
}
