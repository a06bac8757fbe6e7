/*
 * Node type built on ExtendedElementNode, with two string fields and five SeriesParser fields.
 * parse creates the node and runs the inherited parseNode with the style definitions before
 * returning it, and its releaseResources override does nothing.
 */
package com.valroro.o2.formula;

class ExtensionPropsC extends ExtendedElementNode {
   public com.valroro.text.MutableString firstString = null;
   public com.valroro.text.MutableString secondString = null;
   public SeriesParser firstChild = null;
   public SeriesParser secondChild = null;
   public SeriesParser thirdChild = null;
   public SeriesParser fourthChild = null;
   public SeriesParser fifthChild = null;

   public ExtensionPropsC (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);
   }

   /**
    * Parsing happens entirely inside the inherited parseNode, which is called before the node is
    * returned.
    */
   static public ExtensionPropsC parse (com.valroro.datetime.Element xmlElement, StyleHolder styleDefines) {
      ExtensionPropsC element = new ExtensionPropsC(xmlElement);
      element.parseNode(styleDefines);

      return element;
   }

   @Override
   public void releaseResources () {
   }

}
