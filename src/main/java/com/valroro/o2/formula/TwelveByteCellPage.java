/*
 * CellPage variant with 12-byte cell headers and TwelveByteCell cells, 16 bytes per cell in
 * setCountFromSize.
 */
package com.valroro.o2.formula;

class TwelveByteCellPage extends CellPage
{
    public TwelveByteCellPage()
    {
	}

    @Override
    public int getCellHeaderSize()
    {
        return( 12 );
    }

    @Override
    public Cell createCell()
    {
        return new TwelveByteCell();
    }

    @Override
    public void release()
    {
    }
}
