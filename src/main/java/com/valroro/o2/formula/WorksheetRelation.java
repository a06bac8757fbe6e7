/*
 * Builds the worksheet relationship target through createTarget from a numbered sheet path pattern
 * and the worksheet relationship type.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class WorksheetRelation extends ColorScheme2
{
    public WorksheetRelation()
    {
    }

    public MutableString getSheetRelation()
    {
        return createTarget(new MutableString("worksheets/sheet%d.xml"),
                new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet"));
    }

    @Override
    public void release()
    {
    }
}
