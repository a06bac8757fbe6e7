/*
 * Keeps a page of cells in two parallel structures: Cell objects in the cellStore list and an int
 * table cellOffsets, where entries i and i + 1 bound cell i. read turns a byte length into a
 * count, reads the offset table, then reads each cell through the subclass's createCell. validate
 * sends offsets and cells to a BufferWriter. insertCell and removeCell keep the table and the
 * store in step, shifting later offsets by the inserted or removed length. Subclasses set the
 * per-cell header size and the Cell type.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CellPage
	extends BaseValue
{
    /**
     * Updated by read, appendCell and removeCell; getCellCount counts the store's items instead.
     */
    public int cellCount = 0;
    /**
     * Holds cellCount + 1 entries after read; stays null until read or the first insertCell.
     */
    public int[] cellOffsets = null;
	public NodeList cellStore = null;

    public CellPage()
	{
		cellCount = 0;
		cellOffsets = null;
		cellStore = ArchiveCodec.getDefaultState();
	}

    /**
     * Counts items in cellStore rather than returning the cellCount field; insertCell, validate
     * and getRequiredSize rely on this count.
     */
    public int getCellCount()
    {
        return ArchiveCodec.itemCount((ArrayValue)this.cellStore);
    }

    /// Removes the cell at ndx and returns the remaining cell count.
    public int getCellLength( int ndx )
    {
        int len;

		len = this.cellOffsets[ndx];  /// Just to make the dereferencing look cleaner

		// The length is the gap to the next offset: for offsets {0, 10, 25, 40} and ndx 1 it is 25
		// - 10 = 15, which removeCell then subtracts from the later offsets.
		len = this.cellOffsets[ndx + 1] - len;
		len = this.removeCell(ndx, len);

		return len;
   }

    /**
     * Removes the store item, decrements cellCount and rebuilds the table at cellCount + 1
     * entries. Entries before ndx are copied, and from ndx on each entry takes the next old entry
     * minus len. Example: {0, 10, 25, 40} with ndx 1 and len 15 becomes {0, 10, 25}.
     */
    public int removeCell( int ndx, int len )
    {
        int tableLen;
        int tableLen2;

	    ArchiveCodec.removeItem(this.cellStore, ndx, true);

        --this.cellCount;

		tableLen = this.cellCount + 1;
		tableLen2 = this.cellCount + 1;
		int[] offsets = new int[tableLen];

		for (int i = 0; i < ndx; ++i)
            offsets[i] =this.cellOffsets[i];

        while( ndx < tableLen2 )
        {
            offsets[ndx] =( this.cellOffsets[1 + ndx] - len);
            ndx++;
        }

        this.cellOffsets = null;
		this.cellOffsets = offsets;

        return this.cellCount;
    }

    /**
     * Returns the slot where the cell went. The offset table and the store are updated at the same
     * index, keeping offset i paired with item i.
     */
    public int insertCell(int colInc, final Cell column, int nOldLength,
						boolean pSt_TableName, int nHoldPos)
    {
        int i;
        int result;
		boolean foundLocation;
        int sum;

        i = 0x00;

		foundLocation = false;

		result = 0;

		/// Initialize the cell offsets
		if (this.cellOffsets == null)
		{
			// With no table yet, the single entry nOldLength is the first bound; e.g. nOldLength
			// 100, colInc 40, nHoldPos 20 gives slot 0 and table {40, 120}.
			this.cellOffsets = new int[1];
			this.cellOffsets[0] =( nOldLength);
		}
		sum = this.getCellCount();

		/// Find the location to insert this cell
		for (; i < (sum + 1); i++)
		{
			// A tie with an existing offset only stops the scan when pSt_TableName is true;
			// otherwise the cell goes after equal offsets.
			if (colInc < this.cellOffsets[i] || (pSt_TableName && (colInc == this.cellOffsets[i])))
			{
				foundLocation = true;
				break;
			}
		}

		/// Without a matching offset the cell goes after the last one.
		if (foundLocation)
			result = i;
		else
			result = sum;

		this.insertOffset(colInc, result, nHoldPos);
        this.appendCell(column, result);
		return result;
	}

    /**
     * With distance false, finds the first i where offsets[i] <= offset < offsets[i + 1]; with
     * distance true, the first i whose start equals offset. For {0, 10, 25} and offset 12 these
     * give 1 and -1. An empty page gives -1.
     */
    public int findCellIndex( int offset, boolean distance )
    {
        int i;
        int cellLength;
        int tmp;
        int next;

        i = 0x00;
        cellLength = this.getCellCount();

        if( cellLength <= 0 )
            return -1;

        for( ; i < cellLength; ++i )
		{
            tmp = this.cellOffsets[i];
            next = this.cellOffsets[1 + i];

            if( !(distance || tmp > offset || next <= offset ) ||
                distance && tmp == offset )
                return( i );
        }

        return( -1 );
    }

    /**
     * Inserts at position ndx, not at the end, and leaves cellOffsets untouched, so offsets must
     * be set separately as insertCell does.
     */
    public int appendCell( final Cell pCell, int ndx )
    {
        /// insert the cell into the cell store
        ArchiveCodec.insertItem(this.cellStore, pCell, ndx, false);
        ++this.cellCount;
        return( this.cellCount );
    }

    /**
     * The subclass's createCell picks the concrete type; a cell whose read fails is freed and null
     * is returned, which makes read stop.
     */
    public Cell readCell(final ByteArrayReader bar)
    {
        Cell ret;

		ret = this.createCell();

        if(!( ret.read(bar)) && ret != null )
        {
			ret.free();
            ret = null;
        }

        return( ret );
    }

	/**
	 * Builds cellCount + 2 entries from cellCount before it is bumped, which is why insertCell
	 * calls this before appendCell. Each entry after nInsertPos is the old entry one slot earlier
	 * plus nShiftLength.
	 */
	public void insertOffset( int nOffset, int nInsertPos, int nShiftLength )
    {
        int i;
        int tmp;

		tmp = this.cellCount + 1;

		tmp = tmp + 1;
		int[] offsets = new int[tmp];

		for (i = 0; i < nInsertPos; ++i)
            offsets[i] =( this.cellOffsets[i]);

        offsets[nInsertPos] = nOffset;

		for (i = nInsertPos + 1; i < tmp; ++i)
            offsets[i] =( this.cellOffsets[i - 1] + nShiftLength);

        this.cellOffsets = null;
		this.cellOffsets = offsets;
    }

    public boolean read(final ByteArrayReader bar, int NameSpcBuf)
    {
        Cell cell;
		boolean success;
        int headerSize;

        success = false;
        headerSize = this.getCellHeaderSize();
        // NameSpcBuf is a byte length that setCountFromSize turns into a cell count.
        this.setCountFromSize(NameSpcBuf);
        if( this.cellCount < 0 )
            return( success );

		this.cellOffsets = new int[this.cellCount + 1];
		for( int i = 0; i < (this.cellCount + 1); ++i )  /// Populate the offset table
			this.cellOffsets[i] =( ArchiveCodec.getHeaderCount(bar));

        // With a header size of 0, as in the base page, only the offset table is read.
        if( headerSize > 0 )  /// Populate the cells
            for( int i = 0; i < this.cellCount; ++i )
			{
				cell = this.readCell(bar);
				if( cell == null )
					return( success );
                ArchiveCodec.appendItem(this.cellStore, cell, false);
            }
        success = true;

        return( success );
	}

	public boolean validate(final BufferWriter buffer)
    {
        int cellCount;

		cellCount = this.getCellCount();
		boolean success = true;
		if(cellCount > 0 )
        {
			// Combined with &&, so once a check fails the later offsets and cells are not passed
			// to the buffer; an empty page returns true without using the buffer.
			for(int i = 0; i < (cellCount + 1); ++i)
				success = success && ArchiveCodec.charValueAt(buffer, this.cellOffsets[i]);

			int count = ArchiveCodec.countItems2((ArrayValue)cellStore);
			for (int i = 0; i < count; i++)
			{
				Cell cell = (Cell)ArchiveCodec.itemAt2(cellStore, i);
                success = cell != null ? success && this.validateCell(cell, buffer) : success;
			}
		}

		return success;
	}

    public boolean validateCell( final Cell cell, final BufferWriter buffer)
    {
        return( cell.validate(buffer) );
    }

    public int getCellHeaderSize()
    {
        return( 0 );
    }

    /**
     * Inverse of getRequiredSize: 4 bytes for the extra offset, then 4 for each offset plus one
     * header per cell. A 2-byte page with len 40 gets (40 - 4) / 6 = 6 cells.
     */
    public void setCountFromSize( int len )
    {
        len -= 4;
        this.cellCount = len / ( this.getCellHeaderSize() + 4 );
    }

    /**
     * Compares offset with the start entry at each store position, relying on offset i belonging
     * to item i; null when none matches.
     */
    public Cell getCellByOffset( int offset )
    {
        int count = ArchiveCodec.countItems2((ArrayValue)cellStore);
		for (int i = 0; i < count; i++)
		{
			Cell ret = (Cell)ArchiveCodec.itemAt2(cellStore, i);

			if (this.cellOffsets[i] == offset)
				return ret;
		}

		return( null );
    }

    /**
     * index may equal the count, giving the end bound of the last cell; a larger index gives -1,
     * and a missing table gives 0.
     */
    public int getOffset( int index )
    {
        int ret;

        ret = -1;

		if( index <= this.getCellCount() )
        {
			if( this.cellOffsets != null )
				ret = this.cellOffsets[index];
			else
				ret = 0;
		}

        return( ret );
    }

    public Cell createCell()
    {
        return( (Cell)null);
    }

    public int getRequiredSize()
    {
        int cellCount;

        cellCount = 0x00;

		cellCount = this.getCellCount();

		// For 6 cells on a 2-byte page: 4 * 7 + 2 * 6 = 40 bytes, matching setCountFromSize.
		return 0 + 4 * (cellCount + 1) + this.getCellHeaderSize() * cellCount;
	}

    public BaseValue clear()
    {
        // cellOffsets is left as it is; only the store's children are released and the count
        // zeroed.
        ArchiveCodec.releaseChildren(cellStore);
        this.cellCount = 0x00;
        return this;
    }

    @Override
    public void release()
    {
        this.cellOffsets = null;
		ArchiveCodec.releaseChildren(this.cellStore);

		// The store is freed and nulled only once, so a second release skips the free.
		if (this.cellStore != null)
		{
			this.cellStore.free();
			this.cellStore = null;
		}
    }

}
