package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A group of a sheet drawing, as DrawnShape reads it: the shape container flagged fGroup that
 * opens a shape group (0xF003) becomes this group, and the shapes after it in that group are made
 * by its add methods, appended to it. Its FSPGR rectangle (the container's shape record) is the
 * child coordinate space, in inches (914400 per inch) as ShapeConverter2 reads the binary slide
 * groups. Each add method places the new shape at x, y with the given size and returns it; the
 * group's list owns it. Lines come from ConnectorShape.addConnector (EscherParts.ConnectorType is
 * the same ShapeTypes enum), named rectangles from addNamedShape.
 */
class ParentShape extends ConnectorShape {

	public ParentShape(BaseValue owner, QuadIntRecord bounds) {
		super(owner, false);
		if (bounds != null) {
			setAnchorStart(bounds.firstValue / 914400.0, bounds.secondValue / 914400.0);
			setAnchorEnd(bounds.thirdValue / 914400.0, bounds.fourthValue / 914400.0);
		}
	}

	private <T extends EngineObject> T add(T shape, double x, double y, double width, double height) {
		shape.setFrame(x, y, width, height);
		appendChild(shape);
		return shape;
	}

	/** A callout named by its preset (DrawingXmlUtil.presetShape). */
	public CalloutShape addCallout(double x, double y, double width, double height, MutableString name) {
		return add(new CalloutShape(this, name), x, y, width, height);
	}

	/** Any other preset shape, named by its preset. */
	public FreeformShape addAutoShape(double x, double y, double width, double height, MutableString name) {
		return add(new FreeformShape(this, name), x, y, width, height);
	}

	public PictureShape2 addPicture(double x, double y, double width, double height) {
		return addPictureShape(x, y, width, height);
	}

	public EllipseShape addEllipse(double x, double y, double width, double height) {
		return addEllipseShape(x, y, width, height);
	}

	public Triangle addTriangleShape(MutableString name, double x, double y, double width, double height) {
		return addNamedTriangle(name, x, y, width, height);
	}

	/** A right triangle (rtTriangle); rightAngled is kept as its flag. */
	public Triangle addRightTriangle(double x, double y, double width, double height, boolean rightAngled) {
		Triangle shape = new Triangle(this, new MutableString("rtTriangle"));
		shape.setRightAngled(rightAngled);
		return add(shape, x, y, width, height);
	}

	/** A regular polygon of sides vertices, named by its preset. */
	public RegularPolygon addPolygon(MutableString name, double x, double y, double width, double height, int sides) {
		return add(new RegularPolygon(this, sides, name), x, y, width, height);
	}
}
