/*
 * Wraps the paragraph and run property elements found under a document-defaults element.
 * loadDefaults looks up pPrDefault/pPr and rPrDefault/rPr using the element's own prefix, and
 * wraps each element it finds in an object whose parent is that element. A wrapper stays null when
 * its element is missing. Each getter calls initialize(false) on a non-null wrapper before
 * returning it, and release disposes both wrappers and sets them to null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DefaultStyles extends BaseValue
{
  public RunProperties runProps = null;

  public NumberingDoc paragraphProps = null;

  public RunProperties getRunProps() {
    if (this.runProps != null) {
      this.runProps.initialize(false);
    }
    return this.runProps;
  }

  public NumberingDoc getParagraphProps() {
    if (this.paragraphProps != null) {
      this.paragraphProps.initialize(false);
    }
    return this.paragraphProps;
  }
  
  public DefaultStyles(Element docDefaults) {
    this.runProps = null;
    this.paragraphProps = null;

    loadDefaults(docDefaults);
  }

  public void loadDefaults(Element docDefaults) {
    MutableString prefix = docDefaults.getPrefix();
    Element element = docDefaults.getChild(prefix, "pPrDefault", 0);
    
    if (element != null) {
      Element pPr = element.getChild(prefix, "pPr", 0);
      if (pPr != null) {
        
        this.paragraphProps = new NumberingDoc(null);
        this.paragraphProps.parent = pPr;
      } 
    } 
    
    element = docDefaults.getChild(prefix, "rPrDefault", 0);
    
    if (element != null) {
      Element rPr = element.getChild(prefix, "rPr", 0);
      if (rPr != null) {
        
        this.runProps = new RunProperties(null);
        this.runProps.parent = rPr;
      } 
    } 
    // The prefix is disposed only after both child lookups have used it.
    if (prefix != null) {
      prefix.dispose();
    }
  }

  @Override
  public void release() {
    if (this.runProps != null) {
      this.runProps.dispose();
      this.runProps = null;
    } 
    if (this.paragraphProps != null) {
      this.paragraphProps.dispose();
      this.paragraphProps = null;
    } 
  }
}
