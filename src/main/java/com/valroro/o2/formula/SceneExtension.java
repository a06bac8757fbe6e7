/*
 * Parses the dgm:flatTx and dgm:sp3d children of an element into SeriesParser wrappers. parse runs
 * the inherited parseNode, which calls the parseChild override for each child, and
 * releaseResources disposes both wrappers.
 */
package com.valroro.o2.formula;

class SceneExtension extends XmlElementNode {
   // <dgm:flatTx> child element
   public SeriesParser flatText = null;

   // <dgm:sp3d> child element
   public SeriesParser scene3d = null;

   // Construction & destruction
   public SceneExtension (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);

      flatText = null;
      scene3d = null;
   }

   static public SceneExtension parse (com.valroro.datetime.Element xmlElement, StyleHolder styleDefines) {
      SceneExtension sceneExt = new SceneExtension(xmlElement);
      sceneExt.parseNode(styleDefines);

      return sceneExt;
   }

   @Override
   public boolean parseChild (com.valroro.datetime.Element xmlChild, StyleHolder styleDefines) {
      // True for the two names handled here; other children defer to the base class result.
      boolean isProcessed = true;

      if (xmlChild.equalsName("dgm:flatTx")) {
         // The child is wrapped directly in a SeriesParser, not parsed with styleDefines; a
         // repeated child replaces the earlier one.
         flatText = new SeriesParser(xmlChild);
      }
      else if (xmlChild.equalsName("dgm:sp3d")) {
         scene3d = new SeriesParser(xmlChild);
      }
      else {
         isProcessed = super.parseChild(xmlChild, styleDefines);
      }

      return isProcessed;
   }

   @Override
   public void releaseResources () {
      // Nulling after disposal keeps a repeated release from disposing twice.
      if (flatText != null) {
         flatText.dispose();
         flatText = null;
      }

      if (scene3d != null) {
         scene3d.dispose();
         scene3d = null;
      }
   }
}
