/*
 * Collects the a:ext children of an element into a NodeList in document order, each wrapped
 * unparsed in a SeriesParser.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

class ExtensionList extends StructureWrapper
{
    public NodeList   extensions;

    public ExtensionList( Element elem )
    {
        super( elem );
        this.extensions = ArchiveCodec.getDefaultState();
    }

    public static ExtensionList parse( Element element, StyleHolder dataHolder )
    {
        ExtensionList result = new ExtensionList( element );
        NodeList nodeList = element.getChildren();
        int n = ArchiveCodec.countItems( nodeList );
        for( int i = 0; i < n; i++ ) {
            Element node = (Element) ArchiveCodec.itemAt( nodeList, i );
            if( node.equalsName( "a:ext" )) {
                // Unlike the other list parsers, this child is only wrapped by the SeriesParser
                // constructor, not passed through a static parse.
                SeriesParser object = new SeriesParser( node );
                ArchiveCodec.appendItem( result.extensions, object, false );
            }
        }
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Children are released first, then the list, which is set to null.
        ArchiveCodec.releaseChildren( extensions );
        if( extensions != null ) {
            extensions.release();
            extensions = null;
        }
    }
}
