/*
 * Holds two strings on top of ShapeFactoryBase: masterShape answers getKey and notesShape answers
 * getTitle, in place of the root lookup the base class uses.
 */
package com.valroro.o2.formula;

public class PlaceholderShape extends ShapeFactoryBase {
	protected com.valroro.text.MutableString masterShape = null;
	protected com.valroro.text.MutableString notesShape = null;

	public PlaceholderShape(SlideMaster2 p) {
		super(p);
		masterShape = null;
		notesShape = null;
	}

	public void setMasterShape(com.valroro.text.MutableString value) {
		// Equal values leave the field untouched; otherwise the old string is released and a copy
		// of the new one stored, so the caller keeps ownership of its argument.
		if (!com.valroro.datetime.ArchiveCodec.isEqualValue(masterShape, value)) {
			if (masterShape != null) {
				masterShape.release();
				masterShape = null;
			}
			masterShape = value != null ? (value.copy()) : null;
		}
	}

	@Override
	public void copyTo(Shape2 target) {
		// Passing through the setters gives the target its own copies of both strings.
		super.copyTo((PlaceholderShape) target);
		((PlaceholderShape) target).setMasterShape(masterShape);
		((PlaceholderShape) target).setNotesShape(notesShape);
	}

	@Override
	public com.valroro.text.MutableString getKey() {
		return masterShape;
	}

	public void setNotesShape(com.valroro.text.MutableString value) {
		if (!com.valroro.datetime.ArchiveCodec.isEqualValue(notesShape, value)) {
			if (notesShape != null) {
				notesShape.release();
				notesShape = null;
			}
			notesShape = value != null ? (value.copy()) : null;
		}
	}

	@Override
	public com.valroro.text.MutableString getTitle() {
		return notesShape;
	}

	@Override
	public void dispose() {
		if (masterShape != null) {
			masterShape.release();
			masterShape = null;
		}
		if (notesShape != null) {
			notesShape.release();
			notesShape = null;
		}
	}

}
