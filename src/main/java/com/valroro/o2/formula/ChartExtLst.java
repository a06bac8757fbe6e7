package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * A chart extension list (c:extLst). The c:ext children are kept unparsed in the child list, for
 * querying only.
 */
class ChartExtLst extends SeriesParser
{
    public ChartExtLst( Element element )
    {
        super( element );
    }

    public static ChartExtLst parse( Element element, StyleHolder owner )
    {
        ChartExtLst result = new ChartExtLst( element );
        result.parse( owner );
        return result;
    }

    public static ChartExtLst fromXml( Element element, StyleHolder owner )
    {
        return parse( element, owner );
    }
}
