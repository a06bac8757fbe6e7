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
  public Paragraph resolveChildFrom(StyleEntry owner, com.valroro.text.ByteBuf excludeItem) {
    // Only a lookup without an owner searches the child container. With an owner, or when nothing
    // matches, the paragraph after this node in the parent is returned.
    Paragraph matched = null;
    if (owner == null)
      matched = childContainer.resolveChildFrom(null, excludeItem);
    return (matched != null) ? matched : 
      parent.resolveChildFrom(this, excludeItem);
  }
  
}
