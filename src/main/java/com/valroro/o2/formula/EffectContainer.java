/*
 * Holds the three dgm effect children of one XML element: effectDag, effectLst and ln. The static
 * parse method builds the node, scans the element's direct children and wraps each recognised one
 * in a SeriesParser. releaseResources disposes whichever were found.
 */
package com.valroro.o2.formula;

class EffectContainer extends XmlElementNode {

   // <dgm:effectDag> child element
   public SeriesParser effectDag = null;

   // <dgm:effectLst> child element
   public SeriesParser effectLst = null;

   // <dgm:ln> child element
   public SeriesParser ln = null;

   // Construction & destruction
   public EffectContainer (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);
      
      // Clears the three fields again after the super constructor runs, so a fresh node starts
      // with no children.
      effectDag = null;
      effectLst = null;
      ln = null;
   }

   /**
    * Scans the children itself instead of calling parseNode, and never uses styleDefines; children
    * with other names are skipped.
    */
   static public EffectContainer parse (com.valroro.datetime.Element xmlElement,
                                                                  StyleHolder styleDefines) {
      EffectContainer effectContainer = new EffectContainer(xmlElement);

      com.valroro.text.NodeList xmlChildren = xmlElement.getChildren();
      int childCount = com.valroro.datetime.ArchiveCodec.countItems(xmlChildren);

      for (int i = 0; i < childCount; i++) {
         // Each child is cast to Element, so every item in the list must be an element.
         com.valroro.datetime.Element xmlChild = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec.itemAt2(xmlChildren, i);

         // If a name appears twice, the later child replaces the earlier one in the field.
         if (xmlChild.equalsName("dgm:effectDag")) {
            effectContainer.effectDag = new SeriesParser(xmlChild);
         }
         else if (xmlChild.equalsName("dgm:effectLst")) {
            effectContainer.effectLst = new SeriesParser(xmlChild);
         }
         else if (xmlChild.equalsName("dgm:ln")) {
            effectContainer.ln = new SeriesParser(xmlChild);
         }
      }

      return effectContainer;
   }

   @Override
   public void releaseResources () {
      // Each field is set back to null after it is disposed, so a second call disposes nothing
      // twice.
      if (effectDag != null) {
         effectDag.dispose();
         effectDag = null;
      }

      if (effectLst != null) {
         effectLst.dispose();
         effectLst = null;
      }

      if (ln != null) {
         ln.dispose();
         ln = null;
      }
   }
}
