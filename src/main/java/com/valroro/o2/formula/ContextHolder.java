package com.valroro.o2.formula;

/**
 * Associates a paragraph container with its owning editor. release leaves the owner alone.
 */
class ContextHolder extends ParagraphContainer {

	public DocumentEditor owner = null;

	/**
	 * Creates a holder for the given document.
	 */
	public ContextHolder(DocumentEditor document) {
		super();
		this.owner=document;
	}

  @Override
  public void release() {
		// nothing
  }
}
