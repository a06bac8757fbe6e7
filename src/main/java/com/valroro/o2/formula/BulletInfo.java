/*
 * copy and duplicate both return a new BulletInfo that shares the same color object, retained once
 * more. releaseMembers gives back this instance's hold on it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.SheetObject;
import com.valroro.text.BaseValue;

/**
 * The bullet of a paragraph style (see ParaStyle): its color. Copies share the color, which each
 * of them retains.
 */
public class BulletInfo extends BaseValue {
   public SheetObject color = null;

   public BulletInfo() {
   }

   public SheetObject getColor() {
      return this.color;
   }

   @Override
   public BulletInfo copy() {
      BulletInfo result = new BulletInfo();
      result.color = (this.color != null) ? (SheetObject) this.color.retain() : null;
      return result;
   }

   @Override
   public BulletInfo duplicate() {
      return copy();
   }

   public boolean sameAs(BulletInfo other) {
      if (other == null)
         return false;
      // Two missing colors match, and a missing one never matches a present one; otherwise
      // SheetObject.equals decides.
      if (this.color == null || other.color == null)
         return this.color == other.color;
      return this.color.equals(other.color);
   }

   @Override
   public void releaseMembers() {
      // Nulling the field keeps a repeated call from releasing the color twice.
      if (this.color != null) {
         this.color.release();
         this.color = null;
      }
   }
}
