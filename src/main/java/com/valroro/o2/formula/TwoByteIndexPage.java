/*
 * CellPage variant with 2-byte cell headers and CharValueAtom cells, 6 bytes per cell in
 * setCountFromSize.
 */
package com.valroro.o2.formula;

class TwoByteIndexPage extends CellPage
{
   public TwoByteIndexPage()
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
        return new CharValueAtom();
    }

    @Override
    public void release()
    {
	}
}
