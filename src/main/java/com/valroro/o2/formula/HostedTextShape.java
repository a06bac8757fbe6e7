package com.valroro.o2.formula;

/**
 * A shape whose text is kept by the shape hosting it (the record class TextShape is unrelated):
 * getHost is that shape, whose documentLink holds the text, and getTextIndex the index of this
 * shape's paragraph in that text. ParagraphProperties3.applyTo sets the alignment of that
 * paragraph; Shape2.copyChildren copies such a shape with addTextShape.
 */
interface HostedTextShape {

	DiagramShape2 getHost();

	int getTextIndex();
}
