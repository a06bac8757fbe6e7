package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Base of the diagram (dgm:) elements: attributes and children not handled by a subclass are
 * kept by SeriesParser.
 */
class ElementHandler extends SeriesParser {

   public ElementHandler(Element e) {
      super(e);
   }
}
