package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A part of a shape kept apart from it (a line end, for one): it knows its owning shape, reads
 * and writes its own fields and copies itself under the same owner.
 */
public abstract class ShapePart {
   /** The shape this part belongs to; may be null. */
   public DiagramShape2 owner;

   public ShapePart(DiagramShape2 owner) {
      this.owner = owner;
   }

   public DiagramShape2 getOwner() {
      return this.owner;
   }

   public abstract boolean readFields(RecordReader fields, OwnedDirtyFlag deferredBreak);

   public abstract boolean validate(BiffWriter ole, OwnedDirtyFlag deferredBreak);

   public abstract ShapePart copy();

   public abstract void release();

   public abstract int getShapeType();
}
