package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

/**
 * Text run properties. The color fields released below are not declared in this class; they come
 * from ColorChoice.
 */
class TextRunProperties extends ColorChoice {

   // Initialize the style.
   public TextRunProperties(Element e) {
      super(e);

      // Null out the style members.
      this.bold = null;
      this.italic = null;

      this.extensionList = null;

      this.font = null;
      this.fontRef = null;

      this.hslColor = null;
      this.presetColor = null;

      this.schemeColor = null;
      this.scRgbColor = null;

      this.srgbColor = null;
      this.sysColor = null;
   }
   /**
    * Constructs and parses in one step.
    */
   public static TextRunProperties parse(Element e, StyleHolder h) {
      TextRunProperties s = new TextRunProperties(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * b and i are kept as raw attribute strings and are not converted to booleans. Unknown
    * attributes go to the base class.
    */
   @Override
   public boolean parseAttribute(TextValue a, StyleHolder h) {
      boolean r = true;

      // Check the attribute name.
      if (a.equalsName("b"))
         this.bold = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("i"))
         this.italic = a.getValue(true);

      else
         r = super.parseAttribute(a, h);
      return r;
   }

   /**
    * Each color element fills its own field, so more than one color field can be set after
    * parsing. A repeated tag replaces the earlier value, and unknown tags go to the base class.
    */
   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:extLst"))
         this.extensionList = ExtensionList.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:font"))
         this.font = FontProperties.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:fontRef"))
         this.fontRef = FontReference.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:hslClr"))
         this.hslColor = SrgbColor.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:prstClr"))
         this.presetColor = HslColor.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:schemeClr"))
         this.schemeColor = SchemeColor.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:scrgbClr"))
         this.scRgbColor = ScrgbColor.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:srgbClr"))
         this.srgbColor = SrgbColor2.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:sysClr"))
         this.sysColor = SystemColor.create(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Every member, inherited colors included, is null-checked, released and nulled, so a repeated
    * call does nothing here.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.bold != null)
         this.bold.release();
      this.bold = null;

      if (this.italic != null)
         this.italic.release();
      this.italic = null;

      // Release the style members.
      if (this.extensionList != null)
         this.extensionList.release();
      this.extensionList = null;

      // Release the style members.
      if (this.font != null)
         this.font.release();
      this.font = null;

      if (this.fontRef != null)
         this.fontRef.release();
      this.fontRef = null;

      // Release the color members.
      if (this.hslColor != null)
         this.hslColor.release();
      this.hslColor = null;

      if (this.presetColor != null)
         this.presetColor.release();
      this.presetColor = null;

      // Release the color members.
      if (this.schemeColor != null)
         this.schemeColor.release();
      this.schemeColor = null;

      if (this.scRgbColor != null)
         this.scRgbColor.release();
      this.scRgbColor = null;

      // Release the color members.
      if (this.srgbColor != null)
         this.srgbColor.release();
      this.srgbColor = null;

      if (this.sysColor != null)
         this.sysColor.release();
      this.sysColor = null;
   }

   public MutableString bold;
   public MutableString italic;

   public ExtensionList extensionList;

   public FontProperties font;
   public FontReference fontRef;
}
