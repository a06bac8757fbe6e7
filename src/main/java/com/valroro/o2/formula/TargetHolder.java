package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;

/**
 * A worksheet drawing part together with its relationships, as the sheet keeps them after the
 * drawing is read. Both are retained here and released when the last reference goes.
 */
class TargetHolder extends BaseValue
{
    public XmlDeclaration drawing;
    public ColorScheme2 relationships;

    public TargetHolder(XmlDeclaration drawing, ColorScheme2 relationships)
    {
        this.drawing = (drawing != null) ? (XmlDeclaration) drawing.retain() : null;
        this.relationships = (relationships != null) ? (ColorScheme2) relationships.retain() : null;
    }

    @Override
    public void onRelease()
    {
        if (drawing != null)
        {
            drawing.release();
            drawing = null;
        }
        if (relationships != null)
        {
            relationships.release();
            relationships = null;
        }
    }
}
