/*
 * Reads one connection element into a Connection. Each recognised attribute is copied into the
 * string field of the same name, and a dgm:extLst child becomes its ExtensionList. Sibling classes
 * use base-class hooks, but all parsing here is done in the static parse itself, so unknown
 * attributes and other child elements are simply dropped. Fields stay null until parse sees the
 * matching name. releaseMembers frees each non-null field and resets it to null.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class Connection extends StructureWrapper
{
    /**
     * None of these strings is converted or checked; each holds the attribute text as given, or
     * null when the attribute is absent.
     */
    public MutableString   destId;
    public MutableString   destOrd;
    public MutableString   modelId;
    public MutableString   parTransId;
    public MutableString   presId;
    public MutableString   sibTransId;
    public MutableString   srcId;
    public MutableString   srcOrd;
    public MutableString   type;
    public ExtensionList   extensionList;

    /**
     * Every member starts null, which is how releaseMembers and callers tell an absent attribute
     * or child.
     */
    public Connection( Element elem )
    {
        super( elem );
        this.destId = null;
        this.destOrd = null;
        this.modelId = null;
        this.parTransId = null;
        this.presId = null;
        this.sibTransId = null;
        this.srcId = null;
        this.srcOrd = null;
        this.type = null;
        this.extensionList = null;
    }

    /**
     * Walks the attributes by index, then the children by index. If an attribute name appears
     * twice, the later value overwrites the earlier field; a second dgm:extLst child likewise
     * replaces the first. dataHolder is only passed on to ExtensionList.parse.
     */
    public static Connection parse( Element element, StyleHolder dataHolder )
    {
        Connection result = new Connection( element );
        ArrayValue attrs = element.getAttributes();
        int n = ArchiveCodec.countItems( attrs );
        for( int i = 0; i < n; i++ ) {
            // Each attribute item is cast to TextValue, and its name is tested with equalsName
            // against the nine names below in turn.
            TextValue attr = (TextValue) ArchiveCodec.itemAt2( attrs, i );
            if( attr.equalsName( "destId" ))
                result.destId = attr.getValue( true );
            else if( attr.equalsName( "destOrd" ))
                result.destOrd = attr.getValue( true );
            else if( attr.equalsName( "modelId" ))
                result.modelId = attr.getValue( true );
            else if( attr.equalsName( "parTransId" ))
                result.parTransId = attr.getValue( true );
            else if( attr.equalsName( "presId" ))
                result.presId = attr.getValue( true );
            else if( attr.equalsName( "sibTransId" ))
                result.sibTransId = attr.getValue( true );
            else if( attr.equalsName( "srcId" ))
                result.srcId = attr.getValue( true );
            else if( attr.equalsName( "srcOrd" ))
                result.srcOrd = attr.getValue( true );
            else if( attr.equalsName( "type" ))
                result.type = attr.getValue( true );
        }
        NodeList nodes = element.getChildren();
        int m = ArchiveCodec.countItems( nodes );
        for( int i = 0; i < m; i++ ) {
            // Only dgm:extLst children are read; every other child is skipped.
            Element node = (Element) ArchiveCodec.itemAt( nodes, i );
            if( node.equalsName( "dgm:extLst" ))
                result.extensionList = ExtensionList.parse( node, dataHolder );
        }
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Each field is released and nulled under a null check, so absent attributes are skipped
        // and a second call finds nothing left to free.
        if( destId != null ) {
            destId.release();
            destId = null;
        }
        if( destOrd != null ) {
            destOrd.release();
            destOrd = null;
        }
        if( modelId != null ) {
            modelId.release();
            modelId = null;
        }
        if( parTransId != null ) {
            parTransId.release();
            parTransId = null;
        }
        if( presId != null ) {
            presId.release();
            presId = null;
        }
        if( sibTransId != null ) {
            sibTransId.release();
            sibTransId = null;
        }
        if( srcId != null ) {
            srcId.release();
            srcId = null;
        }
        if( srcOrd != null ) {
            srcOrd.release();
            srcOrd = null;
        }
        if( type != null ) {
            type.release();
            type = null;
        }
        if( extensionList != null ) {
            extensionList.release();
            extensionList = null;
        }
    }
}
