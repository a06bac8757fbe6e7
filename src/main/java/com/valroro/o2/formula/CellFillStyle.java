/*
 * Fill properties object built by create, which constructs it and runs parse with the StyleHolder.
 * Its six reference fields start null and no code in this class assigns them, so they stay null
 * unless other code sets them; release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class CellFillStyle extends CellFillProperties
{
    public DefaultRecord fillRef;
    public DefaultRecord lineRef;
    public DefaultRecord effectRef;
    public DefaultRecord fontRef;
    public DefaultRecord styleRef;
    public EmptySoftEdge sceneRef;

    public CellFillStyle(Element element)
    {
        super(element);
        this.fillRef = null;
        this.lineRef = null;
        this.effectRef = null;
        this.fontRef = null;
        this.styleRef = null;
        this.sceneRef = null;
    }

    public static CellFillStyle create(Element element, StyleHolder styles)
    {
        CellFillStyle instance = new CellFillStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
