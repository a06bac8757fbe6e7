/*
 * Builds the top-level data model from a parsed XML document. load takes the declaration, parses
 * the element held in its standaloneAttrs field, and returns null when there is no declaration.
 * parse sends five known child names to their own parsers and keeps the declaration as root, so
 * releaseMembers frees the whole tree, declaration included.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;

class DataModel extends StructureWrapper
{
    /**
     * Set from the constructor argument and released by releaseMembers with the other members.
     */
    public XmlDeclaration   root;
    public FillProperties   background;
    public ConnectionList   connectionList;
    public ExtensionList    extensionList;
    public PointList        pointList;
    public EffectContainer  whole;

    public DataModel( XmlDeclaration xmlDecl, Element elem )
    {
        super( elem );
        this.root = xmlDecl;
        this.background = null;
        this.connectionList = null;
        this.extensionList = null;
        this.pointList = null;
        this.whole = null;
    }

    /**
     * Only children are examined; the element's attributes are not read. A repeated child name
     * replaces the earlier field value, and unknown names are skipped.
     */
    public static DataModel parse( XmlDeclaration xmlDecl, Element element, StyleHolder dataHolder )
    {
        DataModel result = new DataModel( xmlDecl, element );
        NodeList nodeList = element.getChildren();
        int n = ArchiveCodec.countItems( nodeList );
        for( int i = 0; i < n; i++ ) {
            Element node = (Element) ArchiveCodec.itemAt( nodeList, i );
            if( node.equalsName( "dgm:bg" ))
                result.background = FillProperties.parse( node, dataHolder );
            else if( node.equalsName( "dgm:cxnLst" ))
                result.connectionList = ConnectionList.parse( node, dataHolder );
            else if( node.equalsName( "dgm:extLst" ))
                result.extensionList = ExtensionList.parse( node, dataHolder );
            else if( node.equalsName( "dgm:ptLst" ))
                result.pointList = PointList.parse( node, dataHolder );
            else if( node.equalsName( "dgm:whole" ))
                result.whole = EffectContainer.parse( node, dataHolder );
        }
        return result;
    }

    public static DataModel load( XmlDeclaration xmlDecl, StyleHolder dataHolder )
    {
        DataModel result;
        // A null declaration yields null rather than an exception, so callers must check the
        // result.
        if( xmlDecl == null )
            result = null;
        else
            result = DataModel.parse( xmlDecl, xmlDecl.standaloneAttrs, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        if( root != null ) {
            root.release();
            root = null;
        }
        if( background != null ) {
            background.release();
            background = null;
        }
        if( connectionList != null ) {
            connectionList.release();
            connectionList = null;
        }
        if( extensionList != null ) {
            extensionList.release();
            extensionList = null;
        }
        if( pointList != null ) {
            pointList.release();
            pointList = null;
        }
        if( whole != null ) {
            whole.release();
            whole = null;
        }
    }
}
