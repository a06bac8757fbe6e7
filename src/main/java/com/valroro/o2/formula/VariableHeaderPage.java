package com.valroro.o2.formula;

class VariableHeaderPage extends CellPage
{
    public VariableHeaderPage()
    {
	}

    @Override
    public int getCellHeaderSize()
    {
        return( BytePairRecord.getByteSize() );
    }

    @Override
    public Cell createCell()
    {
        return new BytePairRecord();
    }

    @Override
    public void release()
    {
    }

}
