/*
 * A GroupShape record of type RT_Drawing whose atom is held in a DrawingData. readAtom reads that
 * data, binds it to the shape context and sets the context's id value from the drawing. writeAtom
 * writes the data back, and visit lets the data fill a temporary leaf.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class DrawingRecord extends GroupShape
{
  public DrawingData drawingHelper;

  public DrawingRecord()
  {
    super((byte)15, '\000', (char)PptConstants.RecordType.RT_Drawing.getCode());
    this.drawingHelper = null;

    this.drawingHelper = new DrawingData();
  }

  @Override
  public void visit(ShapeContainer paramShapeContainer) {
    // The leaf exists only while fillNode runs and is removed from the container afterwards.
    PlaceholderNode2 localPlaceholderNode2 = paramShapeContainer.createLeaf();

    this.drawingHelper.fillNode(localPlaceholderNode2);

    paramShapeContainer.remove(localPlaceholderNode2);
  }

  @Override
  public boolean readAtom(ByteArrayReader paramByteArrayReader, IdCounter paramIdCounter) {
    // The counter passed in must be a ShapeContext, otherwise this cast throws ClassCastException.
    ShapeContext localShapeContext = (ShapeContext)paramIdCounter;
    boolean bool = this.drawingHelper.read(paramByteArrayReader);

    this.drawingHelper.bindContext(localShapeContext);
    // New shapes take ids above the last one this drawing uses (its FDG's spidCur).
    localShapeContext.setValue(this.drawingHelper.container.styleInfo.intValue);

    return bool;
  }

  @Override
  public boolean writeAtom(BufferWriter paramBufferWriter, IdCounter paramIdCounter)
  {
    return this.drawingHelper.write(paramBufferWriter);
  }

  @Override
  public void release()
  {
    if (this.drawingHelper != null) {
      this.drawingHelper.dispose();
      this.drawingHelper = null;
    }
  }
}
