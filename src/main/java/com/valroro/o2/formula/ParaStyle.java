/*
 * Per-level paragraph style holding indent, spacing before and after, and optional font properties
 * and bullet info that it disposes in release. Setters record which values were set in flagBits: 1
 * for indent, 2 for spacing after and 4 for spacing before, which readers check through getFlags.
 * The bullet, alignment, tab and heading queries answer fixed defaults here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.SheetObject;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ParaStyle extends BaseValue {
   public char flagBits = 0;
   public int indent = 0;
   public double spacingBefore = 0.0;
   public double spacingAfter = 0.0;
   public NumericSeries2 fontProps = null;
   public BulletInfo bulletInfo = null;
   public ParaStyle() {
      this.flagBits = 0;
      // A fresh style starts with indent 1 and no flags set.
      this.indent = 1;
      this.spacingBefore = 0.0;
      this.spacingAfter = 0.0;
      this.fontProps = null;
      this.bulletInfo = null;
   }
   public void release() {
      if (this.fontProps != null) {
         this.fontProps.dispose();
         this.fontProps = null;
      }
      if (this.bulletInfo != null) {
         this.bulletInfo.dispose();
         this.bulletInfo = null;
      }
   }
   public ParaStyle createEmpty() {
      return null;
   }
   public CharacterProps applyTo(CharacterProps style) {
      return null;
   }
   public void setSpacingBefore(double before) {
      this.flagBits |= 4;
      this.spacingBefore = before;
   }
   /**
    * Font properties are copied through getParentNode and detached from their inner value, and
    * bullet info through copy; when this style lacks either, dest keeps what it had.
    */
   public void copyTo(ParaStyle dest) {
      dest.flagBits = this.flagBits;
      dest.indent = this.indent;
      dest.spacingBefore = this.spacingBefore;
      dest.spacingAfter = this.spacingAfter;
      if (this.fontProps != null) {
         dest.fontProps = ((NumericSeries2) this.fontProps.getParentNode());
         ((FlaggedExpression) dest.fontProps).setInner(((BaseValue) null));
      }
      if (this.bulletInfo != null) { dest.bulletInfo = this.bulletInfo.copy();
      }
   }
   /**
    * Keeps the result of bullet.duplicate() and disposes the old value; passing the held object
    * does nothing, and null clears it.
    */
   public void setBulletInfo(BulletInfo bullet) {
      BaseValue temp = null;
      if (bullet != this.bulletInfo) {
         if (this.bulletInfo != null) {
            this.bulletInfo.dispose(); this.bulletInfo = null;
         }
         this.bulletInfo = ((BulletInfo) ((bullet != null) ?
            bullet.duplicate() : temp));
      }
   }
   public ParaDefs.ListType getBulletType() {
      return ParaDefs.ListType._pls_none; }
   /**
    * Compares values and the presence and content of font and bullet info, but not flagBits; ps
    * must not be null.
    */
   public boolean equalsStyle(ParaStyle ps) {
      boolean result = (this.indent == ps.indent);
      result = (result) && (this.spacingBefore == ps.spacingBefore);
      result = (result) && (this.spacingAfter == ps.spacingAfter);
      result = (result) && ((this.fontProps != null) ==
         (ps.fontProps != null));
      if ((result) && (this.fontProps != null))
         result = this.fontProps.sameAs(ps.fontProps);
      result = (result) && ((this.bulletInfo != null) ==
         (ps.bulletInfo != null));
      if ((result) && (this.bulletInfo != null))
         result = this.bulletInfo.sameAs(ps.bulletInfo);
      return result;
   }
   public void setSpacingAfter(double after) {
      this.flagBits |= 2;
      this.spacingAfter = after;
   }
   public void setIndent(int indent) {
      this.flagBits |= 1;
      this.indent = indent;
   }
   public boolean isCompatible(ParaStyle proxy) {
      return true;
   }
   public MutableString getBulletFont() {
      return null; }
   public ParaDefs.Alignment getAlignment() {
      return ParaDefs.Alignment._na_left;
   }
   public boolean isBulletedStyle() {
      return false;
   }
   public int getHeadingLevel() {
      return 0; }
   public TextDefs.TabType getTabType() {
      return TextDefs.TabType._ns_tab;
   }
   public ParaStyle copy() {
      ParaStyle result = this.createEmpty();
      this.copyTo(result);
      return result;
   }
   public char getFlags() { return this.flagBits;
   }
   public int getIndent() {
      return this.indent;
   }
   public double getSpacingBefore() {
      return this.spacingBefore;
   }
   public NumericSeries2 getFontProps() {
      return this.fontProps;
   }
   /**
    * Creates font properties on first use and returns the same object after that.
    */
   public NumericSeries2 ensureFontProps() {
      if (this.fontProps == null)
         this.fontProps = new NumericSeries2(null);
      return this.fontProps;
   }
   public double getSpacingAfter() { return this.spacingAfter; }
   public boolean hasBulletInfo() {
      return this.bulletInfo != null;
   }
   /**
    * Requires bullet info: check hasBulletInfo first, because a null bulletInfo throws
    * NullPointerException.
    */
   public SheetObject getBulletColor() {
      return this.bulletInfo.getColor();
   }
   public BulletInfo getBulletInfo() {
      return this.bulletInfo;
   }
}
