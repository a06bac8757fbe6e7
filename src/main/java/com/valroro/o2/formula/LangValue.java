/*
 * Holds the "lang" and "val" attributes of one XML element as MutableStrings. parse runs the
 * inherited parseNode, which hands attributes to the parseAttribute override here, and
 * releaseResources disposes both strings.
 */
package com.valroro.o2.formula;

class LangValue extends XmlElementNode {

   // "lang" attribute
   public com.valroro.text.MutableString lang = null;

   // "val" attribute
   public com.valroro.text.MutableString value = null;

   public LangValue (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);

      lang = null;
      value = null;
   }

   static public LangValue parse (com.valroro.datetime.Element xmlElement,
                                          StyleHolder styleDefines) {
      LangValue langValue = new LangValue(xmlElement);
      langValue.parseNode(styleDefines);

      return langValue;
   }

   /**
    * Returns true for the two attributes handled here; for any other attribute, the result comes
    * from the base class, so the base decides whether it counts as processed.
    */
   @Override
   public boolean parseAttribute (com.valroro.datetime.TextValue xmlAttr,
                                            StyleHolder styleDefines) {
      boolean isProcessed = true;

      if (xmlAttr.equalsName("lang")) {
         lang = xmlAttr.getValue(true);
      }
      else if (xmlAttr.equalsName("val")) {
         value = xmlAttr.getValue(true);
      }
      else {
         isProcessed = super.parseAttribute(xmlAttr, styleDefines);
      }

      return isProcessed;
   }

   @Override
   public void releaseResources () {
      // Fields are nulled after disposal, so calling this twice is harmless.
      if (lang != null) {
         lang.dispose();
         lang = null;
      }

      if (value != null) {
         value.dispose();
         value = null;
      }
   }
}
