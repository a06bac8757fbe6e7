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

    /**
     * Puts entry into the cell store at slot. Entries are set in slot order, so each one is
     * appended after the last; the slot's offset is set by the caller.
     */
    public void setEntry(BytePairRecord entry, int slot)
    {
        appendCell(entry, slot);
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
