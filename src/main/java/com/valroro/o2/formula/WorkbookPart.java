package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;

/**
 * The workbook.xml part of a new workbook: its document, written by EnumMapper.writeWorkbookXml.
 */
class WorkbookPart extends BaseValue
{
    public XmlDeclaration document = null;

    public WorkbookPart()
    {
    }

    @Override
    public void onRelease()
    {
        if (document != null)
            document.release();
    }
}
