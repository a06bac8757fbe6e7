package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/**
 * Undoable change of a table row's preferred width and keep-together flag (see
 * TableRow2.setPreferredWidth, which always sets the repeat-header flag): as the first commit's table
 * commands, undo applies the new values and redo puts back the ones the row had.
 */
class SetRowPropertiesAction extends DelegateSwapper
{
    public double width;
    public boolean keepTogether;
    public boolean oldRepeatHeader;
    public double oldWidth;
    public boolean oldKeepTogether;

    @Override
    public boolean redo(UndoCookie undoStream)
    {
        delegate.notifyRowProperties(oldRepeatHeader, oldWidth, oldKeepTogether);
        return true;
    }

    @Override
    public boolean undo(UndoCookie undoStream)
    {
        delegate.notifyRowProperties(true, width, keepTogether);
        return true;
    }

    public SetRowPropertiesAction(DocumentEditor2 owner, TableRow2 row, double width, boolean keepTogether)
    {
        super(owner, row, ByteArrays.wrap(new MutableString("Set Row Properties"), null));
        this.width = width;
        this.keepTogether = keepTogether;
        // Made before the row changes, so the row still holds the values undo restores.
        oldRepeatHeader = row.isRepeatHeader();
        oldWidth = row.getPreferredWidth();
        oldKeepTogether = row.isKeepTogether();
    }
}
