/*
 * Keeps a table's column widths as a list of day-minute records and turns a target table width
 * into per-column widths for rows of cells. setDurationFraction, setRowHeight and
 * setDayMinutesWithUndo store widths, with the zoom factor divided out when they are stored.
 * rescale rebuilds the list from cell overrides and derives the zoom that makes the columns fill
 * the width. recalculateDurations then writes that zoom into the stored widths and resets it to 1.
 * Borders, shading bands, vertical alignment and cell margins are resolved for each cell by
 * falling back from the cell to spanning nodes to the table properties. Every edit that touches
 * the document wraps its work in beginUpdate(true) and afterwards passes back the value that call
 * returned.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.document.chart.RtfTableRow;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

/**
 * A table node whose children are TableRow2 rows and whose grid columns are the entries of
 * dayMinutes.
 */
public class Schedule extends Paragraph2
{
	/** Suspends the document's updates (or restores them) and returns the previous setting. */
	public boolean beginUpdate(boolean suspend) {
		// Returns false when the table has no document, so the value given back to restore the
		// setting is false as well.
		DocumentEditor2 document = getDocument();
		return document != null && document.suspendUpdates(suspend);
	}

	/**
	 * Scale applied to the stored day minutes when a caller asks for zoomed widths; rescale
	 * derives it and recalculateDurations writes it into the entries and sets it back to 1.
	 */
	public double zoom = 0.0;
	/**
	 * One CounterRecord per grid column, whose index field holds that column's unzoomed width.
	 */
	public NodeList dayMinutes = null;
	/**
	 * Target table width; multiplied by 1440 and rounded, it is the total that rescale compares
	 * the summed column widths with.
	 */
	public double durationFraction = 0.0;
	/**
	 * When true, the next setDurationFraction divides the width evenly over the columns and clears
	 * the flag.
	 */
	public boolean deferred = false;
	/**
	 * Root table properties, owned by this table: setRoot keeps a copy and releases the one it
	 * replaces, and dispose releases it.
	 */
	public TableWriter rootItem = null;
	/** A style the view keeps with the table (the wordprocessor's ParagraphStyle, see Row.computeBorderProps); null until it sets one. */
	public BaseValue properties = null;

	/**
	 * Returns only what setProperties stored; nothing here derives it.
	 */
	public BaseValue getProperties() {
		return properties;
	}

	public void setProperties(BaseValue properties) {
		this.properties = properties;
	}
	  
	/**
	 * Starts unzoomed, with the day list taken from ArchiveCodec.getDefaultState and no root
	 * properties.
	 */
	public Schedule() 
	{
		zoom = 1.0d;
		dayMinutes = ArchiveCodec.getDefaultState();
		durationFraction = 0.0d;
		deferred = false;
		rootItem = null;
	}


	/**
	 * Gives back a fresh, empty Schedule rather than a copy of this one; copyStateTo carries the
	 * state across.
	 */
	@Override
	public LayoutNode2 newInstance() {
		return new Schedule();
	}



	/**
	 * Unlike newInstance, this returns an EmptyRecord3 and not a Schedule.
	 */
	@Override
	public LayoutNode2 createCopy() {
		return new EmptyRecord3();
	}

	/**
	 * Each row covers the positions from its offset up to, but not including, offset plus row
	 * span. With rows at offset 0 span 3 and offset 3 span 2, position 4 gives row 1; a position
	 * outside every row gives -1.
	 */
	public int findRowIndex(int position) 
	{
		int count = getChildCount();
		 
		for (int i = 0; i < count; i++)
		{
			TableRow2 row = (TableRow2) getChild(i);
			int index = row.getOffset();
			int last = index + row.getRowSpan();
         
			if (index <= position && last > position) {
				return i;
			}
		}
		
		return -1;
	}
   
	/**
	 * Passes false, so only the column's override cells are reset (see setRowHeight).
	 */
	public void relayoutDay(int paramStart, int paramEnd) {
		setRowHeight(paramStart, paramEnd, false);
	}

	/**
	 * Paragraph properties come from the root properties' style entry first, and from the
	 * superclass only when that yields nothing and the table has a parent.
	 */
	@Override
	public Paragraph3 getParagraph() {
		Paragraph3 retval = null;
		
		if (rootItem != null) {
			StyleEntry2 style = rootItem.getStyleEntry();
			
			if (style != null) {
				retval = style.getParaProps();
			}
		}
		if (retval == null && parent != null) {
			retval = super.getParagraph();
		}
		return retval;
	}
	  
	/**
	 * Character properties come from the root style entry; the superclass is asked only when none
	 * is found and create is true.
	 */
	@Override
	public CharacterProps getHostLink(boolean create) {
		CharacterProps link = null;
		if (rootItem != null){
			StyleEntry2 style = rootItem.getStyleEntry();
			if (style != null) {
				link = style.getCharProps();
			}
		}
		if (link == null && create ) {
			link = super.getHostLink(create);
		}
		return link;
	}

	public double getDayFraction(int paramInt)
	{
		return getDayFractionOf(paramInt, true);
	}

	/**
	 * Reads the unzoomed width, applies the zoom when asked, narrows the result to a short and
	 * divides it by 1440. For example 720 at zoom 1.0 gives 0.5.
	 */
	public double getDayFractionOf(int paramInt, boolean paramBoolean)
	{
		int i = getDayMinutes(paramInt, false);
		int j = paramBoolean ? (int)(i * this.zoom) : i;
		short s = (short)j;
		return s / 1440.0D;
	}

	public int getDayWidth(int paramInt) {
		return getDayMinutes(paramInt, true);
	}

	/** Sets a day's width in zoomed units, as getDayWidth gives it (see setRowHeight). */
	public void setDayWidth(int paramInt1, int paramInt2, boolean paramBoolean) {
		setRowHeight(paramInt1, paramInt2, paramBoolean);
	}

	/**
	 * Columns past the end of the list count as 1440. When the flag is set, the stored width is
	 * multiplied by the zoom and truncated, so 2000 at zoom 0.75 gives 1500.
	 */
	public int getDayMinutes(int paramInt, boolean paramBoolean){
		int i = 1440;
		if (paramInt < ArchiveCodec.countItems((ArrayValue) dayMinutes)) {
			i = ((CounterRecord)ArchiveCodec.itemAt(dayMinutes, paramInt)).index;
		}
		int j = paramBoolean ? (int)(i * this.zoom) : i;
		return j;
	}

	/**
	 * Puts a new record holding the width at the column index through ArchiveCodec.insertAt, then
	 * releases the local reference, because the list is now the one that keeps the record.
	 */
	public void setDayMinutes(int paramInt1, int paramInt2)	{	
		CounterRecord localCounterRecord = new CounterRecord();
		localCounterRecord.index = paramInt2;
		ArchiveCodec.insertAt(dayMinutes, paramInt1, localCounterRecord);
		if (localCounterRecord != null) {
			localCounterRecord.release();
		}
	}


	/**
	 * Only the list's entries are released; the list itself stays in place for reuse.
	 */
	public void clearDayMinutes(){
		ArchiveCodec.releaseChildren(dayMinutes);
	}
	  
	/**
	 * Assumes the table is in a document, because the layout engine and refresh are reached
	 * through it.
	 */
	public void removeDay(int paramInt1) {
		 int j = 0;
		 
		 DocumentEditor2 documentEditor2 = getDocument();
		 
		 // The width entry is taken out first. Then each row drops the cell at that column offset,
		 // and rows without such a cell are left alone.
		 ArchiveCodec.removeAt(dayMinutes, paramInt1, true);
		 int k = ArchiveCodec.countItems((ArrayValue) children);
		 
		 while (j < k)
		 {
			 TableRow2 tableRow2 = (TableRow2)ArchiveCodec.itemAt(children, j);
			 
			 int i = tableRow2.getCellIndexAtOffset(paramInt1);
			 if (i >= 0) {
				 tableRow2.removeCell(i);
			 }
			 j++;
		 }
		 LayoutEngine2 layoutEngine2 = documentEditor2.layoutEngine;
		 layoutEngine2.notifyDayRemoved(this, paramInt1);
		 // Rebuilding and recalculating here lets the remaining columns absorb the removed
		 // column's share of the table width.
		 rescale(true);
		 documentEditor2.refresh();
		 
	}
	
	
	/**
	 * A read with a side effect: when ArchiveCodec.isZero reports the day list, the width is first
	 * set to 8.0. That goes through setDurationFraction, which updates the fraction and rescales.
	 */
	public int getDayCount() {
		if (ArchiveCodec.isZero((ArrayValue) dayMinutes)) {
			setDurationFraction(8.0D);
		}
		return ArchiveCodec.countItems((ArrayValue) dayMinutes);
	}

	
	/** The number of grid columns (see getDayCount). */
	public int getCategoryCount() {
		return getDayCount();
	}

	/** Sets grid column index to a width in inches (1440 twips each; see setDayMinutesWithUndo). */
	public void setCategoryValue(int index, double inches) {
		setDayMinutesWithUndo(index, inches);
	}

	/** Remembers the w:tbl this table was read from (see bindSource). */
	public void setSource(Table source) {
		bindSource(source);
	}

	/** Sets the table's width in inches; the columns are scaled to fill it (see setDurationFraction). */
	public void setWidth(float inches) {
		setDurationFraction(inches);
	}

	/**
	 * Wrapped in beginUpdate, so the resize, the even split and the rescale run with document
	 * updates suspended. The previous setting comes back at the end.
	 */
	public void setDurationFraction(double durationFraction) 
	{
		boolean beginUpdate = beginUpdate(true);

		this.durationFraction = durationFraction;
		updateFraction();
		// A deferred table has no widths of its own yet, so the new width is divided evenly. The
		// flag is cleared before getDayCount is called.
		if (deferred) {
			deferred = false;
			int i = getDayCount();
			short s = 0;
			if (i != 0) {
				double d = this.durationFraction * 1440.0D;
				// The total is rounded half away from zero, narrowed to a short and then divided
				// by the column count. A width of 6.0 over 3 columns gives 8640 / 3 = 2880 for
				// each column.
				s = (short) ((short) (int) (d < 0.0D ? d - 0.5D : d + 0.5D) / i);
			}
			for (int b1 = 0; b1 < i; ) {
				setRowHeight(b1, s, true);
				b1++;
			} 
			recalculateDurations();
		} 
		rescale(false);
		beginUpdate(beginUpdate);
	}

	  
	/**
	 * Records a SetRowHeightCommand before anything changes, so the command can capture the old
	 * width. Clears deferred so that a later setDurationFraction will not overwrite the column
	 * with an even split.
	 */
	public void setDayMinutesWithUndo(int paramInt, double paramDouble) 
	{
		boolean bool = beginUpdate(true);
		this.deferred = false;
	      
		DocumentEditor2 documentEditor2 = getDocument();
		if (documentEditor2.isTracking()) {
			SetRowHeightCommand setRowHeightCommand = new SetRowHeightCommand(documentEditor2, this, paramInt);
			documentEditor2.recordCommand((CursorState2)setRowHeightCommand.build());
		} 
		                            
		// The value is scaled by 1440 and rounded half away from zero, so 2.0 becomes 2880 and
		// -0.5 becomes -720, before it is stored as a zoomed width.
		double d = paramDouble * 1440.0D;
		setRowHeight(paramInt, (short) (int) (d < 0.0D ? d - 0.5D : d + 0.5D), true);
		recalculateDurations();
		beginUpdate(bool);
	}


	/**
	 * The width arrives zoomed and is stored unzoomed, so at zoom 0.5 a width of 720 is stored as
	 * 1440. The layout engine is told the stored value.
	 */
	public void setRowHeight(int paramInt1, int paramInt2, boolean paramBoolean){
		int i = (int)(paramInt2 / this.zoom);
		DocumentEditor2 documentEditor2 = getDocument();
		setDayMinutes(paramInt1, i);
		LayoutEngine2 layoutEngine2 = documentEditor2.layoutEngine;
		layoutEngine2.notifyDayResized(this, paramInt1, i);
		int j = getRowCount();
	    
		// When the flag is set, every cell in the column is reset to a plain override with its
		// current width. Otherwise only cells that already carry an override are reset.
		for (int k = 0; k < j; ) 
		{
		   CellRecord3 localCellRecord3 = findCell(k, paramInt1);
		   if (localCellRecord3 != null && (paramBoolean || localCellRecord3.isOverride())) 
		   {
			   localCellRecord3.setState(true, false, localCellRecord3.getWidth(false), 0.0D);
		   }
		   k++;
		}
		documentEditor2.refresh();
	}

	  
	/**
	 * Row spans are followed upward (see findCellAbove), so a cell covered by a span resolves to
	 * the cell that starts it.
	 */
	public CellRecord3 findCell(int paramInt1, int paramInt2) {
		return findCellAbove(paramInt1, paramInt2, true);
	}
	   
	/**
	 * The widest row's getTotalWidth; 0 when the table has no rows.
	 */
	public int getMaxSpan()	{
		int n;
		int i = ArchiveCodec.countItems((ArrayValue) children);
		int m = 0; 
		for (int j = 0; j < i; j++) 
		{
			TableRow2 tableRow2 = (TableRow2)ArchiveCodec.itemAt(children, j);
			n = tableRow2.getTotalWidth();
			m = MathUtil.max(n, m);
		} 
		return m;
	}
	
	public int getRowCount() {
		return ArchiveCodec.countItems((ArrayValue) children);
	}
	
	/**
	 * Creates the row with empty cells and refreshes before asking the layout engine for cell
	 * data, then attaches that data. Relayout starts at the row's offset and runs for its span.
	 */
	public TableRow2 ensureRow(int paramInt1, int paramInt2) 
	{
		DocumentEditor2 documentEditor2 = getDocument();
		TableRow2 tableRow2 = createRowWithCells(paramInt1, paramInt2);
		documentEditor2.refresh();
		BaseValue cellData = documentEditor2.layoutEngine.attachRowCells(this, paramInt1, paramInt2);
		attachRow(tableRow2, cellData);
		relayout(tableRow2.getOffset(), tableRow2.getRowSpan(), false, false);
		return tableRow2;
	}

	/**
	 * The CreateRowCommand is recorded before the insert, and the update setting is restored
	 * whatever insertRow returns.
	 */
	public TableRow2 insertRowWithUndo(int paramInt) {
		TableRow2 tableRow2 = null;
		boolean bool = beginUpdate(true);
		DocumentEditor2 documentEditor2 = getDocument();
		if (documentEditor2.isTracking()) {
			CreateRowCommand createRowCommand = new CreateRowCommand(documentEditor2, this, paramInt);
			documentEditor2.recordCommand((CursorState2)createRowCommand.autorelease());
		}
		tableRow2 = insertRow(paramInt);
		beginUpdate(bool);
		return tableRow2;
	}
	
	/**
	 * Uses the row before the index as a template, or row 0 when the index is 0, so the table must
	 * already have at least one row. The new row gets the template's cell count and cell formats.
	 */
	public TableRow2 insertRow(int paramInt) {
		TableRow2 tableRow2 = (TableRow2)getChildAt((paramInt == 0) ? 0 : (paramInt - 1));
		TableRow2 tableRow21 = ensureRow(paramInt, tableRow2.size());
		copyRowFormat(tableRow21, tableRow2);
		return tableRow21;
	}
   
	public void removeRow(int paramInt)	{
		DocumentEditor2 documentEditor2 = getDocument();
		TableRow2 tableRow2 = (TableRow2)getChildAt(paramInt);
		// Offset and span are read before the row is removed, because afterwards they cannot be
		// read from it; relayout then closes the gap with a negative span.
		int i = tableRow2.getOffset();
		int j = tableRow2.getRowSpan();
		removeChildAt(paramInt);
		LayoutEngine2 layoutEngine2 = documentEditor2.layoutEngine;
		layoutEngine2.notifyRowRemoved(this, paramInt);
		documentEditor2.refresh();
		relayout(i, -j, true, false);
	}
	
	/**
	 * Resets zoom to 1, decides whether the day list must be rebuilt, and then derives a zoom so
	 * the columns add up to the table width. Width values here are in the same units as
	 * durationFraction times 1440.
	 */
	public void rescale(boolean paramBoolean) {
		this.zoom = 1.0D;
		int i = 1;
		
		int k = getRowCount();
		int m = getMaxSpan();
		// Existing entries are kept only when all are set and not all equal 2310
		boolean bool2 = ArchiveCodec.countItems((ArrayValue) dayMinutes) >= m;
		if (bool2) {
			int j = ArchiveCodec.countItems((ArrayValue) dayMinutes);
			for (int b = 0; bool2 && b < j; ) {
				CounterRecord localCounterRecord = (CounterRecord)ArchiveCodec.itemAt(dayMinutes, b);
				if (localCounterRecord.index != 0) {
					i = (localCounterRecord.index == 2310) ? i : 0;
				} else {
					bool2 = false;
				} 
				b++;
			} 
			if (bool2 && i != 0) {
				bool2 = false;
			}
		} 
		// Rebuilding pads the list with empty records up to the widest row. An even share is used
		// only when no cell carries an override: width 6.0 over 4 columns gives round(8640) / 4 =
		// 2160.
		if (!bool2) {
			while (ArchiveCodec.countItems((ArrayValue) dayMinutes) < m) {
				ArchiveCodec.appendItem(dayMinutes, new CounterRecord(), false);
			} 
			int width = 0;
			if (isZeroDuration()) {
				double d = this.durationFraction * 1440.0D;
				width = (int) ((double) (int) (d < 0.0D ? d - 0.5D : d + 0.5D) / m);
			} 
			for (int n = 0; n < m; n++) {
				// The search runs while width is 0. It takes the first single-column override cell
				// in the column, using its fraction of the table width when it is locked and its
				// own twip width otherwise.
				for (int i1 = 0; width == 0 && i1 < k; i1++) 
				{
					CellRecord3 cellRecord = findCell(i1, n);
					if (cellRecord != null && cellRecord.getColumnSpan() == 1 && cellRecord.isOverride()) 
					{
						if (cellRecord.isLocked()) {
							double d = cellRecord.getFraction() * this.durationFraction * 1440.0D;
							width = (int) (d < 0.0D ? d - 0.5D : d + 0.5D);
						} else {
							width = cellRecord.getWidthTwips();
						} 
					}
				} 
				// A column with no usable source falls back to 1440.
				if (width == 0) {
					width = 1440;
				}
				relayoutDay(n, width);
				int i2 = ArchiveCodec.countItems((ArrayValue) children);
				// After each column is set, every cell of every row gets that width.
				for (int b1 = 0; b1 < i2; b1++) {
					TableRow2 tableRow2 = (TableRow2)ArchiveCodec.itemAt(children, b1);
					NodeList nodeList = tableRow2.getCells();
					int i3 = ArchiveCodec.countItems((ArrayValue) nodeList);
  
					for (int b2 = 0; b2 < i3; ) {
						CellRecord3 cellRecord = (CellRecord3)ArchiveCodec.itemAt(nodeList, b2);
						cellRecord.setWidth(width);
						b2++;
					} 
				} 
			} 
		} 
		// A table counts as complete when every found cell is an unlocked override.
		boolean bool = allCellsComplete();
		int sum = 0;
		for (int b5 = 0; b5 < m; b5++) {
			sum = getDayWidth(b5) + sum;
		}
		double d4 = this.durationFraction * 1440.0D;
		int i1 = (int) (d4 < 0.0D ? d4 - 0.5D : d4 + 0.5D);
   
		// A complete table is only shrunk, never stretched. An incomplete one is scaled whenever
		// its sum misses the target. For a target of 8640 with four columns of 2880 (sum 11520),
		// the zoom becomes 8640 / 11520 = 0.75.
		if (sum != 0 && (!bool && sum != i1 || bool && sum > i1)) {
			this.zoom = (double) i1 / sum * this.zoom;
		}
		if (paramBoolean) {
			recalculateDurations();
		}

	}

	/**
	 * Moves the current zoom into the stored widths so that zoom can return to 1.0, then brings
	 * the cells in line with the new widths.
	 */
	public void recalculateDurations() {
		DocumentEditor2 documentEditor2 = getDocument();
		int i = getDayCount();
		double d1 = this.zoom;
		this.zoom = 1.0D;
   
		for (int b1 = 0; b1 < i; ) 
		{
			// Each width is multiplied by the old zoom and truncated, so 2880 at 0.75 becomes
			// 2160. The layout engine is told the new value.
			int i1 = (int)(getDayMinutes(b1, false) * d1);
			setDayMinutes(b1, i1);
			LayoutEngine2 layoutEngine2 = documentEditor2.layoutEngine;
			layoutEngine2.notifyDayResized(this, b1, i1);
			b1++;
		} 
   
		int b = ArchiveCodec.countItems((ArrayValue) children);
		for (int b2 = 0; b2 < b; b2++) {
   
			TableRow2 tableRow2 = (TableRow2)ArchiveCodec.itemAt(children, b2);
			NodeList nodeList = tableRow2.getCells();
			int count = ArchiveCodec.countItems((ArrayValue) nodeList);
      
			for (int b3 = 0; b3 < count; b3++) 
			{
				CellRecord3 cellRecord = (CellRecord3)ArchiveCodec.itemAt(nodeList, b3);
				int width = cellRecord.getWidth(false);
				// Cells without an override take the width again through setWidth. Override cells
				// are updated only when they are locked or their twip width differs.
				if (!cellRecord.isOverride()) {
					cellRecord.setWidth(width);
				} else if (cellRecord.isLocked() || cellRecord.getWidthTwips() != width) {
					cellRecord.updateWidth(width);
				} 
			} 
		} 
	}

	/** The style parts (ElementCursor2) that apply to the cell at row, column, appended to cells. */
	public void collectCells(int row, int column, NodeList cells) {
		applyCellBorders(row, column, cells);
	}

	/**
	 * Appends the style's frame parts that apply to the cell. The first flag notes that a top or
	 * bottom edge was added, and the second that a side edge was added. Nothing is appended when
	 * no frame properties are found.
	 */
	public void applyCellBorders(int paramInt1, int paramInt2, NodeList vectorValue) {
		ElementCursor2 justifyCursor2 = null;
		int i = 0;
		int j = 0;
		FrameProps styleBanding = getFrameProps();
		if (styleBanding != null) {
			TableStyleOptions tableStyleOptions = rootItem.getStyleOptions();
			int k = getRowCount() - 1;
			int m = getDayCount() - 1;
			// In the first row, a corner part is added for the first or last column when those
			// options are on, followed by the top edge. The last row does the same with the bottom
			// parts.
			if (paramInt1 == 0 && tableStyleOptions.isFirstRow()) {
				ElementCursor2 justifyCursor3 = null;
				if (paramInt2 == 0 && tableStyleOptions.isFirstColumn()) {
					justifyCursor3 = styleBanding.getTopLeft();
				} else if (paramInt2 == m && tableStyleOptions.isLastColumn()) {
					justifyCursor3 = styleBanding.getTopRight();
				} 
				if (justifyCursor3 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor3, true);
				}
				justifyCursor2 = styleBanding.getTopEdge();
				if (justifyCursor2 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor2, true);
					i = 1;
				} 
			} else if (paramInt1 == k && tableStyleOptions.isLastRow()) {
				ElementCursor2 justifyCursor3 = null;
				if (paramInt2 == 0 && tableStyleOptions.isFirstColumn()) {
					justifyCursor3 = styleBanding.getBottomLeft();
				} else if (paramInt2 == m && tableStyleOptions.isLastColumn()) {
					justifyCursor3 = styleBanding.getBottomRight();
				}
				if (justifyCursor3 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor3, true);
				}
				justifyCursor2 = styleBanding.getBottomEdge();
				if (justifyCursor2 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor2, true);
					i = 1;
				} 
			} 
			// The side edge does not depend on the row: the left edge for column 0 with the
			// first-column option, and the right edge for the last column with the last-column
			// option.
			justifyCursor2 = null;
			if (paramInt2 == 0 && tableStyleOptions.isFirstColumn()) {
				justifyCursor2 = styleBanding.getLeftEdge();
			} else if (paramInt2 == m && tableStyleOptions.isLastColumn()) {
				justifyCursor2 = styleBanding.getRightEdge();
			} 
			if (justifyCursor2 != null) {
				ArchiveCodec.appendItem(vectorValue, justifyCursor2, true);
				j = 1;
			} 
			int n = getLastSpan();
			// Only for a cell that got no side edge, and only when the banded-rows option is off.
			// The band is chosen from the cell's index in its row.
			if (n > 0 && j == 0 && !tableStyleOptions.isBandedRows()) {
				TableRow2 tableRow2 = (TableRow2)getChildAt(paramInt1);
				int i1 = tableRow2.getCellIndexAtOffset(paramInt2);
				i1 -= (tableStyleOptions.isFirstColumn() && styleBanding.getLeftEdge() != null) ? 1 : 0;
				// The index is shifted by one when a first-column edge exists, then taken modulo
				// twice the span. With span 2, indexes 0 and 1 take the even band and 2 and 3 the
				// odd band.
				i1 %= n * 2;
				justifyCursor2 = (i1 < n) ? styleBanding.getEvenRowBand() : styleBanding.getOddRowBand();
				if (justifyCursor2 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor2, true);
				}
			} 
			n = getFirstSpan();
			// The same scheme runs on the row index for cells that got no top or bottom edge, when
			// the banded-columns option is off. It is shifted when a first-row edge exists.
			if (n > 0 && i == 0 && !tableStyleOptions.isBandedColumns()) {
				int i1 = paramInt1 - ((tableStyleOptions.isFirstRow() && styleBanding.getTopEdge() != null) ? 1 : 0);
				i1 %= n * 2;
				justifyCursor2 = (i1 < n) ? styleBanding.getEvenColumnBand() : styleBanding.getOddColumnBand();
				if (justifyCursor2 != null) {
					ArchiveCodec.appendItem(vectorValue, justifyCursor2, true);
				}
			} 
		} 
	}

	/**
	 * Gives the getOutlineLevelValue of the last properties whose value is 0 or more, or 1 when
	 * there is none. applyCellBorders uses it as a band width.
	 */
	public int getLastSpan(){
		int i = -1;
		int j = 1;
		int k = 0;
		TableWriter tableProps = null;
		TablePropsIterator tablePropsIterator = new TablePropsIterator(rootItem);
		while ((tableProps = tablePropsIterator.next()) != null) {
			k = tableProps.getOutlineLevelValue();
			if (k > i) {
				j = k;
			}
		}
		if (tablePropsIterator != null) {
			tablePropsIterator.release();
		}
		return j;
	}

	/**
	 * Works like getLastSpan, but reads getListLevelValue.
	 */
	public int getFirstSpan() {
		int i = -1;
		int j = 1;
		int k = 0;
		TableWriter tableProps = null;
		TablePropsIterator tablePropsIterator = new TablePropsIterator(rootItem);
		while ((tableProps = tablePropsIterator.next()) != null) {
			k = tableProps.getListLevelValue();
			if (k > i) {
				j = k;
			}
		}
		if (tablePropsIterator != null) {
			tablePropsIterator.release();
		}
		return j;
	}

	/**
	 * The first non-null first node among the root properties, or null.
	 */
	public TwoSlotNode getFirstNode() {
		TwoSlotNode twoSlotNode = null;
		TableWriter tableProps = null;
		TablePropsIterator tablePropsIterator = new TablePropsIterator(rootItem);
		while ((tableProps = tablePropsIterator.next()) != null) {
			twoSlotNode = tableProps.getFirstNode();
			if (twoSlotNode != null) {
				break;
			}
		}
		if (tablePropsIterator != null) {
			tablePropsIterator.release();
		}
		return twoSlotNode;
	}

	// True when the first table properties carrying a cell spacing give it a width
	public boolean hasAttribute() {
		// Stops at the first properties that have a cell spacing, so later ones are not looked at.
		boolean flag = false;
		TableWriter tableProps = null;
		TablePropsIterator tablePropsIterator = new TablePropsIterator(rootItem);
		while ((tableProps = tablePropsIterator.next()) != null) {
			BorderSpec spacing = tableProps.getCellSpacing();
			if (spacing == null) {
				continue;
			}
			if (spacing.getWidth() != LayoutEnums.WidthMode._dtp_width_none) {
				flag = true;
			}
			break;
		}
		if (tablePropsIterator != null) {
			tablePropsIterator.release();
		}
		return flag;
	}

	/**
	 * Widths are applied from the document builder only when a layout state exists and
	 * ArchiveCodec.isZero reports the day list.
	 */
	public void updateFraction() {
		DocumentEditor2 documentEditor2 = getDocument();
		if (documentEditor2.layoutState != null && ArchiveCodec.isZero((ArrayValue) dayMinutes)) {
			DocumentBuilder.applyColumnWidths(this, durationFraction);
		} 
	}

	public double getDurationFraction() {
		return durationFraction;
	}

	public TableWriter getRoot() {
		return rootItem;
	}

	/**
	 * Passing the current root is a no-op. Any other value releases the old root and keeps a copy,
	 * so the caller keeps ownership of its argument.
	 */
	public void setRoot(TableWriter tableProps) {
		if (tableProps != rootItem) {
			if (rootItem != null) {
				rootItem.release();
				rootItem = null;
			}
			rootItem = (TableWriter) (tableProps != null ? tableProps.copy() : null);
		}
	}

	/**
	 * Takes ownership of cellData and releases it in every case. The data is applied only when
	 * there is no layout state and the content holder has content.
	 */
	public void attachRow(TableRow2 tableRow2, BaseValue cellData) {
		DocumentEditor2 documentEditor2 = getDocument();
		// Shading goes on the row. Cell layouts are copied for as many cells as both the data and
		// the row have.
		if (documentEditor2.layoutState == null && ((ContentHolder)documentEditor2.contentHolder).content != null) {
			CellLink cellLink = (CellLink)cellData;
			tableRow2.setShading(cellLink);
			int i = cellLink.getCellCount();
			int k = tableRow2.size();
			for (int b = 0; b < MathUtil.min(i, k); b++) {
				CellRecord3 cellRecord = tableRow2.getCellAt(b);
				CellLayout cellLayout1 = cellLink.getCellLayout(b);
				CellLayout cellLayout2 = (cellLayout1 != null) ? (CellLayout)cellLayout1.copy() : null;
				tableRow2.setCellLayout(cellRecord, cellLayout2);
			} 
		} 
		if (cellData != null) {
			cellData.release();
		}
	}

	/**
	 * The target must have at least as many cells as the source. Each target cell gets the
	 * source's format (when there is one), its span and its width state.
	 */
	public void copyRowFormat(TableRow2 target, TableRow2 source) {
		int count = source.size();
		for (int i = 0; i < count; i++) {
			CellRecord3 sourceCell = source.getCellAt(i);
			CellBorders format = sourceCell.getFormatCopy();
			int span = sourceCell.getColumnSpan();
			boolean override = sourceCell.isOverride();
			boolean locked = sourceCell.isLocked();
			int minutes = sourceCell.getWidthTwips();
			double fraction = sourceCell.getFraction();
			CellRecord3 targetCell = target.getCellAt(i);
			if (format != null) {
				targetCell.setFormat(format, true);
			}
			targetCell.setSpan(span);
			targetCell.setState(override, locked, minutes, fraction);
		}
	}

	@Override
	public void applyLayout(NodeList context, TextRange data) {
		DocumentEditor2 documentEditor2 = getDocument();
		int count = getChildCount();
		// The cell count comes from row 0, so the table must have a row. Each cell's own format is
		// applied again after the layout data.
		int cellCount = ((TableRow2) getChildAt(0)).size();
		BaseValue layoutData = documentEditor2.layoutEngine.buildLayoutData(this, context, cellCount, count);
		documentEditor2.layoutEngine.applyLayoutData(this, layoutData, null);
		for (int i = 0; i < count; i++) {
			TableRow2 tableRow2 = (TableRow2) getChildAt(i);
			int size = tableRow2.size();
			for (int j = 0; j < size; j++) {
				CellRecord3 cellRecord = tableRow2.getCellAt(j);
				cellRecord.applyFormat(cellRecord.getFormatCopy());
			}
		}
		super.applyLayout(context, data);
	}

	/** Appends a row at the end of the table. */
	public void addChild(LayoutNode2 child) {
		insertChild(child, getChildCount());
	}

	/**
	 * A table just inserted (see DocumentEditor2.insertTableAt) has no column widths yet: the next
	 * width it is given is split evenly over its columns (see setDeferred, setDurationFraction).
	 */
	public void setModified(boolean value) {
		setDeferred(value);
	}

	/**
	 * Read and cleared by setDurationFraction; also cleared by setDayMinutesWithUndo.
	 */
	public void setDeferred(boolean paramBoolean) {
		this.deferred = paramBoolean;
	}

	/**
	 * When tracking, the DeleteColumnAction is prepared before removeDay, so it can capture the
	 * column before it goes.
	 */
	public void deleteDayWithUndo(int dayIndex) 
	{
		 boolean bool = beginUpdate(true);
		 DocumentEditor2 documentEditor2 = getDocument();
		 	
		 if (documentEditor2.isTracking()) 
		 {
			 	DeleteColumnAction deleteColumnAction = new DeleteColumnAction(documentEditor2, this, dayIndex);
			 	deleteColumnAction.prepare();
			 	documentEditor2.recordCommand((CursorState2) deleteColumnAction.autorelease());
		 }
		 removeDay(dayIndex);
		 beginUpdate(bool);
	}
	   
	public void removeRowWithUndo(int index) {
		boolean bool = beginUpdate(true);
		// An index past the last row does nothing, but the update setting is still restored.
		if (index < getChildCount()) {
			DocumentEditor2 documentEditor2 = getDocument();
			if (documentEditor2.isTracking()) {
				DeleteRowAction removeRowCommand = new DeleteRowAction(documentEditor2, this, index);
				removeRowCommand.prepare();
				documentEditor2.recordCommand((CursorState2) removeRowCommand.autorelease());
			}
			removeRow(index);
		}
		beginUpdate(bool);
	}

	/**
	 * The row is autoreleased into the child list, which then owns it; the returned reference is
	 * not retained for the caller.
	 */
	public TableRow2 createRow(int index) {
		TableRow2 tableRow2 = new TableRow2();
		insertChild((LayoutNode2) tableRow2.autorelease(), index);
		return tableRow2;
	}
	
	/**
	 * Inserts the row at the index and gives it the number of cells asked for.
	 */
	public TableRow2 createRowWithCells(int paramInt1, int paramInt2) {
		TableRow2 tableRow2 = createRow(paramInt1);
		for (int b = 0; b < paramInt2; b++) {
			tableRow2.addCell(Integer.MAX_VALUE);
		}
		return tableRow2;
	}

	public TableRow2 getRowAt(int index) {
		return (TableRow2) ArchiveCodec.elementAt((ArrayValue) children, index);
	}
	
	/**
	 * Fields are set to null after release, so a second dispose skips them.
	 */
	@Override
	public void dispose(){
		ArchiveCodec.releaseChildren(dayMinutes);
		if (dayMinutes != null) {
			dayMinutes.release();
			dayMinutes = null;
		}
		if (rootItem != null) {
			rootItem.release();
			rootItem = null;
		}
	}
	
	/**
	 * The frame properties of the first root-properties style that has them, or null.
	 */
	public FrameProps getFrameProps() {
	      FrameProps frameProps = null;
	      TableWriter tableProps = null;
	      TablePropsIterator tablePropsIterator = new TablePropsIterator(rootItem);
	
	      while ((tableProps = tablePropsIterator.next()) != null) {
	         StyleEntry2 styleEntry2 = tableProps.getStyle();
	         if (styleEntry2 != null) {
	            frameProps = styleEntry2.getFrameProps();
	            if (frameProps != null) {
	               break;
	            }
	         }
	      }
	      if (tablePropsIterator != null) {
	         tablePropsIterator.release();
	      }
	      return frameProps;
	   }

	/**
	 * Stops at the first cell that has no override or is locked. A table with no rows or columns
	 * counts as complete.
	 */
	public boolean allCellsComplete() {
		boolean flag = true;
		int rows = getRowCount();
		int span = getMaxSpan();
		for (int i = 0; flag && i < span; i++) {
			for (int j = 0; flag && j < rows; j++) {
				CellRecord3 cellRecord = findCell(j, i);
				if (cellRecord != null && (!cellRecord.isOverride() || cellRecord.isLocked())) {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	// True when no cell has an override
	public boolean isZeroDuration()
	{
		// Stops at the first override. A table with no rows or columns gives true, which is what
		// lets rescale use the even split.
		boolean flag = true;
		int rows = getRowCount();
		int span = getMaxSpan();
		for (int i = 0; flag && i < span; i++) {
			for (int j = 0; flag && j < rows; j++) {
				CellRecord3 cellRecord = findCell(j, i);
				if (cellRecord != null && cellRecord.isOverride()) {
					flag = false;
				}
			}
		}
		return flag;
	}
	

	/**
	 * Without cell spacing, the shared edge is resolved by keeping the larger of this border and
	 * the right border at row - 1 in the same column. With spacing, each side keeps its own
	 * border.
	 */
	public Border getLeftBorder(int row, int column) {
		Border border = getLeftBorderRaw(row, column);
		if (!hasAttribute() && row > 0) {
			border = Border.larger(border, getRightBorderRaw(row - 1, column));
		}
		return border;
	}
    
	/**
	 * Compared with the bottom border at column - 1 in the same row when there is no cell spacing.
	 */
	public Border getTopBorder(int row, int column) {
		Border border = getTopBorderRaw(row, column);
		if (!hasAttribute() && column > 0) {
			border = Border.larger(border, getBottomBorderRaw(row, column - 1));
		}
		return border;
	}
    
	public Border getRightBorder(int row , int column) {
		Border border = getRightBorderRaw(row, column);
		if (!hasAttribute() && row < getRowCount() - 1) {
			border = Border.larger(border, getLeftBorderRaw(row + 1, column));
		}
		return border;
	}
    
	public Border getBottomBorder(int row , int column) {
		Border border = getBottomBorderRaw(row, column);
		if (!hasAttribute() && column < getDayCount() - 1) {
			border = Border.larger(border, getTopBorderRaw(row, column + 1));
		}
		return border;
	}
	
	/**
	 * Day widths are appended to the target's list as new records with the same values, and the
	 * root is duplicated and attached to the target node.
	 */
	@Override
	public void copyStateTo(LayoutNode2 layoutNode2, FlagSet flagSet) {
		super.copyStateTo(layoutNode2, flagSet);
		Schedule schedule = (Schedule)layoutNode2;
		schedule.deferred = this.deferred;
		schedule.zoom = this.zoom;
		int i = ArchiveCodec.countItems((ArrayValue) dayMinutes);
		for (int b = 0; b < i; b++) {
			CounterRecord counterRecord = (CounterRecord)ArchiveCodec.itemAt(dayMinutes, b);
			CounterRecord counterRecord2 = new CounterRecord();
			counterRecord2.index = counterRecord.index;
			ArchiveCodec.appendItem(schedule.dayMinutes, counterRecord2, false);
		}
		schedule.durationFraction = this.durationFraction;
		schedule.rootItem = (rootItem == null) ? null : (TableWriter) rootItem.duplicate();
		if (schedule.rootItem != null) {
			((FlaggedExpression) schedule.rootItem).attachTo(layoutNode2);
		}
	}

	/**
	 * Falls back in three steps: the cell's own left border, then the first border from the
	 * spanning nodes, then the table's first node. Spanned cells not on row 0 use the span border
	 * unless there is cell spacing.
	 */
	public Border getLeftBorderRaw(int row, int col) {
		Border border = null;
		CellRecord3 cellRecord3 = findCellAbove(row, col, false);
		if (cellRecord3 != null) {
			border = cellRecord3.getLeftBorder();
		}
		boolean bool = hasAttribute();
		if (border == null) {
			CellIterator cellIterator = new CellIterator(this, row, col);
			FourSlotNode fourSlotNode;
			while ((fourSlotNode = cellIterator.nextSpanNode()) != null) {
				if (cellIterator.isColumnSpan() && (row > 0 || bool)) {
					border = fourSlotNode.getSpanLeft();
				} else {
					border = fourSlotNode.getLeftBorder();
				}
				if (border != null) {
					break;
				}
			}
			if (cellIterator != null) {
				cellIterator.release();
			}
		}
		if (border == null) {
			TwoSlotNode twoSlotNode = getFirstNode();
			if (twoSlotNode != null) {
				if (row > 0 || bool) {
					border = twoSlotNode.getSpanLeft();
				} else {
					border = twoSlotNode.getLeftBorder();
				}
			}
		}
		return border;
	}
	
	/**
	 * With the flag off, only the given row is read. With it on, the search moves up while the
	 * found cell is flagged and row 0 has not been reached. For example, if rows 3 and 2 are
	 * flagged and row 1 is not, a start at row 3 returns row 1's cell.
	 */
	public CellRecord3 findCellAbove(int row, int col, boolean bool) {
		CellRecord3 cellRecord = null;
		do {
			TableRow2 row2 = (TableRow2)ArchiveCodec.itemAt(children, row);
			if (row2 != null) {
				cellRecord = row2.getCellAtOffset(col);
			}
			if (cellRecord == null || row == 0 || !bool) {
				break;
			}
			if (!cellRecord.isFlagged()) {
				break;
			}
		} while (--row >= 0);
		return cellRecord;
	}

	/**
	 * Same fallback as the left border. The outer right border is used only on the last row when
	 * there is no cell spacing; elsewhere the span border is used.
	 */
	public Border getRightBorderRaw(int row, int col ) {
		Border border = null;
		CellRecord3 cellRecord3 = findCellAbove(row, col, false);
		if (cellRecord3 != null) {
			border = cellRecord3.getRightBorder();
		}
		boolean bool = hasAttribute();
		int i = getRowCount() - 1;
		if (border == null) {
			CellIterator cellIterator = new CellIterator(this, row, col);
			FourSlotNode fourSlotNode;
			while ((fourSlotNode = cellIterator.nextSpanNode()) != null) {
				if (cellIterator.isColumnSpan() && (row < i || bool)) {
					border = fourSlotNode.getSpanLeft();
				} else {
					border = fourSlotNode.getRightBorder();
				}
				if (border != null) {
					break;
				}
			}
			if (cellIterator != null) {
				cellIterator.release();
			}
		}
		if (border == null) {
			TwoSlotNode twoSlotNode = getFirstNode();
			if (twoSlotNode != null) {
				if (row >= i && !bool) {
					border = twoSlotNode.getRightBorder();
				} else {
					border = twoSlotNode.getSpanLeft();
				}
			}
		}
		return border;
	}

	/**
	 * The top border falls back the same way, with row-spanning nodes and column 0 taking the
	 * place of column spans and row 0.
	 */
	public Border getTopBorderRaw(int row, int col) {
		Border border = null;
		CellRecord3 cellRecord3 = findCellAbove(row, col, false);
		if (cellRecord3 != null) {
			border = cellRecord3.getTopBorder();
		}
		boolean bool = hasAttribute();
		if (border == null) {
			CellIterator cellIterator = new CellIterator(this, row, col);
			FourSlotNode fourSlotNode;
			while ((fourSlotNode = cellIterator.nextSpanNode()) != null) {
				if (cellIterator.isRowSpan() && (col > 0 || bool)) {
					border = fourSlotNode.getSpanTop();
				} else {
					border = fourSlotNode.getTopBorder();
				}
				if (border != null) {
					break;
				}
			}
			if (cellIterator != null) {
				cellIterator.release();
			}
		}
		if (border == null) {
			TwoSlotNode twoSlotNode = getFirstNode();
			if (twoSlotNode != null) {
				if (col > 0 || bool) {
					border = twoSlotNode.getSpanTop();
				} else {
					border = twoSlotNode.getTopBorder();
				}
			}
		}
		return border;
	}
	
	/**
	 * The outer bottom border is used only in the last column when there is no cell spacing;
	 * elsewhere the span border is used.
	 */
	public Border getBottomBorderRaw(int row, int col) {
		Border border = null;
		CellRecord3 cellRecord3 = findCellAbove(row, col, false);
		if (cellRecord3 != null) {
			border = cellRecord3.getBottomBorder();
		}
		boolean bool = hasAttribute();
		int i = getDayCount() - 1;
		if (border == null) {
			CellIterator cellIterator = new CellIterator(this, row, col);
			FourSlotNode fourSlotNode;
			while ((fourSlotNode = cellIterator.nextSpanNode()) != null) {
				if (cellIterator.isRowSpan() && (col < i || bool)) {
					border = fourSlotNode.getSpanTop();
				} else {
					border = fourSlotNode.getBottomBorder();
				}
				if (border != null) {
					break;
				}
			}
			if (cellIterator != null) {
				cellIterator.release();
			}
		}
		if (border == null) {
			TwoSlotNode twoSlotNode = getFirstNode();
			if (twoSlotNode != null) {
				if (col >= i && !bool) {
					border = twoSlotNode.getBottomBorder();
				} else {
					border = twoSlotNode.getSpanTop();
				}
			}
		}
		return border;
	}
	
	
	/**
	 * The first alignment that is not unset wins; top is used when none is found.
	 */
	public LayoutEnums.VerticalAlign getVerticalAlignAt(int row, int col) {
		LayoutEnums.VerticalAlign alignVert = LayoutEnums.VerticalAlign._dvat_top;
		ElementBundle elementBundle = null;
		ElementIterator elementIterator = new ElementIterator(this, row, col);
		while ((elementBundle = elementIterator.nextElement()) != null) {
			alignVert = elementBundle.getVerticalAlign();
			if (alignVert != LayoutEnums.VerticalAlign._dvat_unset) {
				break;
			}
		}
		if (elementIterator != null) {
			elementIterator.release();
		}
		if (alignVert == LayoutEnums.VerticalAlign._dvat_unset) {
			 alignVert = LayoutEnums.VerticalAlign._dvat_top;
		 }
		return alignVert;
	}


	/**
	 * A copy of the cell's own format, or else the first entry from a CellRowIterator at that
	 * cell.
	 */
	public CellBorders getCellBorders(int row, int col) {
  	  CellBorders cellBorders = null;
  	  CellRecord3 cellRecord3 = findCell(row, col);
  	  if (cellRecord3 != null) {
  		  cellBorders = cellRecord3.getFormatCopy();
  	  }
  	   if (cellBorders == null) {
  		  CellRowIterator cellRowIterator = new CellRowIterator(this, row, col);
  		  cellBorders = cellRowIterator.next();
  		  if (cellRowIterator != null) {
  			  cellRowIterator.release();
  		  }
  	  }
	  	return (cellBorders);
	   
	}
	
	
	/**
	 * Each side is taken from the first region whose spec for that side uses inches, and the loop
	 * ends once all four are found. Each side's value is read through getTop().
	 */
	public PageMargins getPageMargins(int row, int col) {
		boolean i = false;
		boolean j = false;
		boolean k = false;
		boolean m = false;
		PageMargins pageMargins = new PageMargins();
		RegionIterator regionIterator = new RegionIterator(this, row, col);
		ElementGroup regionGroup;
		while ((!k || !i || !j || !m) && (regionGroup = regionIterator.nextRegion()) != null) {
			BorderSpec borderSpec1 = regionGroup.getHeader();
			if (!k && borderSpec1 != null && borderSpec1.getWidth() == LayoutEnums.WidthMode._dtp_width_inches) {
				k = true;
				pageMargins.setTop(borderSpec1.getTop());
			}
			BorderSpec borderSpec2 = regionGroup.getRight();
			if (!i && borderSpec2 != null && borderSpec2.getWidth() == LayoutEnums.WidthMode._dtp_width_inches) {
				i = true;
				pageMargins.setRight(borderSpec2.getTop());
			}
			BorderSpec borderSpec3 = regionGroup.getBottom();
			if (!j && borderSpec3 != null && borderSpec3.getWidth() == LayoutEnums.WidthMode._dtp_width_inches) {
				j = true;
				pageMargins.setBottom(borderSpec3.getTop());
			}
			BorderSpec borderSpec4 = regionGroup.getLeft();
			if (!m && borderSpec4 != null && borderSpec4.getWidth() == LayoutEnums.WidthMode._dtp_width_inches) {
				m = true;
				pageMargins.setLeft(borderSpec4.getTop());
			}
		}
		if (regionIterator != null) {
			regionIterator.release();
		}
		// Left and right get a fixed default when no region sets them; top and bottom keep
		// whatever PageMargins starts with.
		if (!i) {
			pageMargins.setRight(0.0798611111111111D);
		}
		if (!m) {
			pageMargins.setLeft(0.0798611111111111D);
		}
		return pageMargins.build();
	}

	/**
	 * All three cell getters resolve spans upward through findCell.
	 */
	public CellRecord3 getCell(int row, int column) {
		return findCell(row, column);
	}

	public CellRecord3 cellAt(int row, int column) {
		return findCell(row, column);
	}

	public CellRecord3 getCellRecord(int row, int column) {
		return findCell(row, column);
	}

	public TableRow2 getRow(int index) {
		return getRowAt(index);
	}

	public TableRow2 rowAt(int index) {
		return getRowAt(index);
	}

	public int rowCount() {
		return getRowCount();
	}

	/** The columns are the table's day list. */
	public int getColumnCount() {
		return getDayCount();
	}

	public int columnCount() {
		return getDayCount();
	}

	/** A cursor at the table's start (its first cell), where the caret goes after an insert. */
	public TextCursor getCursorAnchor() {
		return createCursor();
	}

	/** Gives the table the style options (its root properties keep them, see TableWriter.getStyleOptions). */
	public void applyStyle(TableStyleOptions options) {
		// The root properties are created on first use, so a style can be set before any
		// properties are read.
		if (rootItem == null) {
			rootItem = new TableWriter(this);
		}
		rootItem.setStyleOptions(options);
	}

	/** The document the table belongs to (a DocumentEditor2 once the table is in one), else null. */
	public CellFormat3 getFormat() {
		return getDocument();
	}

	/** An RTF table row's table-wide settings: its left edge (RTF trleft, twips) becomes the table indent. */
	public void applyRowStyle(RtfTableRow row) {
		if (rootItem == null) {
			rootItem = new TableWriter(this);
		}
		// The indent is in inches mode, with its value held in the spec's top slot, as
		// getPageMargins also reads margin values.
		BorderSpec indent = new BorderSpec();
		indent.setWidth(LayoutEnums.WidthMode._dtp_width_inches);
		indent.setTop(GraphicsUtils.twipsToInches(row.leftOffset));
		rootItem.setIndent(indent);
	}

	/** The table's properties (w:tblPr); a copy is kept (see setRoot). */
	public void setTableProperties(TableWriter tableProps) {
		setRoot(tableProps);
	}

	/** Appends grid column index with a width in twips (w:gridCol/@w:w), as setDayMinutes stores it. */
	public void setColumnWidth(int index, int twips) {
		setDayMinutes(index, twips);
	}

	/** Drops the grid column widths (see clearDayMinutes). */
	public void resetColumns() {
		clearDayMinutes();
	}

	/** Where the table starts in the document text; the binary reader looks its rows up from there. */
	public int getTableIndex() {
		return getStart();
	}

	/** The table's nesting level: 1 for a table in the body, 2 for one inside a cell (see getDepthCount). */
	public int getSectionIndex() {
		return getDepthCount();
	}
}
