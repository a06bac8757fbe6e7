/*
 * Extends the shape so that its add methods also build a record in one backing store: the binary
 * drawing under shapeData, through ShapeUtils3 with the sheet's master, or otherwise the slide
 * part under customShape, through SlidePartShapes. The overrides add the in-memory shape first,
 * through the base class or, for ellipses, the children directly, then store the record in the new
 * shape's overlay or customShape field; with neither store set only the in-memory shape exists.
 * insertChildAt reorders the backing store before the child list, and the move methods compute an
 * index and go through it. The class also keeps a suppressed flag, an owned transition copy and a
 * random drawing context.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.Guid;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

public class ShapeGroup4 extends Shape2 {
	/**
	 * Written by setSuppressed; setHidden2 also mirrors it into the backing store, and copyTo
	 * carries it over.
	 */
	public boolean suppressed = false;
	/**
	 * An owned copy made by setLink, released when replaced and in dispose.
	 */
	public SlideTransition link = null;
	protected Guid drawingContext = null;

	public ShapeGroup4(SlideMaster2 sheet) {
		super(sheet);
		suppressed = false;
		link = null;
		// Each group gets a fresh random Guid at construction.
		drawingContext = new Guid();
		drawingContext.randomize();
	}

	public Guid getDrawingContext() {
		return drawingContext;
	}

	/**
	 * The binary store gets a default timing table, the part store builds a sequence from
	 * customShape as a Slide; with neither, null.
	 */
	public TextRun createShape(DiagramShape2 diagramShape, DocumentEditor2 context) {
		TextRun out = null;
		if (shapeData != null) {
			out = PptFormat.createDefaultTimingTable(context);
		} else if (customShape != null) {
			out = AnimationPresetParser.buildAnimationSequence((Slide) customShape, diagramShape, context);
		}
		return out;
	}

	@Override
	public RegularPolygon addPolygon(double leftOff, double topOff, double width, double height, int typeParam) {
		// The base call builds and refreshes the in-memory polygon; the backing record is added
		// afterwards from the same bounds and type code.
		RegularPolygon out = super.addPolygon(leftOff, topOff, width, height, typeParam);
		if (shapeData != null) {
			out.overlay = ShapeUtils3.placeShapeByIndex(shapeData.slideTimeline.drawingHelper, leftOff, topOff, width, height,
					typeParam, sheet.master);
		} else if (customShape != null) {
			out.customShape = SlidePartShapes.buildPolygonPart(customShape, leftOff, topOff, width, height, typeParam);
		}
		return out;
	}

	@Override
	public RoundRect addRectangle(double leftOff, double topOff, double width, double height) {
		RoundRect out = super.addRectangle(leftOff, topOff, width, height);
		if (shapeData != null) {
			out.overlay = ShapeUtils3.createGroupShapeInBoundsFor(shapeData.slideTimeline.drawingHelper, leftOff, topOff, width,
					height, sheet.master);
		} else if (customShape != null) {
			out.customShape = SlidePartShapes.buildRoundRectPart(customShape, leftOff, topOff, width, height);
		}
		return out;
	}

	public RoundRect addTextRectangle(double leftOff, double topOff, double width, double height,
			TextEnums.PlaceholderType phType, int flag) {
		// Goes through the base placeholder text box, which may nest the rectangle in the first
		// child group; the binary record is built from the full shape data rather than its drawing
		// helper.
		RoundRect out = super.addTextBox(leftOff, topOff, width, height, phType);
		if (shapeData != null) {
			out.overlay = ShapeUtils3.buildShape(shapeData, leftOff, topOff, width, height, phType, flag, sheet.master);
			// Locked: protection booleans (127) fLockAgainstGrouping with its use bit; hidden and not
			// visible: group booleans (959) fHidden set and fPrint clear, with their use bits.
			ShapeUtils.setPropertyFlags(out.overlay, (char) 127, 0x10001, 0);
			ShapeUtils.setPropertyFlags(out.overlay, (char) 959, 0x30002, 0x1);
		} else if (customShape != null) {
			out.customShape = SlidePartShapes.buildRoundRectPart(customShape, leftOff, topOff, width, height);
		}
		return out;
	}

	@Override
	public Triangle addPath(double leftOff, double topOff, double width, double height, boolean filled) {
		Triangle triangle = super.addPath(leftOff, topOff, width, height, filled);
		if (shapeData != null) {
			triangle.overlay = ShapeUtils3.buildSlideFromDrawing(shapeData.slideTimeline.drawingHelper, leftOff, topOff, width,
					height, sheet.master, true);
		} else if (customShape != null) {
			triangle.customShape = SlidePartShapes.buildTrianglePart(customShape, leftOff, topOff, width, height, true);
		}
		return triangle;
	}

	@Override
	public FreeformShape addTextBox(double leftOff, double topOff, double width, double height, MutableString textRun) {
		FreeformShape shape = super.addTextBox(leftOff, topOff, width, height, textRun);
		applyText(shape, leftOff, topOff, width, height, textRun);
		return shape;
	}

	@Override
	public PictureShape2 addPictureShape(double leftOff, double topOff, double width, double height, BytesValue data,
			Constants.BlipKind format) {
		// Calls the base addPlaceholder rather than this class's override, so the binary record
		// and image entry are made once, here.
		PictureShape2 out = super.addPlaceholder(leftOff, topOff, width, height);
		// Backing stores take edges, not sizes: leftOff 10 and width 100 give rightOff 110.
		double rightOff = leftOff + width;
		double bottomOff = topOff + height;
		if (shapeData != null) {
			CellHolder ref2 = new CellHolder();
			out.overlay = ShapeUtils3.placeShapeWithCallback(shapeData.slideTimeline.drawingHelper, leftOff, topOff, rightOff,
					bottomOff, sheet.master, ref2);
			// The callback cell hands back the blip store entry the drawing made; it is kept as
			// imageSource before the image is loaded.
			out.imageSource = (BlipStoreEntry) ref2.takeCell();
			out.loadImage(data, format);
		} else if (customShape != null) {
			// The picture is assigned first because buildPicturePart reads out.picture.
			out.assignPicture(data, format);
			out.customShape = SlidePartShapes.buildPicturePart(customShape, leftOff, topOff, rightOff, bottomOff,
					out.picture);
		}
		return out;
	}

	@Override
	public LineShape addConnector(TextEnums.ConnectorType kind, double leftOff, double topOff, double width,
			double height) {
		// The base method delegates to addConnectorShape, which this class leaves alone, so only
		// this override adds a backing record.
		LineShape out = super.addConnector(kind, leftOff, topOff, width, height);
		if (shapeData != null) {
			out.overlay = ShapeUtils3.placeDefaultSlideShape(shapeData.slideTimeline.drawingHelper, leftOff, topOff, width, height,
					sheet.master);
		} else if (customShape != null) {
			out.customShape = SlidePartShapes.buildConnectorPart(customShape, leftOff, topOff, width, height);
		}
		return out;
	}

	public void applyText(FreeformShape shape, double x, double y, double w, double h, MutableString text) {
		if (shapeData != null) {
			ShapeLayout2.clearCustomGeometry(shape);
			// The type starts as not-primitive and is handed with the text to IdSource.assignId
			// before its type is read for the record.
			ShapeTypes.ShapeTypeValue tv = (new ShapeTypes.ShapeTypeValue(ShapeTypes.ShapeType.msosptNotPrimitive));
			IdSource.assignId(text, tv);
			// Both stores take right and bottom edges, x plus w and y plus h.
			shape.overlay = ShapeUtils3.placeSlideShapeOfType(shapeData.slideTimeline.drawingHelper, x, y, x + w, y + h,
					tv.getType(), sheet.master);
		} else if (customShape != null) {
			shape.customShape = SlidePartShapes.buildTextPart(customShape, x, y, x + w, y + h, text);
		}
	}

	@Override
	public void addChild(EngineObject child) {
		// Before the child joins the list, the binary drawing is handed its overlay, with a
		// picture's image entry, through applyShapeObject and the field is cleared; the slide part
		// instead drops the child's anchor, or else its customShape, and both fields are cleared.
		if (shapeData != null) {
			if (child instanceof DiagramShape2) {
				BlipStoreEntry entry = null;
				if (child instanceof PictureShape2) {
					entry = ((PictureShape2) child).imageSource;
				}
				ShapeUtils3.applyShapeObject(shapeData.slideTimeline.drawingHelper, ((DiagramShape2) child).overlay, entry,
						sheet.master);
				((DiagramShape2) child).overlay = null;
			}
		} else if (customShape != null) {
			if (child instanceof DiagramShape2) {
				Element ref = null;
				DiagramShape2 diag = (DiagramShape2) child;
				if (diag.anchor != null) {
					ref = diag.anchor;
				} else {
					ref = diag.customShape;
				}
				if (ref != null) {
					SlidePartShapes.removePart(customShape, ref);
				}
				diag.anchor = null;
				diag.customShape = null;
			}
		}
		// The base call appends with undo on and marks the sheet.
		super.addChild(child);
	}

	@Override
	public void insertChildAt(EngineObject child, int index) {
		// The backing record moves to index before the in-memory list does, both with the same
		// index so the two orders stay in step.
		if (shapeData != null) {
			if (child instanceof ConnectorShape) {
				ShapeUtils3.applyShapeInt(shapeData.slideTimeline.drawingHelper, ((ConnectorShape) child).overlay, index,
						sheet.master);
			} else if (child instanceof DiagramShape2) {
				ShapeUtils3.applyShapeInt(shapeData.slideTimeline.drawingHelper, ((DiagramShape2) child).overlay, index,
						sheet.master);
			}
		} else if (customShape != null) {
			if (child instanceof ConnectorShape) {
				SlidePartShapes.insertPartAt(customShape, ((ConnectorShape) child).customShape, index);
			} else if (child instanceof DiagramShape2) {
				SlidePartShapes.insertPartAt(customShape, ((DiagramShape2) child).customShape, index);
			}
		}
		super.insertChildAt(child, index);
	}

	@Override
	public void copyTo(Shape2 other) {
		// other must be a ShapeGroup4, or the cast throws ClassCastException; suppressed goes
		// through setHidden2 so target's backing store follows.
		ShapeGroup4 group = (ShapeGroup4) other;
		super.copyTo(group);
		group.setHidden2(suppressed);
	}

	public void setLink(SlideTransition hl) {
		BaseValue empty = null;
		// Passing the current link changes nothing, so it is not released and then copied;
		// otherwise the old link is released and a copy of hl, or null, is stored.
		if (hl != link) {
			if (link != null) {
				link.release();
				link = null;
			}
			link = hl != null ? (SlideTransition) hl.copy() : (SlideTransition) empty;
		}
	}

	public void setHidden2(boolean v) {
		setSuppressed(v);
		// Mirrors the flag into the binary shape data when present, otherwise into the slide part.
		if (shapeData != null) {
			ShapeUtils3.setShapeFlag(shapeData, v, sheet.master);
		} else if (customShape != null) {
			SlidePartShapes.applyPartHidden(customShape, v);
		}
		refresh();
	}

	@Override
	public MutableString getKey() {
		// getRoot returns null when there is no parent, so this needs a root.
		return getRoot().getKey();
	}

	@Override
	public EllipseShape addEllipse(double x, double y, double width, double height) {
		// Built through children directly, not the base addEllipse, so the sheet is marked once,
		// after the backing record exists.
		EllipseShape ps = children.addEllipseShape(x, y, width, height);
		if (shapeData != null) {
			ps.overlay = ShapeUtils3.createShapeInBoundsFor(shapeData.slideTimeline.drawingHelper, x, y, width, height,
					sheet.master);
		} else if (customShape != null) {
			ps.customShape = SlidePartShapes.buildEllipsePart(customShape, x, y, width, height);
		}
		refresh();
		return ps;
	}

	@Override
	public FreeformShape addTextShape(double leftOff, double topOff, double width, double height,
			MutableString bytesValue) {
		FreeformShape out = super.addTextShape(leftOff, topOff, width, height, bytesValue);
		applyText(out, leftOff, topOff, width, height, bytesValue);
		return out;
	}

	public void moveUp(EngineObject child) {
		int idx = indexOf(child);
		// Moves one place toward the end: with children a, b, c, moveUp(a) inserts a at 1, and
		// nothing happens for c or an absent child. The bound uses countChildren, which counts
		// inside single-child wrapper groups.
		if (idx != -1 && idx + 1 < countChildren()) {
			idx = idx + 1;
			insertChildAt(child, idx);
		}
	}

	public void setSuppressed(boolean isOverlay) {
		this.suppressed = isOverlay;
	}

	@Override
	public Triangle addTriangleShape(double x, double y, double width, double height) {
		Triangle shape = super.addTriangleShape(x, y, width, height);
		if (shapeData != null) {
			shape.overlay = ShapeUtils3.buildSlideFromDrawing(shapeData.slideTimeline.drawingHelper, x, y, width, height,
					sheet.master, false);
		} else if (customShape != null) {
			shape.customShape = SlidePartShapes.buildTrianglePart(customShape, x, y, width, height, false);
		}
		return shape;
	}

	public void moveDown(EngineObject child) {
		int idx = indexOf(child);
		// Moves one place toward the start; a child at 0 or not found stays.
		if (idx != -1 && idx > 0) {
			idx--;
			insertChildAt(child, idx);
		}
	}

	@Override
	public MutableString getTitle() {
		return getRoot().getTitle();
	}

	@Override
	public PictureShape2 addPlaceholder(double leftOff, double topOff, double width, double height) {
		// Builds only the binary record and takes its image entry; no picture data is loaded here,
		// which also holds for addPicture.
		PictureShape2 out = super.addPlaceholder(leftOff, topOff, width, height);
		double rightOff = leftOff + width;
		double bottomOff = topOff + height;
		if (shapeData != null) {
			CellHolder ch = new CellHolder();
			out.overlay = ShapeUtils3.placeShapeWithCallback(shapeData.slideTimeline.drawingHelper, leftOff, topOff, rightOff,
					bottomOff, sheet.master, ch);
			out.imageSource = (BlipStoreEntry) ch.takeCell();
		} else if (customShape != null) {

		}
		return out;
	}

	public void moveToEnd(EngineObject child) {
		int idx = indexOf(child);
		if (idx != -1) {
			idx++;
			// Skips a child that is already last; otherwise it goes to the last index, so with
			// four children one at 1 goes to 3.
			if (idx < countChildren()) {
				insertChildAt(child, countChildren() - 1);
			}
		}
	}

	public SlideTransition getLink() {
		return link;
	}

	public void moveToStart(EngineObject child) {
		int idx = indexOf(child);
		if (idx != -1 && idx > 0) {
			insertChildAt(child, 0);
		}
	}

	@Override
	public ConnectorShape extractGroup() {
		ConnectorShape out = super.extractGroup();
		return out;
	}

	@Override
	public void dispose() {
		if (link != null) {
			link.release();
			link = null;
		}
		if (drawingContext != null) {
			drawingContext.release();
			drawingContext = null;
		}
	}

	/** The transition played when the slide comes on screen; the views' name for getLink. */
	public SlideTransition getTransition() {
		return getLink();
	}

	/**
	 * The master the slide's layout belongs to, or null when the slide has no layout.
	 */
	public Shape2 getMaster() {
		// Only a parent that is a LayoutAwareRecord yields a master, its container.
		return (parent instanceof LayoutAwareRecord) ? ((LayoutAwareRecord) parent).container : null;
	}

	/** The slide's animation effects; the views' name for getTimeline. */
	public AnimationSequence getAnimationSequence() {
		return getTimeline();
	}

	/** Fills the slide background with a solid view colour; the views' name for setFillColor. */
	public void setBackgroundColour(int colour) {
		setFillColor(colour);
	}

	/** Removes the slide's own background fill; the views' name for clearFill. */
	public void clearBackground() {
		clearFill();
	}

	/** The slide's own fill, created on first use, which a background image goes into. */
	public Fill getBackground() {
		return getOrCreateStyle();
	}

	public PictureShape2 addPicture(double leftOff, double topOff, double width, double height) {
		return addPlaceholder(leftOff, topOff, width, height);
	}

	public RoundRect addRoundRect(double leftOff, double topOff, double width, double height) {
		return addRectangle(leftOff, topOff, width, height);
	}

	public Triangle addTriangle(double x, double y, double width, double height) {
		return addTriangleShape(x, y, width, height);
	}
}
