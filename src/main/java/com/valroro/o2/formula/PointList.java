package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

/**
 * Keeps every dgm:pt child of a dgm:ptLst, in document order; each point is a ModelEntry (its
 * modelId, type and style label, other attributes and children kept for querying).
 */
class PointList extends StructureWrapper
{
    public NodeList   points;

    public PointList( Element elem )
    {
        super( elem );
        this.points = ArchiveCodec.getDefaultState();
    }

    /**
     * Any child other than dgm:pt is skipped.
     */
    public static PointList parse( Element element, StyleHolder dataHolder )
    {
        PointList result = new PointList( element );
        NodeList nodeList = element.getChildren();
        int n = ArchiveCodec.countItems( nodeList );
        for( int i = 0; i < n; i++ ) {
            Element node = (Element) ArchiveCodec.itemAt( nodeList, i );
            if( node.equalsName( "dgm:pt" )) {
                ArchiveCodec.appendItem( result.points, ModelEntry.parse( node, dataHolder ), false );
            }
        }
        return result;
    }

    @Override
    public void releaseMembers()
    {
        ArchiveCodec.releaseChildren( points );
        if( points != null ) {
            points.release();
            points = null;
        }
    }
}
