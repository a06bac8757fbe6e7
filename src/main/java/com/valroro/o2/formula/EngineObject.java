package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

/**
 * Root of the shape model. An object has an owner (the document or shape it belongs to) and a
 * parent in the shape tree; it copies itself field by field (copyInto, copyOut) and stores its
 * fields through readFields/validate. Subclasses add geometry, fill and text.
 */
public class EngineObject extends BaseValue
{
	public BaseValue owner;
	public BaseValue parent;
	/** While true, changes are not reported through notifyChanged. */
	public boolean refreshLocked;
	/** Top-left corner in the parent's space; null until first set. */
	public Point2 position;
	/** The frame ShapeConverter.convertShape builds for a shape read from a word document; null otherwise. */
	public ShapeFrame frame;
	/** The value that contains this object: its parent. */
	public BaseValue getBaseValue()
	{
		return getParent();
	}

	/** The object whose child list holds this one, when that is not the parent. */
	public BaseValue container;
	protected boolean selected;
	protected boolean highlighted;
	protected boolean ignoreSnap;
	protected boolean enabled = true;
	protected double strokeWidth;
	/** The link that reports this object's changes to its counterpart; null when unlinked. */
	public ShapeLink link;
	/** The drawing's z-order value in a word document; setZOrderIndex and setOrder store it. */
	protected int zOrder;
	/** True when the drawing sits behind the text. */
	protected boolean behindDoc;
	/** The watermark kind readWatermark decodes from the shape's id. */
	protected TextEnums.WatermarkType watermarkType = TextEnums.WatermarkType._watermark_none;

	public EngineObject(BaseValue owner)
	{
		this.owner = owner;
		this.parent = null;
		this.refreshLocked = false;
	}

	public ShapeLink getLink()
	{
		return link;
	}

	/** Drops source as this object's owner when it is the owner (see ShapeLink.unlink). */
	public void detach(BaseValue source)
	{
		if (owner == source)
			owner = null;
	}

	/** Detaches this object from its owner. */
	public void detach()
	{
		detach(owner);
	}

	/** Clears the back reference to anchor while it is still this object's link (see ShapeLink.dispose). */
	public void removeAnchor(DrawingAnchor anchor)
	{
		if (link == anchor)
			link = null;
	}

	public BaseValue getOwnerValue()
	{
		return owner;
	}

	/** The value that anchors this object in the document (for a word drawing, its DrawingProps). */
	public BaseValue getAnchorNode()
	{
		return owner;
	}

	public BaseValue getParent()
	{
		return parent;
	}

	/** The object whose child list holds this one, when that is not the parent. */
	public BaseValue getContainer()
	{
		return container;
	}

	public BaseValue getParentValue()
	{
		return parent;
	}

	/** Top-left corner, created on first use. Shapes that keep a far corner override setOffset. */
	public Point2 getPosition()
	{
		if (position == null)
			position = new Point2();
		return position;
	}

	public void setPosition(double x, double y)
	{
		getPosition().storePosition(x, y);
		notifyChanged();
	}

	/** Moves the top-left corner to x, y; the far corner stays where it is (setCenter moves it). */
	public void setOrigin(double x, double y)
	{
		setPosition(x, y);
	}

	public void setLocation(double x, double y)
	{
		setPosition(x, y);
	}

	public void moveTo(double x, double y)
	{
		setPosition(x, y);
	}

	/** Sets the far (bottom-right) corner; the root keeps none. */
	public void setOffset(double x, double y)
	{
	}

	/** Moves the far corner to x, y, leaving the position where it is. */
	public void setCenter(double x, double y)
	{
		setOffset(x, y);
		notifyChanged();
	}

	/** Moves the far corner to x, y: the right and bottom edges, not a size (as setCenter). */
	public void setExtent(double x, double y)
	{
		setCenter(x, y);
	}

	public void setFrame(double x, double y, double w, double h)
	{
		getPosition().storePosition(x, y);
		setOffset(x + w, y + h);
		notifyChanged();
	}

	public void setBounds(double x, double y, double w, double h)
	{
		setFrame(x, y, w, h);
	}

	/** Moves the object by dx, dy, keeping its size. */
	public void translate(double dx, double dy)
	{
		MutableDouble width = new MutableDouble(0.0);
		MutableDouble height = new MutableDouble(0.0);
		getSize(width, height);
		Point2 pos = getPosition();
		setFrame(pos.x + dx, pos.y + dy, width.get(), height.get());
	}

	/** Position and far corner; x2 and y2 may be null. */
	public void getBounds(MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2)
	{
		MutableDouble width = new MutableDouble(0.0);
		MutableDouble height = new MutableDouble(0.0);
		getSize(width, height);
		Point2 pos = getPosition();
		x1.set(pos.x);
		y1.set(pos.y);
		if (x2 != null)
			x2.set(pos.x + width.get());
		if (y2 != null)
			y2.set(pos.y + height.get());
	}

	public double getWidth()
	{
		MutableDouble width = new MutableDouble(0.0);
		getSize(width, new MutableDouble(0.0));
		return width.get();
	}

	public double getHeight()
	{
		MutableDouble height = new MutableDouble(0.0);
		getSize(new MutableDouble(0.0), height);
		return height.get();
	}

	/** Size in the parent's space; the root applies no scale. */
	public void getScaledSize(MutableDouble width, MutableDouble height, boolean directParentOnly)
	{
		getSize(width, height, directParentOnly);
	}

	public double getScaledWidth()
	{
		MutableDouble width = new MutableDouble(0.0);
		getScaledSize(width, new MutableDouble(0.0), false);
		return width.get();
	}

	public double getScaledHeight()
	{
		MutableDouble height = new MutableDouble(0.0);
		getScaledSize(new MutableDouble(0.0), height, false);
		return height.get();
	}

	/** Recomputes what is derived from the geometry; the root derives nothing. */
	public void refresh()
	{
	}

	public double getRotation()
	{
		return 0.0;
	}

	public double getRotationAngle()
	{
		return getRotation();
	}

	/** The rotation (radians) a view shows the object at. */
	public double getDisplayRotation()
	{
		return getRotation();
	}

	public double getShapeWidth()
	{
		return getWidth();
	}

	public double getShapeHeight()
	{
		return getHeight();
	}

	/**
	 * The shape kind of an object: a picture is st_image, a free-form shape the kind of its preset
	 * geometry (ShapeBuilder.getShapeKind); anything else, and null, is st_unknown.
	 */
	public static ShapeTypes.ShapeKind kindOf(EngineObject shape)
	{
		if (shape instanceof PictureShape2)
			return ShapeTypes.ShapeKind.st_image;
		if (shape instanceof FreeformShape && ((FreeformShape) shape).getGeometry() != null)
			return ShapeBuilder.getShapeKind(((FreeformShape) shape).getGeometry());
		return ShapeTypes.ShapeKind.st_unknown;
	}

	/**
	 * A new shape of the given kind, named name (its preset geometry) and owned by owner: a picture
	 * for st_image, a line for st_line, the preset classes for their kinds and a free-form shape
	 * for any other kind.
	 */
	public static EngineObject create(ShapeTypes.ShapeKind kind, MutableString name, BaseValue owner)
	{
		switch (kind) {
			case st_image:
				return new PictureShape2(owner, name);
			case st_line:
				return new LineShape(owner);
			case st_ellipse:
				return new EllipseShape(owner, name);
			case st_triangle:
				return new Triangle(owner, name);
			case st_parallelogram:
				return new Parallelogram(owner, name);
			case st_rectangle:
				return new RoundRect(owner, name);
			case st_pentagon:
				return new RegularPolygon(owner, 5, name);
			case st_hexagon:
				return new RegularPolygon(owner, 6, name);
			case st_octagon:
				return new RegularPolygon(owner, 8, name);
			default:
				return new FreeformShape(owner, name);
		}
	}

	public static EngineObject createShape(ShapeTypes.ShapeKind kind, MutableString name, BaseValue owner)
	{
		return create(kind, name, owner);
	}

	public static EngineObject createEngineObject(ShapeTypes.ShapeKind kind, MutableString name, BaseValue owner)
	{
		return create(kind, name, owner);
	}

	public static ShapeTypes.ShapeKind getShapeKind(EngineObject shape)
	{
		return kindOf(shape);
	}

	public ShapeTypes.ShapeKind getShapeKind()
	{
		return kindOf(this);
	}

	/** The shape's style of geometry, its kind (getShapeKind); views match frames on it. */
	public ShapeTypes.ShapeKind getShapeStyle()
	{
		return getShapeKind();
	}

	/** The nesting depth in the shape tree: the number of shapes above this one. */
	public int getShapeLevel()
	{
		int level = 0;
		for (BaseValue p = parent; p instanceof EngineObject; p = ((EngineObject) p).parent)
			level++;
		return level;
	}

	/** The root keeps no rotation; shapes override. */
	public void setRotation(double angle)
	{
	}

	/** Text insets inside the bounds; the root has none. */
	public void getInsets(MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom)
	{
		left.set(0.0);
		top.set(0.0);
		right.set(0.0);
		bottom.set(0.0);
	}

	/** One side of getInsets: 0 left, 1 top, 2 right, 3 bottom. */
	protected double insetAt(int side)
	{
		MutableDouble[] sides = { new MutableDouble(0.0), new MutableDouble(0.0), new MutableDouble(0.0), new MutableDouble(0.0) };
		getInsets(sides[0], sides[1], sides[2], sides[3]);
		return sides[side].get();
	}

	public double getInsetLeft()
	{
		return insetAt(0);
	}

	public double getInsetTop()
	{
		return insetAt(1);
	}

	public double getInsetRight()
	{
		return insetAt(2);
	}

	public double getInsetBottom()
	{
		return insetAt(3);
	}

	/** Spacing between the text columns; like the insets, the root has none. */
	public double getSpacing()
	{
		return 0.0;
	}

	/** Keeps the position and moves the far corner to give the size. */
	public void setSize(double width, double height)
	{
		Point2 pos = getPosition();
		setOffset(pos.x + width, pos.y + height);
		notifyChanged();
	}

	/** The unscaled size, before any parent scale. */
	public double getOriginalWidth()
	{
		return getWidth();
	}

	public double getOriginalHeight()
	{
		return getHeight();
	}

	public double getModelWidth()
	{
		return getWidth();
	}

	public double getModelHeight()
	{
		return getHeight();
	}

	public void setRotationAngle(float angle)
	{
		setRotation(angle);
	}

	public boolean isLocked()
	{
		return false;
	}

	/** A mirrored shape turns the other way; the root is never mirrored. */
	public double normalizeAngle(double angle)
	{
		return angle;
	}

	public boolean isResizable()
	{
		return true;
	}

	/** Whether this object stands in a layout placeholder; plain objects do not. */
	public boolean isPlaceholder()
	{
		return false;
	}

	/** Flipped vertically. */
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean value)
	{
		selected = value;
		notifyChanged();
	}

	/** Flipped horizontally. */
	public boolean isHighlighted()
	{
		return highlighted;
	}

	public boolean isFlippedHorizontally()
	{
		return isHighlighted();
	}

	public boolean isFlippedVertically()
	{
		return isSelected();
	}

	public void setFlipHorizontal(boolean value)
	{
		setHighlighted(value);
	}

	public void setFlipVertical(boolean value)
	{
		setSelected(value);
	}

	public void setHighlighted(boolean value)
	{
		highlighted = value;
		notifyChanged();
	}

	public boolean isIgnoreSnap()
	{
		return ignoreSnap;
	}

	public void setIgnoreSnap(boolean value)
	{
		ignoreSnap = value;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
		notifyChanged();
	}

	public double getStrokeWidth()
	{
		return strokeWidth;
	}

	public void setStrokeWidth(double width)
	{
		strokeWidth = width;
		notifyChanged();
	}

	/** Sets the refresh lock and returns its previous state, so callers can restore it. */
	public boolean lockRefresh(boolean lock)
	{
		boolean was = refreshLocked;
		refreshLocked = lock;
		return was;
	}

	public boolean suspendUpdates(boolean suspend)
	{
		return lockRefresh(suspend);
	}

	/** Reports a change up the shape tree, unless refresh is locked. */
	public void notifyChanged()
	{
		if (!refreshLocked && parent instanceof EngineObject) {
			((EngineObject) parent).notifyChanged();
		}
	}

	/** A new object of the same kind with the same owner and a copy of every field. */
	public EngineObject duplicate()
	{
		EngineObject result = (EngineObject) super.copy();
		result.parent = null;
		copyInto(result);
		return result;
	}

	/** A copy of the same kind owned by newOwner, filled through copyInto like duplicate. */
	public EngineObject cloneFor(BaseValue newOwner)
	{
		EngineObject result = (EngineObject) copy();
		result.owner = newOwner;
		result.parent = null;
		copyInto(result);
		return result;
	}

	/** Copies this object's fields into target, reporting the changes on target. */
	public void copyInto(EngineObject target)
	{
	}

	/** Copies this object's fields into target without reporting them. */
	public void copyOut(EngineObject target)
	{
	}

	public void getSize(MutableDouble width, MutableDouble height)
	{
		width.setValue(0.0);
		height.setValue(0.0);
	}

	public void getSize(MutableDouble width, MutableDouble height, boolean directParentOnly)
	{
		getSize(width, height);
	}

	public double getAvailableWidth()
	{
		return 0.0;
	}

	public double getAvailableHeight()
	{
		return 0.0;
	}

	/** Moves a point given in this object's space into its parent's space; the root moves nothing. */
	public void adjustRange(MutableDouble left, MutableDouble top)
	{
	}

	public void adjustRange(MutableDouble left, MutableDouble top, boolean flag)
	{
		adjustRange(left, top);
	}

	/** Byte size of the fields readFields reads and validate writes; the root stores none. */
	public int computeSize()
	{
		return 0;
	}

	public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty)
	{
		return true;
	}

	public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty)
	{
		return true;
	}

	/** The fields' byte size, as computeSize. */
	public int getByteSize()
	{
		return computeSize();
	}

	/** Reads the fields, as readFields (the counterpart of writeTo). */
	public boolean readAtom(RecordReader reader, OwnedDirtyFlag dirty)
	{
		return readFields(reader, dirty);
	}

	/** Writes the fields, as validate. */
	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirty)
	{
		return validate(writer, dirty);
	}

	/** The root is always shown; shapes override. */
	public boolean isVisible()
	{
		return true;
	}

	/** An unlocked object can be edited and selected. */
	public boolean isEditable()
	{
		return !isLocked();
	}

	public boolean isSelectable()
	{
		return !isLocked();
	}

	/** The shape value a view's model stands for: the object itself. */
	public EngineObject getValue()
	{
		return this;
	}

	/** Copies this object's properties into target, as copyInto. */
	public void copyPropertiesTo(EngineObject target)
	{
		copyInto(target);
	}

	/** The root has no placeholder type; shapes override. */
	public TextEnums.PlaceholderType getShapeType()
	{
		return TextEnums.PlaceholderType._st_other;
	}

	/** The root has no fill; shapes override. */
	public void setFilled(boolean filled)
	{
	}

	/** The root has no outline; shapes override. */
	public void applyStyle(int color, double width, com.valroro.datetime.Constants.LineStyle dashStyle)
	{
	}

	/** The base rect as its corners: position and far corner (getBounds). */
	public void getBaseRect(MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom)
	{
		getBounds(left, top, right, bottom);
	}

	/** Sets the base rect from its corners: right and bottom are edges, not a size. */
	public void setBaseRect(float left, float top, float right, float bottom)
	{
		setFrame(left, top, right - left, bottom - top);
	}

	public TextEnums.WatermarkType getWatermarkType()
	{
		return watermarkType;
	}

	public void setWatermarkType(TextEnums.WatermarkType type)
	{
		watermarkType = type;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public void setZOrderIndex(int index)
	{
		zOrder = index;
	}

	/** The drawing's order, as setZOrderIndex. */
	public void setOrder(int order)
	{
		setZOrderIndex(order);
	}

	public void setBehindDoc(boolean value)
	{
		behindDoc = value;
	}

	/** A drawing not set behind the document is drawn above the text. */
	public boolean isAboveText()
	{
		return !behindDoc;
	}

	/**
	 * Moves the object within its group's child list, where later children are drawn on top:
	 * by step places, or to the end (top) or start (bottom) when toEnd is set.
	 */
	protected void moveInGroup(int step, boolean toEnd)
	{
		if (!(container instanceof ConnectorShape))
			return;
		ConnectorShape group = (ConnectorShape) container;
		int from = group.indexOfChild(this);
		if (from < 0)
			return;
		int last = group.size() - 1;
		int to = toEnd ? (step > 0 ? last : 0) : Math.max(0, Math.min(last, from + step));
		if (to == from)
			return;
		com.valroro.datetime.ArchiveCodec.removeItem(group.children, from, false);
		group.insertChild(this, to);
	}

	public void bringToFront()
	{
		moveInGroup(1, true);
	}

	public void bringForward()
	{
		moveInGroup(1, false);
	}

	public void sendToBack()
	{
		moveInGroup(-1, true);
	}

	public void sendBackward()
	{
		moveInGroup(-1, false);
	}
}
