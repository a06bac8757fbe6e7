package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Element node parsed through parseNode: attributes go to parseAttribute, children to parseChild.
 * Subclasses free their own members in releaseResources.
 */
class XmlElementNode extends SeriesParser {

   public XmlElementNode(Element xmlNode) {
      super(xmlNode);
   }

   public void parseNode(StyleHolder styleDefines) {
      parse(styleDefines);
   }

   public boolean parseChild(Element xmlChild, StyleHolder styleDefines) {
      return super.parseChildElement(xmlChild, styleDefines);
   }

   @Override
   public boolean parseChildElement(Element xmlChild, StyleHolder styleDefines) {
      return parseChild(xmlChild, styleDefines);
   }

   public void releaseResources() {
   }

   @Override
   public void release() {
      releaseResources();
      super.release();
   }
}
