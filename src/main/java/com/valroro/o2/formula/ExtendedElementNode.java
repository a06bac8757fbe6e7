package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Element node of an extension; parsed and released like XmlElementNode.
 */
class ExtendedElementNode extends XmlElementNode {

   public ExtendedElementNode(Element xmlNode) {
      super(xmlNode);
   }
}
