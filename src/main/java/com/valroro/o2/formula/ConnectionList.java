/*
 * Collects the dgm:cxn children of a list element, in document order, into a NodeList of fully
 * parsed Connection objects; other children are ignored.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

class ConnectionList extends StructureWrapper
{
    public NodeList   connections;

    public ConnectionList( Element elem )
    {
        super( elem );
        // The list starts from ArchiveCodec.getDefaultState(), and parse appends each Connection
        // to it.
        this.connections = ArchiveCodec.getDefaultState();
    }

    public static ConnectionList parse( Element element, StyleHolder dataHolder )
    {
        ConnectionList result = new ConnectionList( element );
        NodeList nodeList = element.getChildren();
        int n = ArchiveCodec.countItems( nodeList );
        for( int i = 0; i < n; i++ ) {
            Element node = (Element) ArchiveCodec.itemAt( nodeList, i );
            if( node.equalsName( "dgm:cxn" )) {
                Connection object = Connection.parse( node, dataHolder );
                ArchiveCodec.appendItem( result.connections, object, false );
            }
        }
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // The contained Connection objects are released first, then the list itself, which is then
        // set to null.
        ArchiveCodec.releaseChildren( connections );
        if( connections != null ) {
            connections.release();
            connections = null;
        }
    }
}
