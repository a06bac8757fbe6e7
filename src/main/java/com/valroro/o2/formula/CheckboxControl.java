/*
 * Holds a paragraph's list-item value and a three-way checked state on top of Paragraph3. It keeps
 * the paragraph margin in step with the list type and serializes the value after the base record.
 * A checked state left at _invalid_bool counts as unset, so applyCheckedStateRecursive falls back
 * to paragraphs yielded by a resolver until one of them reports a state. setListStyle and copyFrom
 * both end in syncWithLevel, and copyFrom then lets propagateGroupValue align bullet types with
 * neighbouring cells at the same level. readFrom, writeTo and getLength share one layout: a flag
 * byte, the base fields, then an eight-byte little-endian double.
 */
package com.valroro.o2.formula;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;

public class CheckboxControl extends Paragraph3 {
   /**
    * Defaults to 1.0. writeTo writes it, readFrom reads it back when the flag byte is zero, and
    * getDefaultSpacing returns it.
    */
   protected double value;
   /**
    * _invalid_bool means the paragraph has no state of its own; setChecked only ever stores _true
    * or _false.
    */
   protected Constants.TriState checkedState;

   /**
    * Restores value to 1.0 and clears the checked state back to unset.
    */
   public void resetDefaults() {
      this.value = 1.0D;
      this.checkedState = Constants.TriState._invalid_bool;
   }

   public void setValue(double value) {
      this.value = value;
   }

   /**
    * Two list levels' paragraph formats are compatible when their numbering matches (see
    * sameNumbering) and they carry the same value and checked state (see ListPairTable.matches).
    */
   public boolean isCompatible(CheckboxControl other) {
      return other != null && this.sameNumbering(other) && this.value == other.value
            && this.checkedState == other.checkedState;
   }

   /**
    * There are three cases. A list type other than _pls_none with a right margin value of exactly
    * 0.0 gets a margin of 0.5. _pls_none always gets 0.0. A list with a non-zero right margin
    * value keeps its margin untouched.
    */
   public void syncWithLevel(AnimationTypes.ListType listType) {
      if (listType != AnimationTypes.ListType._pls_none && this.getRightMarginValue() == 0.0D) {
         this.setMargin(0.5D);
      } else if (listType == AnimationTypes.ListType._pls_none) {
         this.setMargin(0.0D);
      }

   }

   @Override
   public void setListStyle(AnimationTypes.ListType listType) {
      // The flag's previous value is kept and restored at the end, so the change runs with the
      // flag set to true without disturbing the caller's setting.
      boolean resolved = this.resolveFlag(true);
      // The own numbering level is cast to BulletProps2, so it must be one here or the cast
      // throws.
      BulletProps2 bp = (BulletProps2)this.getOwnNumberingLevel();
      bp.setBulletStyle(listType);
      this.syncWithLevel(listType);
      // Layout is invalidated only when the paragraph has an editor; without one the style change
      // is stored but nothing is redrawn.
      DocumentEditor2 ur = this.getEditor();
      if (ur != null) {
         ur.invalidateLayout();
      }

      this.resolveFlag(resolved);
   }

   @Override
   public void copyFrom(Paragraph3 source, boolean copyAll) {
      super.copyFrom(source, copyAll);
      // Runs after the base copy so the margin follows the copied list type rather than the old
      // one.
      this.syncWithLevel(this.getListType());
      this.propagateGroupValue(source, copyAll);
   }

   /**
    * Returns whether this paragraph has a state of its own. Only then, and only for a non-null
    * holder, is the holder set: true for _true, false for _false. On a false return the holder is
    * left as it was.
    */
   public boolean applyCheckedState(BoolHolder checked) {
      if (this.checkedState != Constants.TriState._invalid_bool) {
         if (checked != null) {
            checked.set(this.checkedState == Constants.TriState._true);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Uses the own state first. Otherwise it walks the resolver created with self, skips results
    * that are not CheckboxControl, and recurses into each one with self false. The first paragraph
    * that reports a state wins and the walk stops. The resolver is disposed on both exits, whether
    * a state was found or the resolver ran out.
    */
   public boolean applyCheckedStateRecursive(BoolHolder checked, boolean self) {
      boolean hasChecked = this.applyCheckedState(checked);
      if (!hasChecked) {
         FontResolver it = this.createResolver(self);

         while(true) {
            Paragraph3 fpc;
            do {
               fpc = it.resolveFont();
               if (fpc == null) {
                  if (it != null) {
                     it.dispose();
                  }

                  return hasChecked;
               }
            } while(!(fpc instanceof CheckboxControl));

            hasChecked = ((CheckboxControl)fpc).applyCheckedStateRecursive(checked, false);
            if (hasChecked) {
               if (it != null) {
                  it.dispose();
               }

               return hasChecked;
            }
         }
      } else {
         return hasChecked;
      }
   }

   public boolean applyCheckedStateAll(BoolHolder checked) {
      return this.applyCheckedStateRecursive(checked, true);
   }

   public void propagateGroupValue(Paragraph3 source, boolean copyAll) {
      // Runs only for a full copy or when bit 8 of the source flags is set. It also needs the
      // paragraph to sit inside a DataCell and its numbering level to be a BulletProps2.
      if (copyAll || (source.getFlags() & 8) != 0) {
         if (this.getContainer() instanceof DataCell) {
            DataCell hcc = (DataCell)this.getContainer();
            ParaStyle ps = this.getNumberingLevel();
            if (ps instanceof BulletProps2) {
               BulletProps2 bp = (BulletProps2)ps;
               // With a next level item, its bullet type is adopted and then pushed down the whole
               // getPrevAtOwnLevel chain. Without one, the type is taken from the first level item.
               DataCell hcNext = hcc.getNextAtOwnLevel();
               if (hcNext != null) {
                  Paragraph3 pNext = hcNext.getParagraph();
                  if (pNext != null) {
                     ParaStyle psNext = pNext.getNumberingLevel();
                     if (psNext instanceof BulletProps2) {
                        BulletProps2 bpNext = (BulletProps2)psNext;
                        bp.setBulletType(bpNext.getBulletType3());

                        // Walks back from this cell through every earlier cell at the same level,
                        // skipping cells without a paragraph or without a BulletProps2 level.
                        for(DataCell hc = hcc.getPrevAtOwnLevel(); hc != null; hc = hc.getPrevAtOwnLevel()) {
                           Paragraph3 p = hc.getParagraph();
                           if (p != null) {
                              ParaStyle ps1 = p.getNumberingLevel();
                              if (ps1 instanceof BulletProps2) {
                                 BulletProps2 bp1 = (BulletProps2)ps1;
                                 bp1.setBulletType(bp.getBulletType3());
                              }
                           }
                        }
                     }
                  }
               } else {
                  DataCell hc = hcc.getPrevAtOwnLevel();
                  if (hc != null) {
                     Paragraph3 p = hc.getParagraph();
                     if (p != null) {
                        ParaStyle ps1 = p.getNumberingLevel();
                        if (ps1 instanceof BulletProps2) {
                           BulletProps2 bp1 = (BulletProps2)ps1;
                           bp.setBulletType(bp1.getBulletType3());
                        }
                     }
                  }
               }
            }
         }

      }
   }

   @Override
   public void release() {
   }

   @Override
   public boolean sameListAs(Paragraph3 other) {
      // Compares list types only; no other numbering setting takes part.
      return this.getListType() == other.getListType();
   }

   // Advances past the stored double without reading it.
   public static void skipPayload(byte[] lpbData, ByteBuf ulpStart, OwnedDirtyFlag bNewFormat) {
      if (ulpStart != null) {
         ulpStart.setPosition(ulpStart.getPosition() + 8);
      }

   }

   @Override
   public void readFrom(byte[] skip, ByteBuf bBuffer, OwnedDirtyFlag format) {
      // A non-zero leading byte marks a payload that is skipped instead of read.
      boolean isTrue = skip[bBuffer.getPosition()] != 0;
      if (bBuffer != null) {
         bBuffer.setPosition(bBuffer.getPosition() + 1);
      }

      // The base fields follow the flag byte, so the base read must come before the double is
      // decoded.
      super.readFrom(skip, bBuffer, format);
      if (!isTrue) {
         int ulpStart = bBuffer.getPosition();
         if (bBuffer != null) {
            bBuffer.setPosition(ulpStart);
         }

         // Decodes eight bytes at the current position as little-endian, matching writeTo.
         this.value = ByteBuffer.wrap(skip, bBuffer.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
         if (bBuffer != null) {
            bBuffer.setPosition(bBuffer.getPosition() + 8);
         }
      } else {
         skipPayload(skip, bBuffer, format);
      }

   }

   @Override
   public int getLength(OwnedDirtyFlag bNewFormat) {
      // One flag byte, plus the base length, plus eight bytes for the double, matching writeTo.
      // For a base length of 20 this gives 29.
      int size = 1 + super.getLength(bNewFormat);
      return size + 8;
   }

   @Override
   public void writeTo(byte[] lpbData, ByteBuf ulpOffset, OwnedDirtyFlag bNewFormat) {
      // The flag byte is always written as zero, so every record written here carries the value
      // and readFrom decodes it.
      lpbData[ulpOffset.getPosition()] = 0;
      if (ulpOffset != null) {
         ulpOffset.setPosition(ulpOffset.getPosition() + 1);
      }

      super.writeTo(lpbData, ulpOffset, bNewFormat);
      ByteBuffer.wrap(lpbData, ulpOffset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.value);
      if (ulpOffset != null) {
         ulpOffset.setPosition(ulpOffset.getPosition() + 8);
      }

   }

   public void setChecked(boolean yes) {
      // Either argument yields a definite state, so after this call applyCheckedState returns
      // true.
      this.checkedState = yes ? Constants.TriState._true : Constants.TriState._false;
   }

   @Override
   public double getDefaultSpacing() {
      return this.value;
   }

   @Override
   public BulletProps createNumbering() {
      return new ParagraphListFormat(this);
   }

   /** This paragraph's own bullet level (created when missing), edited in place by the callers. */
   public ParaStyle getBullet() {
      return this.getOwnNumberingLevel();
   }

   public ParaStyle getBulletProps() {
      return this.getOwnNumberingLevel();
   }

   public void setLevel(int level) {
      this.setOutlineLevel(level);
   }

   @Override
   public Paragraph3 newInstance() {
      return new CheckboxControl();
   }

   @Override
   public double getEffectiveMargin() {
      double margin = super.getEffectiveMargin();
      // Negative margins are clamped to 0.0. For example, -0.25 becomes 0.0 while 0.5 passes
      // through.
      return margin < 0.0D ? 0.0D : margin;
   }

   @Override
   public double getEffectiveRightMargin() {
      // A negative right margin may not reach further than the effective left margin. With -0.8
      // and a left margin of 0.5 the result is -0.5, while -0.3 stays -0.3. Zero and positive
      // values pass unchanged.
      double scintillaAvoidance = super.getEffectiveRightMargin();
      if (scintillaAvoidance < 0.0D) {
         double leftMargin = this.getEffectiveMargin();
         if (-scintillaAvoidance > leftMargin) {
            scintillaAvoidance = -leftMargin;
         }
      }

      return scintillaAvoidance;
   }

   /**
    * Fields are set before resetDefaults, which sets the same defaults again.
    */
   public CheckboxControl() {
      this.value = 1.0D;
      this.checkedState = Constants.TriState._invalid_bool;
      this.resetDefaults();
   }

   /**
    * Sets the same defaults as the no-argument constructor, after the base class is built with the
    * given engine.
    */
   public CheckboxControl(BaseValue engine) {
      super(engine);
      this.value = 1.0D;
      this.checkedState = Constants.TriState._invalid_bool;
      this.resetDefaults();
   }
}
