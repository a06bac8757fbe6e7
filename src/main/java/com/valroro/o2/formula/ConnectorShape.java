package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A group of shapes: the child list of a slide (terminal, made by Shape2 and LayoutGroup) or a
 * nested group read from grpSp or a VML group (not terminal). The group's own frame is its
 * position and far corner; the children are placed in the child coordinate space from
 * childOffset to childExtent, which the group maps onto its frame (getScaleX/getScaleY).
 */
public class ConnectorShape extends DiagramShape2 {
	/** The child shapes in z order; each is owned by the list. */
	public NodeList children;
	/** A terminal group is a root list: ShapeLayout2 stops climbing and scaling there. */
	public boolean terminal;
	/** Set on the group SlideHelper creates to wrap a slide's shapes; countChildren looks through it. */
	public boolean primary;
	/** The VML group element the group was converted from; ShapeConverter reads its shapetype. */
	public Element element;
	/** Top-left corner of the child coordinate space (chOff). */
	public Point2 childOffset;
	/** Far corner of the child coordinate space (chOff + chExt). */
	public Point2 childExtent;

	public ConnectorShape(BaseValue owner, boolean terminal) {
		super(owner);
		this.children = ArchiveCodec.getDefaultState();
		this.terminal = terminal;
		this.primary = false;
		this.element = null;
		this.childOffset = new Point2();
		this.childExtent = new Point2();
	}

	public boolean isTerminal() {
		return terminal;
	}

	public boolean isWrapper() {
		return primary;
	}

	/**
	 * A root list or the slide's wrapper group is collapsed: its children stand on their own, so the
	 * views select and frame each one instead of the group's linked frames.
	 */
	public boolean isCollapsed() {
		return terminal || primary;
	}

	public NodeList getChildren() {
		return children;
	}

	/** The property holder (a DrawingProps or a PictureShape), null when none is set. */
	public BaseValue getDrawingProps() {
		return props;
	}

	public int size() {
		return ArchiveCodec.countItems((ArrayValue) children);
	}

	public EngineObject childAt(int index) {
		return (EngineObject) ArchiveCodec.itemAt2(children, index);
	}

	public EngineObject get(int index) {
		return childAt(index);
	}

	public int indexOfChild(EngineObject shape) {
		return ArchiveCodec.indexOfObject(children, shape);
	}

	/** The child list holds this group as the child's parent and container. */
	private void adopt(EngineObject shape) {
		shape.container = this;
		shape.parent = this;
		if (shape instanceof DiagramShape2) {
			((DiagramShape2) shape).setParent(this);
		}
	}

	/** Appends the child; the list takes over the caller's reference. */
	public void appendChild(EngineObject shape) {
		adopt(shape);
		ArchiveCodec.appendItem(children, shape, false);
		refresh();
	}

	public void addChild(EngineObject shape) {
		appendChild(shape);
	}

	public void insertChild(EngineObject shape, int index) {
		adopt(shape);
		ArchiveCodec.insertItem(children, shape, index, false);
		refresh();
	}

	/**
	 * Moves every child into a new non-terminal group with the same owner and returns it; this
	 * group is left empty.
	 */
	public ConnectorShape detachChildren() {
		ConnectorShape out = new ConnectorShape(owner, false);
		int count = size();
		for (int i = 0; i < count; i++) {
			EngineObject item = (EngineObject) ArchiveCodec.removeItem(children, 0, false);
			out.appendChild(item);
		}
		refresh();
		return out;
	}

	/** A new group owned by newOwner with a duplicate of every child and the same frames. */
	public ConnectorShape cloneInto(BaseValue newOwner) {
		ConnectorShape out = new ConnectorShape(newOwner, terminal);
		out.primary = primary;
		out.setFrame(getPosition().getX(), getPosition().getY(), getWidth(), getHeight());
		out.setAnchorStart(childOffset.getX(), childOffset.getY());
		out.setAnchorEnd(childExtent.getX(), childExtent.getY());
		int count = size();
		for (int i = 0; i < count; i++) {
			out.appendChild(childAt(i).duplicate());
		}
		return out;
	}

	/** Releases the children of the slide that owned this list, then the list itself. */
	public void releaseOwner(Shape2 shape) {
		ArchiveCodec.releaseChildren(children);
		release();
	}

	/** A new nested group, appended to this one. */
	public ConnectorShape newConnector() {
		ConnectorShape out = new ConnectorShape(this, false);
		appendChild(out);
		return out;
	}

	/** Appends shape placed at x, y with the given size. */
	private <T extends EngineObject> T place(T shape, double x, double y, double width, double height) {
		shape.setFrame(x, y, width, height);
		appendChild(shape);
		return shape;
	}

	/** Appends shape placed between the corners left, top and right, bottom. */
	private <T extends EngineObject> T placeCorners(T shape, double left, double top, double right, double bottom) {
		return place(shape, left, top, right - left, bottom - top);
	}

	public RegularPolygon addShapeOfType(MutableString typeLabel, double x, double y, double width, double height,
			int typeId) {
		return place(new RegularPolygon(this, typeId, typeLabel), x, y, width, height);
	}

	public RoundRect addNamedShape(MutableString name, double x, double y, double width, double height) {
		return place(new RoundRect(this, name), x, y, width, height);
	}

	/** A free-form shape whose preset geometry is named by text. */
	public FreeformShape addTextBoxShape(double x, double y, double width, double height, MutableString text) {
		return place(new FreeformShape(this, text), x, y, width, height);
	}

	public FreeformShape addTextShape(double x, double y, double width, double height, MutableString text) {
		return addTextBoxShape(x, y, width, height, text);
	}

	/** The right-angle flag is the path's; addTriangleShape passes false through addNamedTriangle. */
	public Triangle addPathShape(double x, double y, double width, double height, boolean rightAngled) {
		Triangle shape = new Triangle(this, new MutableString("triangle"));
		shape.setRightAngled(rightAngled);
		return place(shape, x, y, width, height);
	}

	public Triangle addNamedTriangle(MutableString name, double x, double y, double width, double height) {
		return place(new Triangle(this, name), x, y, width, height);
	}

	/** A line of the connector type (straight, bent or curved), as Shape2.addConnectorShape asks for. */
	public LineShape addConnector(TextEnums.ConnectorType kind, double x, double y, double width, double height) {
		return place(new LineShape(this, kind), x, y, width, height);
	}

	public EllipseShape addEllipseShape(double x, double y, double width, double height) {
		return place(new EllipseShape(this, new MutableString("ellipse")), x, y, width, height);
	}

	public PictureShape2 addPictureShape(double x, double y, double width, double height) {
		return place(new PictureShape2(this, new MutableString("rect")), x, y, width, height);
	}

	public RoundRect createRect(MutableString geometry, double left, double top, double right, double bottom) {
		return placeCorners(new RoundRect(this, geometry), left, top, right, bottom);
	}

	public RegularPolygon createPolygon(MutableString geometry, double left, double top, double right, double bottom,
			int sides) {
		return placeCorners(new RegularPolygon(this, sides, geometry), left, top, right, bottom);
	}

	public EllipseShape createEllipse(double left, double top, double right, double bottom) {
		return placeCorners(new EllipseShape(this, new MutableString("ellipse")), left, top, right, bottom);
	}

	public Triangle createTriangle(MutableString name, double left, double top, double right, double bottom) {
		return placeCorners(new Triangle(this, name), left, top, right, bottom);
	}

	public Triangle createTriangle(double left, double top, double right, double bottom) {
		return createTriangle(new MutableString("triangle"), left, top, right, bottom);
	}

	public Triangle createRightTriangle(double left, double top, double right, double bottom, boolean rightAngled) {
		Triangle shape = new Triangle(this, new MutableString("rtTriangle"));
		shape.setRightAngled(rightAngled);
		return placeCorners(shape, left, top, right, bottom);
	}

	public LineShape createConnector(TextEnums.ConnectorType type, double left, double top, double right,
			double bottom) {
		return placeCorners(new LineShape(this, type), left, top, right, bottom);
	}

	public PictureShape2 createPicture(double left, double top, double width, double height) {
		return place(new PictureShape2(this, new MutableString("rect")), left, top, width, height);
	}

	public FreeformShape createPresetShape(double left, double top, double width, double height,
			MutableString geometry) {
		return place(new FreeformShape(this, geometry), left, top, width, height);
	}

	public void setTopLeft(double x, double y) {
		setOrigin(x, y);
	}

	public void setBottomRight(double x, double y) {
		setCenter(x, y);
	}

	public void setStartPoint(double x, double y) {
		setOrigin(x, y);
	}

	/** The top-left corner of the group's frame, as the anchors place a connector. */
	public void setLineOrigin(double x, double y) {
		setOrigin(x, y);
	}

	public void setCorner(double x, double y) {
		setCenter(x, y);
	}

	/** The top-left corner of the group's frame. */
	public Point2 getPoint() {
		return getPosition();
	}

	/** A copy of the top-left corner of the group's frame; the caller releases it. */
	public Point2 getOrigin() {
		Point2 out = new Point2();
		out.setPosition(getPosition().getX(), getPosition().getY());
		return out;
	}

	/** Moves the top-left corner by dx, dy; the far corner stays. */
	public void relocate(double dx, double dy) {
		Point2 pos = getPosition();
		pos.storePosition(pos.getX() + dx, pos.getY() + dy);
		refresh();
	}

	public void setAnchorStart(double x, double y) {
		childOffset.setPosition(x, y);
	}

	public void setAnchorEnd(double x, double y) {
		childExtent.setPosition(x, y);
	}

	public void setOffsetBounds(double x, double y) {
		setAnchorEnd(x, y);
	}

	public Point2 getChildOffset() {
		return childOffset;
	}

	public Point2 getChildExtent() {
		return childExtent;
	}

	/** The origin of the child coordinate space, which the children's positions are relative to. */
	public Point2 getCenter() {
		return childOffset;
	}

	/** Group width over child-space width; 1 when the child space has no width. */
	public double getScaleX() {
		double childWidth = childExtent.getX() - childOffset.getX();
		return 0.0 < childWidth ? getWidth() / childWidth : 1.0;
	}

	public double getScaleY() {
		double childHeight = childExtent.getY() - childOffset.getY();
		return 0.0 < childHeight ? getHeight() / childHeight : 1.0;
	}

	/** The group rotation in radians. */
	public void setGroupRotation(double radians) {
		this.angle = radians;
	}

	public double getAngle() {
		return angle;
	}

	public boolean isFlipH() {
		return getFlipH();
	}

	public boolean isFlipV() {
		return getFlipV();
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void dispose() {
		if (children != null) {
			ArchiveCodec.releaseChildren(children);
			children.release();
			children = null;
		}
		if (childOffset != null) {
			childOffset.release();
			childOffset = null;
		}
		if (childExtent != null) {
			childExtent.release();
			childExtent = null;
		}
		super.dispose();
	}
}
