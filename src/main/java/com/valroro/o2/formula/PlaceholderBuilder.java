package com.valroro.o2.formula;

/**
 * The placeholders of a binary presentation's notes pages (SlideHelper.createLayout and
 * createNotes): once SlideRecordHolder.writeTo has given the model's page its notes container
 * (textBox), the container's shapes, its placeholders among them, are read into the page as
 * ShapeUtils3.loadShapes reads a slide's. A page without a container gets none.
 */
class PlaceholderBuilder {

	/** The notes master's shapes into the notes layout. */
	public static void addMasterPlaceholders(PlaceholderShape layout) {
		ShapeUtils3.loadShapes(layout.sheet, layout, layout.textBox);
	}

	/**
	 * A slide's notes shapes into its notes page; layout is the notes layout the page is linked to
	 * (its parent), which holds the master's placeholders.
	 */
	public static void addNotesPlaceholders(ShapeFactoryBase notes, PlaceholderShape layout) {
		ShapeUtils3.loadShapes(notes.sheet, notes, notes.textBox);
	}
}
