package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionEnums.StructureType;
import com.valroro.text.BaseValue;

/**
 * Bounds of a cell range with offsets, a status and linked sheet models.
 */
public class CellBounds extends BaseValue {

   /** When set, the compute methods return the bounds without subtracting offsets. */
	protected boolean flagged;
   
   /** Status of this element */
   protected StructureType status;

   /** Left bound */
	protected int left;
   
   /** Top bound */
	protected int top;
   
   /** Right bound */
	protected int right;
   
   /** Bottom bound */
	protected int bottom;
   
   /** Offset on the X axis. */
   protected int offsetX;

   /** Offset on the Y axis. */
   protected int offsetY;
   
   /** Start line */
   protected SheetModel startLine;

   /** End line */
   protected SheetModel endLine;
   
   /** Constructor. */
   public CellBounds() {
	  // Bounds start at -1, offsets at 0 and status invalid, so unflagged compute methods return
	  // -1 until bounds are set.
	  flagged = false;
	  status = FunctionEnums.StructureType._st_invalid;
	  left = -1;
	  top = -1;
      right = -1;
      bottom = -1;

      offsetX = 0;
      offsetY = 0;
      // Start and end lines stay null until set, so their getters may return null.
      startLine = null;
	  endLine = null;
   }

   /**
    * Set left.
    * 
    * @param value
    *            assigned int value
    */
   public void setLeft(int value) {
      this.left = value;
   }

   public void setStatus(StructureType status) {
	   this.status = status;
   }
   
   public void setStartLine(SheetModel chunkInfo) {
      this.startLine = chunkInfo;
   }
   
   /**
    * The flag only switches the compute methods between raw bounds and bounds less offsets.
    */
   public void setFlagged(boolean value) {
	   flagged = value;
   }
   
   public boolean isFlagged() {
	   return flagged;
   }
   
   public StructureType getStatus() {
	   return status;
   }

   /**
    * Set top.
    * 
    * @param value
    *            assigned int value
    */
   public void setTop(int value) {
      this.top = value;
   }

   public void setEndLine(SheetModel chunkInfo) {
      this.endLine = chunkInfo;
   }
   
   /**
    * Set right.
    * 
    * @param value
    *            assigned int value
    */
   public void setRight(int value) {
      this.right = value;
   }

   /** @return the left */
   public int getLeft() {
      return left;
   }

   /**
    * Set bottom.
    * 
    * @param value
    *            assigned int value
    */
   public void setBottom(int value) {
      this.bottom = value;
   }

   /** @return the top */
   public int getTop() {
      return top;
   }

   /**
    * Set OffSetX
    * 
    * @param offsetX
    */
   public void setOffsetX(int offsetX) {
      this.offsetX = offsetX;
   }

   /** @return the right */
   public int getRight() {
      return right;
   }

   /**
    * Set OffSetY
    * 
    * @param offsetY
    */
   public void setOffsetY(int offsetY) {
      this.offsetY = offsetY;
   }

   /** @return the bottom */
   public int getBottom() {
      return bottom;
   }

   /** @return the offsetX */
   public int getOffsetX() {
      return offsetX;
   }

   /** @return the offsetY */
   public int getOffsetY() {
      return offsetY;
   }
   
   /**
    * @return the start line
    */
   public SheetModel getStartLine() {
      return startLine;
   }
   
   /**
    * @return the end line
    */
   public SheetModel getEndLine() {
      return endLine;
   }

   /**
    * Purge cell data
    */
   public void reset() {
      // Not much to clear, each member has no clear parameter.
   }
	
   /**
    * Compute Left: the left bound, less offsetX unless flagged
    */
   public int computeLeft() {
      // The left bound is reduced by offsetX. For example, left 12 with offsetX 2
      // gives 10.
      return isFlagged() ? getLeft() : getLeft() - getOffsetX();
   }

   /**
    * Compute Top: the top bound, less offsetY unless flagged
    */
   public int computeTop() {
      // For example, top 10 with offsetY 3 gives 7 unflagged and 10 flagged.
      return isFlagged() ? getTop() : getTop() - getOffsetY();
   }

   /**
    * Compute Right: the right bound, less offsetX unless flagged
    */
   public int computeRight() {
      // For example, right 20 with offsetX 5 gives 15 unflagged and 20 flagged.
      return isFlagged() ? getRight() : getRight() - getOffsetX();
   }

   /**
    * Compute Bottom: the bottom bound, less offsetY unless flagged
    */
   public int computeBottom() {
      // The bottom bound is reduced by offsetY. For example, bottom 30 with offsetY 4 gives 26.
      return isFlagged() ? getBottom() : getBottom() - getOffsetY();
   }   
}
