/*
 * Collects what one source element carries: its val attribute, its own value as formula, and lists
 * of its other attributes and child elements. parse walks every attribute through parseAttribute
 * and then any children through parseChildElement; parseAttributes and parseChildren each run one
 * half, and internalParse only forwards to parse. Neither list exists until its first append, so
 * both stay null for an element with nothing to collect.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class SeriesParser extends BaseValue 
{
  public MutableString      label = null;
  public MutableString      valAttr = null;
  public MutableString      formula = null;
  
  public Element   source = null;
  
  public NodeList  attributes = null;
  public NodeList  childElements = null;
  
  public SeriesParser( Element oSource )
  {
    label = null;
    valAttr = null;
    formula = null;
    
    this.source = oSource;
    
    this.attributes = null;
    this.childElements = null;
  }
  
  /**
   * parse never sets formula, so getRefKind needs a separate parseFormula call first.
   */
  public void parse( StyleHolder oManager )
  {
    //  first, get and parse attributes
    ArrayValue oAttributes = source.getAttributes();
    
    int nCount = ArchiveCodec.countItems(oAttributes);
    
    for ( int i=0; i < nCount; ++i )
      parseAttribute( (TextValue) ArchiveCodec.itemAt2(oAttributes, i), oManager );
    
    //  then, if we have children, do that
    NodeList oChildren = source.getChildren();
    
    // A zero child list is skipped, leaving childElements null when the element has no children.
    if ( !ArchiveCodec.isZero(oChildren) )
    {
      nCount = ArchiveCodec.countItems(oChildren);
      
      for ( int i=0; i < nCount; ++i )
        parseChildElement( (Element) ArchiveCodec.itemAt2(oChildren, i), oManager );
    }
  }
  
  public void internalParse( StyleHolder oManager )
  {
    parse( oManager );
  }

  public void parseAttributes( StyleHolder oManager )
  {
    ArrayValue oAttributes = source.getAttributes();
    int nCount = ArchiveCodec.countItems(oAttributes);
    for ( int i=0; i < nCount; ++i )
      parseAttribute( (TextValue) ArchiveCodec.itemAt2(oAttributes, i), oManager );
  }

  public void parseChildren( StyleHolder oManager )
  {
    NodeList oChildren = source.getChildren();
    if ( !ArchiveCodec.isZero(oChildren) )
    {
      int nCount = ArchiveCodec.countItems(oChildren);
      for ( int i=0; i < nCount; ++i )
        parseChildElement( (Element) ArchiveCodec.itemAt2(oChildren, i), oManager );
    }
  }

  public boolean parseAttribute( TextValue oAttribute, StyleHolder oManager )
  {
    boolean bResult = true;
    // Each val attribute replaces valAttr, so with several the last one read wins; every other
    // name goes to the attributes list.
    if ( oAttribute.hasName("val") )
    {
      //  store value
      valAttr = oAttribute.getValue(true);
    }
    else
    {
      //  store the attribute for future querying
      attributes = ( attributes == null ? new NodeList() : attributes );
      // Appends without checking for duplicates, so running parse twice stores each attribute
      // twice.
      ArchiveCodec.appendItem(attributes, oAttribute, false);
    }
    return bResult;
  }
  
  public void parseFormula( StyleHolder oManager )
  {
    // Reads the source element's own value, not an attribute or a child.
    formula = source.getValue(true);
  }
  
  public boolean parseChildElement( Element oChild, StyleHolder oManager )
  {
    boolean bResult = true;
    {
      //  add the element to the children list just for querying purposes
      childElements = ( childElements == null ? new NodeList() : childElements );
      // Children are kept as given without being parsed, and a repeated call appends them again.
      ArchiveCodec.appendItem(childElements, oChild, false);
    }
    return bResult;
  }

  public MutableString getValAttr()
  {
    return valAttr;
  }
  /**
   * Converts the formula text set by parseFormula to an int through AttributeUtil; formula stays
   * null until parseFormula runs.
   */
  public int getRefKind()
  {
    return AttributeUtil.toIntValue(formula);
  }
  
  /**
   * Frees the stored strings and both lists but leaves source untouched.
   */
  @Override
  public void release()
  {
    if ( null != this.valAttr )
    {
      this.valAttr.free();
      this.valAttr = null;
    }

    if ( null != this.formula )
    {
      this.formula.free();
      this.formula = null;
    }
    
    if ( null != this.attributes )
    {
      this.attributes.free();
      this.attributes = null;
    }
    
    if ( null != this.childElements )
    {
      this.childElements.free();
      this.childElements = null;
    }

  }
}
