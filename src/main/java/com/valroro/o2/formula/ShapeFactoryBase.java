/*
 * Adds shapes to a group and mirrors each into whichever backend the group has, storing the
 * backend result on the new shape as overlay or customShape. Child addition and insertion follow
 * the same two-way split before the base class records the child, while key and title come from
 * the root shape.
 */
package com.valroro.o2.formula;

/**
 * Each add method creates the base shape through super and then mirrors it into a backend. textBox
 * is used first, otherwise customShape. With neither, only the base shape exists.
 */
public class ShapeFactoryBase extends Shape2 {

	public ShapeFactoryBase(SlideMaster2 p) {
		super(p);
	}

	@Override
	public RegularPolygon addPolygon(double left, double top, double width, double height, int segments) {
		RegularPolygon polygon = super.addPolygon(left, top, width, height, segments);
		// Each backend result is stored on the polygon; the base polygon from super is returned
		// either way.
		if (textBox != null) polygon.overlay = ShapeUtils3.buildPolygon(textBox, left, top, width, height, segments, sheet.master); else if (customShape != null) polygon.customShape = SlidePartShapes.buildPolygonPart(customShape, left, top, width, height, segments);
		return polygon;
	}

	@Override
	public RoundRect addRectangle(double left, double top, double width, double height) {
		RoundRect rect = super.addRectangle(left, top, width, height);
		// Only the textBox builders take sheet.master.
		if (textBox != null) rect.overlay = ShapeUtils3.buildRectangle(textBox, left, top, width, height, sheet.master); else if (customShape != null) rect.customShape = SlidePartShapes.buildRoundRectPart(customShape, left, top, width, height);
		return rect;
	}

	public RoundRect addPlaceholder(double left, double top, double width, double height, TextEnums.PlaceholderType type, int index) {
		RoundRect rect = super.addTextBox(left, top, width, height, type);
		// On the customShape side a placeholder is built as a plain rectangle. Type and index reach
		// only the textBox builder.
		if (textBox != null) rect.overlay = ShapeUtils3.buildPlaceholder(textBox, left, top, width, height, type, index, sheet.master); else if (customShape != null) rect.customShape = SlidePartShapes.buildRoundRectPart(customShape, left, top, width, height);
		return rect;
	}

	@Override
	public Triangle addPath(double left, double top, double width, double height, boolean isClosed) {
		Triangle shape = super.addPath(left, top, width, height, isClosed);
		// The textBox builder always receives true whatever isClosed is; only the customShape part
		// records it, as path flag 0.0 for closed and 1.0 for open.
		if (textBox != null) shape.overlay = ShapeUtils3.buildPath(textBox, left, top, width, height, sheet.master, true); else if (customShape != null) {
			shape.customShape = SlidePartShapes.buildTrianglePart(customShape, left, top, width, height, true);
			ShapeBuilder.setPathFlag(shape.customShape, isClosed ? 0.0 : 1.0);
		}
		return shape;
	}

	@Override
	public FreeformShape addTextBox(double left, double top, double width, double height, com.valroro.text.MutableString text) {
		FreeformShape shape = super.addTextBox(left, top, width, height, text);
		applyTextBox(shape, left, top, width, height, text);
		return shape;
	}

	@Override
	public PictureShape2 addPictureShape(double left, double top, double width, double height, com.valroro.text.BytesValue bytes, com.valroro.datetime.Constants.BlipKind format) {
		// The shape is created with the base addPlaceholder, and both builders take edges rather
		// than sizes: left 10 and width 30 give right 40.
		PictureShape2 shape = super.addPlaceholder(left, top, width, height);
		double right = left + width;
		double bottom = top + height;
		if (textBox != null) {
			com.valroro.datetime.CellHolder image = new com.valroro.datetime.CellHolder();
			// buildPicture fills image with the blip entry, which becomes imageSource before the
			// bytes are loaded into the shape.
			shape.overlay = ShapeUtils3.buildPicture(textBox, left, top, right, bottom, sheet.master, image);
			shape.imageSource = (BlipStoreEntry) image.takeCell();
			shape.loadImage(bytes, format);
		} else if (customShape != null) {
			// assignPicture must run first, since the part builder reads shape.picture.
			shape.assignPicture(bytes, format);
			shape.customShape = SlidePartShapes.buildPicturePart(customShape, left, top, right, bottom, shape.picture);
		}
		return shape;
	}

	@Override
	public LineShape addConnectorShape(TextEnums.ConnectorType type, double left, double top, double width, double height) {
		LineShape shape = super.addConnectorShape(type, left, top, width, height);
		if (textBox != null) shape.overlay = ShapeUtils3.buildConnector(textBox, left, top, width, height, sheet.master); else if (customShape != null) shape.customShape = SlidePartShapes.buildConnectorPart(customShape, left, top, width, height);
		return shape;
	}

	/**
	 * Shared by addTextBox and addTextShape so both mirror text the same way.
	 */
	public void applyTextBox(FreeformShape shape, double left, double top, double width, double height, com.valroro.text.MutableString text) {
		if (textBox != null) {
			// assignId takes the text and this descriptor, and the textBox builder then receives
			// the descriptor's resulting type rather than the text itself.
			ShapeTypes.ShapeTypeValue descriptor = new ShapeTypes.ShapeTypeValue(ShapeTypes.ShapeType.msosptNotPrimitive);
			IdSource.assignId(text, descriptor);
			// Width and height become right and bottom edges here, as in addPictureShape.
			shape.overlay = ShapeUtils3.buildFreeform(textBox, left, top, left + width, top + height, descriptor.getType(), sheet.master);
		} else if (customShape != null) {
			shape.customShape = SlidePartShapes.buildTextPart(customShape, left, top, left + width, top + height, text);
		}
	}

	@Override
	public void addChild(EngineObject child) {
		if (textBox != null) {
			// Only DiagramShape2 children are mirrored; others go straight to the base class. For
			// a PictureShape2 its imageSource is passed along as the image reference.
			if (child instanceof DiagramShape2) {
				BlipStoreEntry imgRef = null;
				if (child instanceof PictureShape2) imgRef = ((PictureShape2) child).imageSource;
				ShapeUtils3.applyChild(textBox, ((DiagramShape2) child).overlay, imgRef, sheet.master);
			}
		} else if (customShape != null) {
			if (child instanceof DiagramShape2) {
				// The anchor is preferred and customShape used only when anchor is null; if both
				// are null nothing is removed. Removal from the part happens before super.addChild
				// records the child.
				com.valroro.datetime.Element shpForm = ((DiagramShape2) child).anchor != null ? ((DiagramShape2) child).anchor : ((DiagramShape2) child).customShape;
				if (shpForm != null) SlidePartShapes.removePart(customShape, shpForm);
			}
		}
		super.addChild(child);
	}

	@Override
	public void insertChildAt(EngineObject child, int index) {
		if (textBox != null) {
			// The same index is passed to the backend and then to the base class.
			if (child instanceof DiagramShape2) ShapeUtils3.insertChildAt(textBox, ((DiagramShape2) child).overlay, index, sheet.master);
		} else if (customShape != null) {
			if (child instanceof DiagramShape2) {
				SlidePartShapes.insertPartAt(customShape, ((DiagramShape2) child).customShape, index);
			}
		}
		super.insertChildAt(child, index);
	}

	@Override
	public void copyTo(Shape2 target) {
		// The cast throws ClassCastException if target is not a ShapeFactoryBase.
		super.copyTo((ShapeFactoryBase) target);
	}

	@Override
	public com.valroro.text.MutableString getKey() {
		// Delegates to the root shape; PlaceholderShape overrides this with its own field.
		return getRoot().getKey();
	}

	@Override
	public EllipseShape addEllipse(double left, double top, double width, double height) {
		// Unlike the other add methods this one creates through children rather than super, and
		// calls refresh itself after the backend shape is set.
		EllipseShape ellipse = children.addEllipseShape(left, top, width, height);
		if (textBox != null) ellipse.overlay = ShapeUtils3.buildEllipse(textBox, left, top, width, height, sheet.master); else if (customShape != null) ellipse.customShape = SlidePartShapes.buildEllipsePart(customShape, left, top, width, height);
		refresh();
		return ellipse;
	}

	@Override
	public FreeformShape addTextShape(double left, double top, double width, double height, com.valroro.text.MutableString text) {
		FreeformShape shape = super.addTextShape(left, top, width, height, text);
		applyTextBox(shape, left, top, width, height, text);
		return shape;
	}

	@Override
	public Triangle addTriangleShape(double left, double top, double width, double height) {
		Triangle shape = super.addTriangleShape(left, top, width, height);
		// Same path builder as addPath, but passed false on both sides and with no path flag set.
		if (textBox != null) shape.overlay = ShapeUtils3.buildPath(textBox, left, top, width, height, sheet.master, false); else if (customShape != null) shape.customShape = SlidePartShapes.buildTrianglePart(customShape, left, top, width, height, false);
		return shape;
	}

	@Override
	public com.valroro.text.MutableString getTitle() {
		return getRoot().getTitle();
	}

	@Override
	public ConnectorShape extractGroup() {
		ConnectorShape connector = super.extractGroup();
		return connector;
	}

	@Override
	public void dispose() {
	}

}
