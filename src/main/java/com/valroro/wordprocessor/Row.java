/*
 * Lays out one table row as a list of cell line boxes tied to a Schedule model, whose root
 * TableWriter supplies the margins used by getBounds. Cells are added, inserted or split by
 * rebuilding the cells list. splitCell and paintBorders first call computeBorderProps, which
 * compares the fills of the first and last cells to find distinct end cells and alternating fills,
 * and records them on the model's ParagraphStyle. Those recorded fills then decide which fill each
 * new or repainted cell gets.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TableRow2;
import com.valroro.o2.formula.TableWriter;
import com.valroro.utils.FillPatternUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Row extends LayoutElement 
{
	float inset;
	public ArrayList<LineBox> cells = new ArrayList<LineBox>();
	/**
	 * getDefaultBounds reads the entry for the model's cell record at (index, 0), so that entry
	 * must exist before bounds are asked for.
	 */
	HashMap<CellRecord3,FrameHolder> edgeMap = new HashMap<CellRecord3,FrameHolder>();
	final Schedule model;
	final TableWriter props;
	final int index;
	public Row( LayoutLine box , Schedule model , int index ) 
	{
		super(box);
		this.model = model;
		props = model.getRoot();
		flagged = (props != null) ? props.hasMargins() : false;
		start = model.createCursor();
		this.index = index;
	}
	public int getIndex()
	{
		return this.index;
	}
	public LineBox getCell( int i ) 
	{ 
		return cells.get(i); 
	}
	LineBox addCell( TableRow2 model ) 
	{ 
		LineBox eRow = new LineBox();
		eRow.lineStyle = model;
		cells.add(eRow);
		return eRow;
	}
	/**
	 * Rebuilds the list as the cells before i, then the new cell, then the rest, so i must lie in
	 * 0..size or get throws; e.g. [A,B,C] with i = 1 becomes [A,new,B,C].
	 */
	LineBox insertCell( TableRow2 model , int i ) 
	{ 
		ArrayList<LineBox> rows = new ArrayList<LineBox>();
		LineBox eRow = new LineBox();
		eRow.lineStyle = model;
		
		int j = 0;
		for( ; j < i ; j ++ )
		{
			rows.add(cells.get(j));
		}
		rows.add(eRow);
		for( ; j < cells.size() ; j ++ ) rows.add(cells.get(j));
		
		cells = rows;
		
		return eRow;
	}
	void setInset(float inset)
	{
		this.inset = inset;
	}
	/**
	 * For each cell, asks the cell's row model for a cell at column startColumn + 1, inserts it as
	 * a run there, fills it and clears the box. The fill is the last run's cell borders, or a
	 * default fill for a cell with no runs. fontB overrides both when startColumn is below
	 * firstLineIndent; e.g. with firstLineIndent 1, only startColumn 0 gets fontB.
	 */
	void paintBorders( int startColumn )
	{
		ParagraphStyle props = computeBorderProps();
		for( int i = 0, size = cells.size(); i < size; i ++ )
		{
			LineBox eRow = cells.get(i);
			
			CellBorders style;
			
			int tRuns = eRow.getRuns().size();
			
			if( tRuns > 0 )
			{
				style = eRow.getRuns().get(tRuns-1).key.getCellBorders();
			}
			else
			{
				style = FillPatternUtils.createDefaultFill( 0xffffff );
			}
			
			if( props.firstLineIndent > 0 && startColumn < props.firstLineIndent )
			{
				style = props.fontB;
			}
			
			FrameHolder field = eRow.insertRun( eRow.lineStyle.insertCell( startColumn + 1 ) , startColumn + 1 );
			FillPatternUtils.applyFill(field.key, style);
			eRow.clear();
		}
	}
	public int getCellCount()
	{
		return cells.size();
	}
	/**
	 * Adds a new cell right after the one at startColumn, backed by a model row from
	 * insertRowWithUndo and given one run fewer than the split cell. With keepTogether set,
	 * (startColumn - leftIndent) % 2 == 1 picks fontD and anything else picks fontC. For example,
	 * leftIndent 1 with startColumn 4 gives 1 and fontD, and startColumn 3 gives fontC.
	 * startColumn 0 gives -1 under Java's signed remainder, so it also gets fontC.
	 */
	LineBox splitCell( int startColumn )
	{
		ArrayList<LineBox> newList = new ArrayList<LineBox>();
		
		ParagraphStyle props = computeBorderProps();
		
		int index = 0;
		int oldCount = getCells().size();
		int originalRuns;
		
		for( ; index < startColumn ; index ++ )
		{
			newList.add(cells.get(index));
		}
		
		LineBox splitCell = cells.get(index);
		originalRuns = splitCell.getRuns().size();
		
		LineBox eRow = new LineBox();
		eRow.lineStyle = model.insertRowWithUndo( startColumn + 1 );
		
		int border = props.keepTogether ? ( startColumn - props.leftIndent )%2 : 0;
		
		
		for( int i = 0 ; i < (originalRuns-1) ; i ++ )
		{
			eRow.addRun( eRow.lineStyle.getCellAt(i) );
		}
		
		eRow.applyFormat( border == 1 ? props.fontD : props.fontC );
		
		// Only the first firstLineIndent runs get the first-column fill, so the new cell must have
		// at least that many runs.
		if( props.firstLineIndent > 0 )
		{
			for( int I = 0 ; I < props.firstLineIndent ; I ++ )
			{
				FillPatternUtils.applyFill(eRow.getRuns().get(I).key, props.fontB);
			}
		}
		
		eRow.clear();
		
		// The new cell follows the split cell, at startColumn + 1 as in the model.
		newList.add(cells.get(index++));
		newList.add(eRow);
		
		for( ; index < oldCount ; index ++ )
		{
			newList.add(cells.get(index));
		}
		
		cells = newList;
		
		return eRow;
	}
	public Schedule getModel() { return model; }
	
	ArrayList<LineBox> getCells() 
	{
		return cells;
	}
	/**
	 * Follows the last run of the last cell to the last element of its owner, recursing through
	 * enclosing Rows until a PageSpread is reached; any other element gives null.
	 */
	PageSpread findFrame() 
	{
		LineBox cell = GraphicsUtils.peekLast(cells);
		
		final LayoutElement owner = GraphicsUtils.peekLast( GraphicsUtils.peekLast( cell.runs ).owner.getElements() ); 
		return owner instanceof Row ? ((Row)owner).findFrame() : ( owner instanceof PageSpread ? (PageSpread)owner : null );
	}
	void syncInset() 
	{
		PageSpread frame = findFrame();
		if( GraphicsUtils.isNotNull(frame) )
		{
			getEnd().copyFrom( frame.getEnd() );
		}
	}
	/**
	 * Writes onto the model's ParagraphStyle, or onto a new one if the model has none, and returns
	 * it; rows with fewer than four cells get it back unchanged. leftIndent, rightIndent and
	 * firstLineIndent are only ever set to 1 here, so a failed test keeps whatever value the
	 * object already held.
	 */
	public ParagraphStyle computeBorderProps()
	{
		ParagraphStyle props = (ParagraphStyle)model.getProperties();
		if( GraphicsUtils.isNull(props) )
		{
			props = new ParagraphStyle();
		}
		
		ArrayList<LineBox> children = getCells();
		int size = getCells().size();
		if( size >= 4 )
		{
			boolean starts_with_entry;
			boolean ends_with_entry;
			
			LineBox child0 = children.get(0);
			LineBox child1 = children.get(1);
			LineBox child2 = children.get(2);
			LineBox child3 = children.get(3);
			
			LineBox childNm1 = children.get(size-1);
			LineBox childNm2 = children.get(size-2);
			LineBox childNm3 = children.get(size-3);
			
			if ( child0.containsField() && !FillPatternUtils.isSameFill(child0.getLastFormat(), child2.getLastFormat()) ) 
			{starts_with_entry = true;}
			else { starts_with_entry = false;}
			
			// Alternating fills starting at the second cell: e.g. fills A, X, Y, X give true.
			props.keepTogether = !FillPatternUtils.isSameFill( child1.getLastFormat() , child2.getLastFormat() ) && FillPatternUtils.isSameFill( child1.getLastFormat() , child3.getLastFormat() );
			
			if(starts_with_entry)
			{
				props.leftIndent = 1;
				props.fontA = child0.getLastFormat();
				props.fontC = child1.getLastFormat();
				props.fontD = child2.getLastFormat();
			}
			else
			{
				props.fontC = child0.getLastFormat();
				props.fontD = child1.getLastFormat();
			}
			
			
			if ( childNm1.containsField() && !FillPatternUtils.isSameFill(childNm1.getLastFormat(), childNm2.getLastFormat()) && !FillPatternUtils.isSameFill(childNm1.getLastFormat(), childNm3.getLastFormat()) ) ends_with_entry = true;
			else { ends_with_entry = false;}
			if(ends_with_entry)
			{
				props.rightIndent = 1;
				props.fontE = childNm1.getLastFormat();
			}
			
			// Example: six cells with both end cells distinct give 6 - 1 - 1 = 4.
			props.spaceBefore = size - props.rightIndent - props.leftIndent;
			
			
			// The second cell needs at least one run; if its first two runs' borders differ, the
			// first run's borders become fontB.
			FrameHolder horizontal1 = child1.getRuns().get(0);
			
			if( child1.getRuns().size() > 1 )
			{
				FrameHolder horizontal = child1.getRuns().get(1);
				
				
				boolean allCellLinesOk = !FillPatternUtils.isSameFill(horizontal1.key.getCellBorders(), horizontal.key.getCellBorders());
				
				if( allCellLinesOk )
				{
					props.firstLineIndent = 1;
					props.fontB = horizontal1.key.getCellBorders();
				}
			}
		}
		
		return props;
	}	
	/**
	 * Left and top come from the frame stored in edgeMap. Width sums the column fractions
	 * converted by inchesToPointsF, and height sums each cell box's width field.
	 */
	@Override
	public BoundedRect getDefaultBounds()
	{
		CellRecord3 offset = model.findCell( index , 0 ) ;
		FrameHolder cell = edgeMap.get(offset);
		
		BoundedRect stats = cell.bounds;
		float left = stats.left;
		float top = stats.top;
		
		float width = 0;
		float height = 0;
		
		for( int i = 0; i < model.getDayCount(); i ++ )
		{
			width += GraphicsUtils.inchesToPointsF((float)model.getDayFraction(i));
		}
		
		for( int i = 0; i < cells.size() ; i ++ )
		{
			LineBox cel = cells.get(i);
			height += cel.width;
		}
		return BoundedRect.create( left, top , width, height );
	}
	@Override
	public BoundedRect getBounds()
	{
		BoundedRect base = super.getBounds();
		// Grows each side outward by the root's margin times 72, the same inch-to-point factor;
		// e.g. a 0.5 left margin moves left out by 36.
		if( flagged )
		{
			base.left = (float)(base.left - props.getLeftMargin() * 72);
			base.top = (float)(base.top - props.getTopMargin() * 72);
			
			base.right = (float)(base.right + props.getRightMargin() * 72);
			base.bottom = (float)(base.bottom + props.getBottomMargin() * 72); 
		
		}
		return base;
	}

}
