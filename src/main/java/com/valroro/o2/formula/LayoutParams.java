/*
 * Parses the layout options of a dgm element into nine typed child nodes. parse creates the node
 * and calls the inherited parseNode, which passes each child to the parseChild override.
 * parseChild matches the child's name and sends it to that type's own static parse, for example a
 * dgm:chMax element goes to LeafNodeV.parse and is stored in chMax. Any name not in the list goes
 * to the base class. releaseResources disposes and clears every child that was set.
 */
package com.valroro.o2.formula;

class LayoutParams extends XmlElementNode {
   // <dgm:animLvl>
   public LeafNodeP animLevel = null;

   // <dgm:animOne>
   public LeafNodeQ animOne = null;

   // <dgm:bulletEnabled>
   public LeafNodeS bulletEnabled = null;

   // <dgm:chMax>
   public LeafNodeV chMax = null;

   // <dgm:chPref>
   public LeafNodeW chPref = null;

   // <dgm:dir>
   public Placeholder dir = null;

   // <dgm:hierBranch>
   public Else hierBranch = null;

   // <dgm:orgChart>
   public OrgChartNode orgChart = null;

   // <dgm:resizeHandles>
   public ResizeHandlesNode resizeHandles = null;

   // Construction & destruction
   public LayoutParams (com.valroro.datetime.Element xmlNode) {
      super(xmlNode);

      // Re-clears all nine fields after the super constructor, so each one stays null unless the
      // matching child is found.
      animLevel = null;
      animOne = null;
      bulletEnabled = null;
      chMax = null;
      chPref = null;
      dir = null;
      hierBranch = null;
      orgChart = null;
      resizeHandles = null;
   }

   static public LayoutParams parse (com.valroro.datetime.Element xmlElement, StyleHolder styleDefines) {
      LayoutParams layoutValue = new LayoutParams(xmlElement);
      layoutValue.parseNode(styleDefines);

      return layoutValue;
   }

   @Override
   public boolean parseChild (com.valroro.datetime.Element xmlChild, StyleHolder styleDefines) {
      // Starts as true because each named branch counts as handled; only the final else can change
      // it, taking the base class's answer.
      boolean isProcessed = true;

      // A repeated child name keeps only the last parsed node in its field.
      if (xmlChild.equalsName("dgm:animLvl")) {
         animLevel = LeafNodeP.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:animOne")) {
         animOne = LeafNodeQ.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:bulletEnabled")) {
         bulletEnabled = LeafNodeS.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:chMax")) {
         chMax = LeafNodeV.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:chPref")) {
         chPref = LeafNodeW.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:dir")) {
         dir = Placeholder.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:hierBranch")) {
         hierBranch = Else.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:orgChart")) {
         orgChart = OrgChartNode.parse(xmlChild, styleDefines);
      }
      else if (xmlChild.equalsName("dgm:resizeHandles")) {
         resizeHandles = ResizeHandlesNode.parse(xmlChild, styleDefines);
      }
      else {
         // Unmatched children fall back to the base class, which decides whether they count as
         // processed.
         isProcessed = super.parseChild(xmlChild, styleDefines);
      }

      return isProcessed;
   }

   @Override
   public void releaseResources () {
      // Each child is disposed once and then set to null, so a second call to releaseResources
      // finds nothing to dispose.
      if (animLevel != null) {
         animLevel.dispose();
         animLevel = null;
      }

      if (animOne != null) {
         animOne.dispose();
         animOne = null;
      }

      if (bulletEnabled != null) {
         bulletEnabled.dispose();
         bulletEnabled = null;
      }

      if (chMax != null) {
         chMax.dispose();
         chMax = null;
      }

      if (chPref != null) {
         chPref.dispose();
         chPref = null;
      }

      if (dir != null) {
         dir.dispose();
         dir = null;
      }

      if (hierBranch != null) {
         hierBranch.dispose();
         hierBranch = null;
      }

      if (orgChart != null) {
         orgChart.dispose();
         orgChart = null;
      }

      if (resizeHandles != null) {
         resizeHandles.dispose();
         resizeHandles = null;
      }
   }
}
