/*
 * CellPage variant with 8-byte cell headers and CharacterRecord cells, 12 bytes per cell in
 * setCountFromSize.
 */
package com.valroro.o2.formula;

class EightByteCellPage extends CellPage
{
   public EightByteCellPage()
    {
	}

    @Override
    public int getCellHeaderSize()
    {
        return( 8 );
    }

    @Override
    public Cell createCell()
    {
        return new CharacterRecord();
    }

    @Override
    public void release()
    {
	}
}
