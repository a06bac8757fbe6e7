package com.valroro.o2.formula;

/**
 * A shape container (0xF004) of a slide drawing: its client anchor (0xF010) is a WrapperRecord
 * holding the shape's rectangle in master units, its client data (0xF011) the ShapeOptions with
 * the placeholder atom, and its client textbox (0xF00D) the TextBody3 with the text records, as
 * SlideTextWriter makes them for the shapes it adds and ShapeConverter2 reads them.
 */
class SlideShapeContainer extends EscherSpContainer {
	/**
	 * The shape's fill style booleans (property 0x1BF: fFilled is bit 4, its use bit 20), as applyTo
	 * reads them from the property table; 0 when the table has none.
	 */
	public int fillFlags = 0;

	public SlideShapeContainer() {
		super();
	}

	@Override
	public PlaceholderNode createUserProps() {
		return new WrapperRecord();
	}

	@Override
	public EmptyNode createChildrenExt() {
		return new ShapeOptions();
	}

	@Override
	public SpacerNode createExtension() {
		return new TextBody3();
	}

	/**
	 * Before the reader makes the shape (ShapeConverter2.convertShape): the fill booleans the reader
	 * is given with the new shape (setFlags) are taken from the property table.
	 */
	public void applyTo(DocumentTextRenderer reader) {
		TextPropertyRecord fill = clientAnchor != null ? clientAnchor.findRun((char) 447) : null;
		fillFlags = fill != null ? fill.length : 0;
	}

	/**
	 * Once the reader holds the shape made from this container: the properties of the property
	 * table and of the secondary and tertiary tables are read onto it, each through the reader's
	 * handle, as visiting the tables hands them (DocumentTextRenderer.readRecord).
	 */
	public void attachTo(DocumentTextRenderer reader) {
		if (clientAnchor != null)
			clientAnchor.visitChildren(reader);
		if (textbox != null)
			textbox.visitChildren(reader);
		if (clientData != null)
			clientData.visitChildren(reader);
	}
}
