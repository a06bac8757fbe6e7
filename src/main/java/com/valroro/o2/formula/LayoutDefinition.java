/*
 * Loads a layout definition document. load wraps the element held in the declaration's
 * standaloneAttrs field, then runs the inherited parse, and the overrides below store three string
 * attributes and eight typed child objects. The namespace declarations for the dgm and a prefixes
 * are accepted without storing anything; other unknown names fall back to the base class. The
 * declaration is kept in root and, like every parsed member, freed by releaseMembers.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;

class LayoutDefinition extends StructureWrapper
{
    /**
     * Kept with the parsed parts; releaseMembers releases it first.
     */
    public XmlDeclaration      root;
    public MutableString       defStyle;
    public MutableString       minVer;
    public MutableString       uniqueId;
    /**
     * colorData and styleData share the DiagramDataRef type but come from different elements,
     * dgm:clrData and dgm:styleData.
     */
    public CategoryList2       categoryList;
    public DiagramDataRef      colorData;
    public LocalizedText       description;
    public ExtensionList       extensionList;
    public LayoutBranch        layoutNode;
    public DiagramDataModelRef sampleData;
    public DiagramDataRef      styleData;
    public LangValue           title;

    public LayoutDefinition( XmlDeclaration xmlDecl, Element elem )
    {
        super( elem );
        this.root = xmlDecl;
        this.defStyle = null;
        this.minVer = null;
        this.uniqueId = null;
        this.categoryList = null;
        this.colorData = null;
        this.description = null;
        this.extensionList = null;
        this.layoutNode = null;
        this.sampleData = null;
        this.styleData = null;
        this.title = null;
    }

    /**
     * Returns null for a null declaration. Otherwise the object is built first, so that the parse
     * step can fill its fields.
     */
    public static LayoutDefinition load( XmlDeclaration xmlDecl, StyleHolder dataHolder )
    {
        LayoutDefinition result;
        if( xmlDecl == null )
            result = null;
        else {
            result = new LayoutDefinition( xmlDecl, xmlDecl.standaloneAttrs );
            result.parse( dataHolder );
        }
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder dataHolder )
    {
        // The empty statements for the xmlns names leave result true, so those attributes count as
        // handled and are not passed to the base class.
        boolean result = true;
        // namespace declarations are accepted and ignored
        if( attribute.equalsName( "xmlns:dgm" ))
            ;
        else if( attribute.equalsName( "xmlns:a" ))
            ;
        else if( attribute.equalsName( "defStyle" ))
            this.defStyle = attribute.getValue( true );
        else if( attribute.equalsName( "minVer" ))
            this.minVer = attribute.getValue( true );
        else if( attribute.equalsName( "uniqueId" ))
            this.uniqueId = attribute.getValue( true );
        else
            result = super.parseAttribute( attribute, dataHolder );
        return result;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder dataHolder )
    {
        // Each matched child is parsed by its own type's static parse with the same dataHolder; a
        // repeated name overwrites the earlier field.
        boolean result = true;
        if( element.equalsName( "dgm:catLst" ))
            this.categoryList = CategoryList2.parse( element, dataHolder );
        else if( element.equalsName( "dgm:clrData" ))
            this.colorData = DiagramDataRef.parse( element, dataHolder );
        else if( element.equalsName( "dgm:desc" ))
            this.description = LocalizedText.parse( element, dataHolder );
        else if( element.equalsName( "dgm:extLst" ))
            this.extensionList = ExtensionList.parse( element, dataHolder );
        else if( element.equalsName( "dgm:layoutNode" ))
            this.layoutNode = LayoutBranch.parse( element, dataHolder );
        else if( element.equalsName( "dgm:sampData" ))
            this.sampleData = DiagramDataModelRef.parse( element, dataHolder );
        else if( element.equalsName( "dgm:styleData" ))
            this.styleData = DiagramDataRef.parse( element, dataHolder );
        else if( element.equalsName( "dgm:title" ))
            this.title = LangValue.parse( element, dataHolder );
        else
            result = super.parseChildElement( element, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // root is released first, then the remaining members in declaration order, each nulled
        // after release.
        if( root != null ) {
            root.release();
            root = null;
        }
        if( defStyle != null ) {
            defStyle.release();
            defStyle = null;
        }
        if( minVer != null ) {
            minVer.release();
            minVer = null;
        }
        if( uniqueId != null ) {
            uniqueId.release();
            uniqueId = null;
        }
        if( categoryList != null ) {
            categoryList.release();
            categoryList = null;
        }
        if( colorData != null ) {
            colorData.release();
            colorData = null;
        }
        if( description != null ) {
            description.release();
            description = null;
        }
        if( extensionList != null ) {
            extensionList.release();
            extensionList = null;
        }
        if( layoutNode != null ) {
            layoutNode.release();
            layoutNode = null;
        }
        if( sampleData != null ) {
            sampleData.release();
            sampleData = null;
        }
        if( styleData != null ) {
            styleData.release();
            styleData = null;
        }
        if( title != null ) {
            title.release();
            title = null;
        }
    }
}
