/*
 * Holds the attributes of one border element, read on demand from an Element. parse fills the
 * fields once and then sets loaded, so any later call does nothing. The text values (val, color,
 * themeColor) are kept as strings that this object owns and frees in release. The flag and number
 * attributes are converted at once and their temporary strings are disposed. getValue maps the
 * stored val text to a pattern index.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class BorderProperties extends BaseValue {

  public boolean loaded;

  public Element entry;
  public MutableString element;
  public MutableString value;
  public MutableString color;
  public boolean hasShadow;
  public boolean hasFrame;
  public int size;
  public int space;
  public MutableString themeColor;
  public byte themeTint;
  public byte themeShade;

  /**
   * The fields start empty or zero; nothing is read from the element until parse is called.
   */
  public BorderProperties(MutableString element,Element entry)
  {
    loaded=false;

    this.element = element;
    this.entry = entry;
    value=null;
    color=null;
    hasShadow=false;
    hasFrame=false;
    size=0;
    space=0;
    themeColor=null;
    themeTint=0;
    themeShade=0;
  }
  
  public void parse()
  {
    if (!loaded)
    {
      MutableString element = getElement();
      // One holder is reused for every attribute. Each detachAsText takes the value out before the
      // next readAttribute fills the holder again.
      CellHolder valueHolder = new CellHolder();
      entry.readAttribute(element, "val",valueHolder);
      value = valueHolder.detachAsText();

      entry.readAttribute(element, "color",valueHolder);
      color = valueHolder.detachAsText();

      entry.readAttribute(element, "shadow",valueHolder);
      MutableString string = valueHolder.detachAsText();
      // Only the boolean result is kept for shadow and frame, so the temporary string is disposed
      // right after the isTruthyValue check.
      hasShadow = AttributeUtil.isTruthyValue(string);
      if (string != null)
        string.dispose();

      entry.readAttribute(element, "frame",valueHolder);
      string = valueHolder.detachAsText();
      hasFrame = AttributeUtil.isTruthyValue(string);
      if (string != null)
        string.dispose();

      entry.readAttribute(element, "sz",valueHolder);
      string = valueHolder.detachAsText();
      size = AttributeUtil.toIntValue(string);
      if (string != null)
        string.dispose();

      entry.readAttribute(element, "space",valueHolder);
      string = valueHolder.detachAsText();
      space = AttributeUtil.toIntValue(string);
      if (string != null)
        string.dispose();

      entry.readAttribute(element, "themeColor",valueHolder);
      themeColor = valueHolder.detachAsText();

      entry.readAttribute(element, "themeShade",valueHolder);
      string = valueHolder.detachAsText();
      // themeShade and themeTint are narrowed to byte, so only the low 8 bits of the parsed int
      // are kept.
      themeShade = (byte)AttributeUtil.toIntValue(string);
      if (string != null)
        string.dispose();

      entry.readAttribute(element, "themeTint",valueHolder);
      string = valueHolder.detachAsText();
      themeTint = (byte)AttributeUtil.toIntValue(string);
      if (string != null)
        string.dispose();

      if (valueHolder != null)
        valueHolder.dispose();

      loaded = true;
    }
  }

	public MutableString getElement() {
		return(element);
	}


  public int getValue()
  {
    return(DrawingXmlUtil.getPatternIndex(value));
  }

  public MutableString getColor()
  {
    return(color);
  }

  public boolean isShadow()
  {
    return(hasShadow);
  }

  public int isFrame()
  {
    return(size);
  }

  public int getSize()
  {
    return(space);
  }

  /**
   * Only the three stored strings are disposed, and each field is set to null, so a second call
   * does nothing. element and entry are not released here.
   */
  @Override
  public void release() {
    if (value!=null) {
      value.dispose();
      value=null;
    }
    if (color!=null) {
      color.dispose();
      color=null;
    }
    if (themeColor!=null) {
      themeColor.dispose();
      themeColor=null;
    }
  }
}
