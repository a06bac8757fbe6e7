package com.valroro.o2.formula;

/**
 * The part of a TextModel's text that a CharRunMapper range belongs to (DocumentBuilder passes
 * the content's chartList). The mapper only holds it and passes it back to TextModel.elementAt.
 */
interface RunOwner {
}
