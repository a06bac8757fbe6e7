/*
 * Holds a paragraph's list and bullet settings, with bit 4 of flagBits marking them as set at this
 * level. Setters raise that bit. getBulletFlag, findBulletStyle and getBulletFontName fall back to
 * the parent paragraph's numbering, found through getParent, when nothing local answers; the fetch
 * methods report only local values. Per-level details come from a single override ParaStyle,
 * created by ensureStyle and disposed in release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class BulletProps extends FlaggedExpression {
   public boolean bulleted = false;
   public ParaDefs.ListType bulletType = ParaDefs.ListType._pls_none;
   public ParaStyle overrideStyle = null;
   public int overrideLevel = 0;
   public BulletProps(Paragraph3 proxy) {
      super(proxy);
      this.bulleted = false;
      this.bulletType = ParaDefs.ListType._pls_none;
      this.overrideStyle = null;
      this.overrideLevel = 0;
   }
   public void release() {
      if (this.overrideStyle != null) {
         this.overrideStyle.dispose();
         this.overrideStyle = null;
      }
   }
   /**
    * Answers none when nothing is set here, without asking the parent; once an override style
    * exists, the type comes from getDefaultBulletType instead of bulletType.
    */
   public ParaDefs.ListType getBulletType(int level) {
      ParaDefs.ListType result = ParaDefs.ListType._pls_none;
      if ((this.flagBits & 4) != 0)
         result = ((this.overrideStyle == null) ? this.bulletType :
            this.getDefaultBulletType(level));
      return result;
   }
   public BulletProps create(Paragraph3 proxy) {
      return null;
   }
   public CharacterProps getBulletStyleOr(int level,
         CharacterProps defStyle) {
      return this.findBulletStyle(level, defStyle);
   }
   /**
    * Marks the setting as local even for none, so an explicit none stops getBulletFlag from asking
    * the parent.
    */
   public void setBulletType(ParaDefs.ListType bType) {
      this.flagBits |= 4;
      this.bulleted = bType != ParaDefs.ListType._pls_none;
      this.bulletType = bType;
   }
   /**
    * Bullet fields are copied only when set locally; the override style is copied through copy(),
    * and overrideLevel goes with it.
    */
   public void copyTo(FlaggedExpression dest) {
      super.copyTo(dest);
      BulletProps orig = ((BulletProps) dest);
      if ((this.flagBits & 4) != 0) {
         orig.bulleted = this.bulleted;
         orig.bulletType = this.bulletType;
         if (this.overrideStyle != null) {
            orig.overrideStyle = this.overrideStyle.copy();
            orig.overrideLevel = this.overrideLevel;
         }
      }
   }
   /**
    * bulletType changes only when the flag flips: setBulleted(true) on a numbered list keeps it
    * numbered, while false resets it to none.
    */
   public void setBulleted(boolean yn) {
      this.flagBits |= 4;
      if (yn != this.bulleted) {
         this.bulleted = yn;
         this.bulletType = (yn ? ParaDefs.ListType._pls_bulleted :
            ParaDefs.ListType._pls_none);
      }
   }
   /**
    * Reports the override style's spacing after only when its bit 2 is set, as
    * ParaStyle.setSpacingAfter does; otherwise returns false and leaves after untouched.
    */
   public boolean fetchLevelMargin(int level, MutableDouble after) {
      boolean result = false;
      if ((this.flagBits & 4) != 0) {
         ParaStyle info = this.getRunStyle(level);
         if (info != null && (info.getFlags() & 2) != 0) {
            if (after != null) after.set(info.getSpacingAfter());
            result = true;
         }
      }
      return result;
   }
   /**
    * TabType is mapped to NumberSuffix by constant name, so both enums need matching names or
    * valueOf throws IllegalArgumentException.
    */
   public boolean fetchBulletTabAlignment(int level, ListEnums.TabAlignmentHolder font) {
      boolean result = false;
      if ((this.flagBits & 4) != 0) {
         ParaStyle info = this.getRunStyle(level);
         // A level whose number is followed by nothing has no suffix to report.
         if (info != null && (info.getFlags() & 0x40) != 0 && info.getTabType() != TextDefs.TabType._ns_nothing) {
            if (font != null) font.set(LayoutEnums.NumberSuffix.valueOf(info.getTabType().name()));
            result = true;
         }
      }
      return result;
   }
   public boolean fetchBulletAlignment(int level, NumberingEnums.AlignmentHolder color) {
      boolean result = false;
      if ((this.flagBits & 4) != 0) {
         ParaStyle info = this.getRunStyle(level);
         if (info != null && (info.getFlags() & 8) != 0) {
            if (color != null) color.set(info.getAlignment());
            result = true;
         }
      }
      return result;
   }
   /**
    * With a holder, true means the flag was found and its value is in bl; without one, the flag
    * itself is returned. When nothing is set here, the parent answers, or false if there is none.
    */
   public boolean getBulletFlag(BoolHolder bl) {
      boolean result = false;
      if ((this.flagBits & 4) != 0) {
         result = this.bulleted;
         if (bl != null) {
            if (bl != null) bl.set(this.bulleted);
            result = true;
         }
      } else {
         BulletProps parent = this.getParent();
         if (parent != null) result = parent.getBulletFlag(bl);
      }
      return result;
   }
   public FlaggedExpression getParentNode() {
      BulletProps derived = this.create(((Paragraph3) this.inner));
      this.copyTo(derived);
      return derived;
   }
   public ParaDefs.ListType getDefaultBulletType(int level) {
      return ParaDefs.ListType._pls_none;
   }
   public CharacterProps findBulletStyle(int level,
         CharacterProps defStyle) {
      CharacterProps result = null;
      ParaStyle info = ((this.flagBits & 4) != 0) ? this.getRunStyle(level) : null;
      if (info != null)
         result = info.applyTo(defStyle);
      // Also falls back to the parent when applyTo returns null.
      if (result == null) { BulletProps parent = this.getParent();
         if (parent != null) result = parent.findBulletStyle(level, defStyle);
      }
      return result;
   }
   /**
    * Same pattern as fetchLevelMargin, using bit 4 and spacing before.
    */
   public boolean fetchLevelIndent(int level, MutableDouble before) {
      boolean result = false;
      if ((this.flagBits & 4) != 0) {
         ParaStyle info = this.getRunStyle(level);
         if (info != null && (info.getFlags() & 4) != 0) {
            if (before != null) before.set(info.getSpacingBefore());
            result = true;
         }
      }
      return result;
   }
   /**
    * level is not used, so one style serves every level.
    */
   public ParaStyle getRunStyle(int level) {
      ParaStyle info = ((this.overrideStyle != null) ?
            this.overrideStyle : null);
      return info;
   }
   public MutableString getBulletFontName(int level) {
      MutableString result = null;
      ParaStyle info = ((this.flagBits & 4) != 0) ? this.getRunStyle(level) : null;
      if (info != null)
         result = info.getBulletFont();
      if (result == null) { BulletProps parent = this.getParent();
         if (parent != null) result = parent.getBulletFontName(level);
      }
      return result;
   }
   public ParaStyle createStyle() {
      return null;
   }
   /**
    * Resolves the parent paragraph through a temporary FontResolver that is disposed before
    * returning; gives null without an inner paragraph or parent.
    */
   public BulletProps getParent() {
      if (this.inner != null) {
         FontResolver proxy = new FontResolver(((Paragraph3) this.inner), true);
         Paragraph3 parent = proxy.resolveFont();
         if (proxy != null) proxy.dispose();
         if (parent != null) return parent.getNumbering();
      }
      return null;
   }
   /**
    * Also turns bullets on and marks the setting local; an existing style is returned as is and
    * keeps its first overrideLevel, while a new one takes the current bulletType.
    */
   public ParaStyle ensureStyle(int level) {
      this.bulleted = true; this.flagBits |= 4;
      if (this.overrideStyle == null) {
         this.overrideStyle = this.createStyle();
         this.overrideLevel = level;
         ((BulletProps2) this.overrideStyle).setBulletStyle(this.bulletType);
      }
      return this.overrideStyle;
   }
   /**
    * Has no effect until a style exists.
    */
   public void setOverrideLevel(int level) {
      if (this.overrideStyle != null) this.overrideLevel = level;
   }
   public boolean isBulleted() {
      return this.bulleted;
   }
}
