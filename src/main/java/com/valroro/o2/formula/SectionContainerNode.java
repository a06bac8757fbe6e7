package com.valroro.o2.formula;

class SectionContainerNode extends NodeAdapter
{
  /** <summary>The paragraph container backing the handler for all child
              paragraph nodes.</summary>*/
  public BookmarkAwareElement childContainer;
  
  public SectionContainerNode(ParagraphContainer container) {
    super(container);
    childContainer = new BookmarkAwareElement(this);
  }

  //--- NodeAdapter service methods ----------------------------------------
          
  @Override
  public void release() {
    if (childContainer != null) {
      childContainer.dispose();
      childContainer = null;
    }
  }

  @Override
  public Paragraph resolveChildFrom(StyleEntry owner, com.valroro.o2.formula.ChartNode excludeItem) {
    // Only a lookup without an owner searches the child container. With an owner, or when nothing
    // matches, the default paragraph from ShapeConfig is returned.
    Paragraph matched = null;
    if (owner == null)
      matched = childContainer.findParagraph(null, excludeItem);
    return (matched != null) ? matched : 
      ShapeConfig.defaultParagraph(this, excludeItem);
  }
  
}
