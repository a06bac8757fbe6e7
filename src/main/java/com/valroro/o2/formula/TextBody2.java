/*
 * Parses one text body element into its a:bodyPr and a:lstStyle children and an ordered list of
 * a:p paragraphs, each wrapped in a SeriesParser. parse walks the element's children itself,
 * skipping parseNode. releaseResources disposes the wrappers, then each paragraph, then the list
 * itself.
 */
package com.valroro.o2.formula;

class TextBody2 extends XmlElementNode {
   // <a:bodyPr> child element
   public SeriesParser bodyPr = null;

   // <a:lstStyle> child element
   public SeriesParser lstStyle = null;

   // <a:p> child elements, in document order
   public com.valroro.text.NodeList paragraphs = null;

   // Construction & destruction
   public TextBody2 (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);
      
      bodyPr = null;
      lstStyle = null;
      // The paragraph list starts from getDefaultState, not null, so parse can append to it right
      // away.
      paragraphs = com.valroro.datetime.ArchiveCodec.getDefaultState();
   }

   static public TextBody2 parse (com.valroro.datetime.Element xmlElement,
                                          StyleHolder styleDefines) {
      TextBody2 textBodyValue = new TextBody2(xmlElement);

      com.valroro.text.NodeList xmlChildren = xmlElement.getChildren();
      // A childless element yields a node with null bodyPr and lstStyle and the list from
      // getDefaultState; styleDefines is not used.
      int childCount = com.valroro.datetime.ArchiveCodec.countItems(xmlChildren);

      for (int i = 0; i < childCount; i++) {
         com.valroro.datetime.Element xmlChild = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec.itemAt2(xmlChildren, i);

         if (xmlChild.equalsName("a:bodyPr")) {
            textBodyValue.bodyPr = new SeriesParser(xmlChild);
         }
         else if (xmlChild.equalsName("a:lstStyle")) {
            textBodyValue.lstStyle = new SeriesParser(xmlChild);
         }
         else if (xmlChild.equalsName("a:p")) {
            SeriesParser textParaValue = new SeriesParser(xmlChild);
            // Appended in the order the a:p elements appear, so list position matches document
            // order.
            com.valroro.datetime.ArchiveCodec.appendItem (textBodyValue.paragraphs, textParaValue, false);
         }
      }

      return textBodyValue;
   }

   @Override
   public void releaseResources() {
      if (bodyPr != null) {
         bodyPr.dispose();
         bodyPr = null;
      }

      if (lstStyle != null) {
         lstStyle.dispose();
         lstStyle = null;
      }
      
      // Releases the paragraph wrappers held in the list before the list itself is disposed;
      // reversing the order would dispose the list while its items still need releasing.
      com.valroro.datetime.ArchiveCodec.releaseChildren(paragraphs);
      if (paragraphs != null) {
         paragraphs.dispose();
         paragraphs = null;
      }
   }
}
