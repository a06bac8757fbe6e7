/*
 * CellPage variant with 2-byte cell headers and TwoByteCell cells, 6 bytes per cell in
 * setCountFromSize.
 */
package com.valroro.o2.formula;

class TwoByteCellPage extends CellPage
{
    public TwoByteCellPage()
    {
	}

    @Override
    public int getCellHeaderSize()
    {
        return( 2 );
    }

    @Override
    public Cell createCell()
    {
        return new TwoByteCell();
    }

    @Override
    public void release()
    {
	}
}
