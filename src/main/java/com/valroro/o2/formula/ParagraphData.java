package com.valroro.o2.formula;

/** The stored paragraph properties of a paragraph (its style), as the content model marks them (see LayoutNode2). */
public interface ParagraphData
{
}
