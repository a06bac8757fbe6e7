package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Base of the table-style and cell-style elements; subclasses free their members in
 * releaseMembers.
 */
class StyleElement extends SeriesParser {

   public StyleElement(Element e) {
      super(e);
   }

   @Override
   public void release() {
      releaseMembers();
      super.release();
   }
}
