/*
 * Collects a named list of sample shapes, kept in the order they are added. addShape gives each
 * shape its fill and stroke colors, a line width of 1 and the selected flag. The rectangle,
 * triangle, preset-name and transparent-rect helpers all go through addShape. addConnector builds
 * its line itself, with a line width of 2 and a fixed length, arrow size and tension.
 */
package com.valroro.notes;

import android.graphics.Color;

import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.FreeformShape;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.Triangle;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

import java.util.ArrayList;

class ShapeSet {

	String name;
	/**
	 * Order of addition is kept.
	 */
	ArrayList<DiagramShape2> shapes = new ArrayList<DiagramShape2>();
	
	public ShapeSet(String name) {
		this.name = name;
	}

	public LineShape addConnector(int strokeColor, Constants.LineStyle lineStyle, TextEnums.ConnectorType routing, Constants.ArrowType startHead, Constants.ArrowType endHead) {
		// A null routing becomes a straight connector; the later setConnectorType call runs only
		// when a routing was given.
		LineShape connectorShape = new LineShape(null, routing != null ? routing : TextEnums.ConnectorType._ct_straight);
		connectorShape.setSelected(true);
		connectorShape.setStrokeColor(strokeColor);
		connectorShape.setStyleMode(lineStyle);
		connectorShape.storeLineWidth(2);
		connectorShape.setLineLength(20);
		connectorShape.setArrowSize(20);
		connectorShape.setTension(0.5);
		connectorShape.setStartArrow(startHead);
		connectorShape.setEndArrow(endHead);
		if (routing != null)
			connectorShape.setConnectorType(routing);
		shapes.add(connectorShape);
		return connectorShape;
	}

	public void addTransparentRect() {
		RoundRect sampleShape = new RoundRect(null, new MutableString("rect"));
		sampleShape.setRounded(true);
		sampleShape.setCornerRadius(0.0);
		// Both colors have alpha 0, so the rectangle is invisible. Rounding is on, but the corner
		// radius is 0.
		addShape(sampleShape, Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
	}

	public void addShape(DiagramShape2 shape, int fillColor, int strokeColor) {
		shape.setSolidFill(fillColor);
		shape.setStrokeColor(strokeColor);
		shape.storeLineWidth(1);
		shape.setSelected(true);
		shapes.add(shape);
	}

	public void addNamedShape(String shape, int fillColor, int strokeColor) {
		DiagramShape2 sampleShape = new FreeformShape(null, new MutableString(shape));
		// Names are matched case-insensitively. Only these two presets get width and height
		// ratios; other names keep what the constructor sets.
		if (shape.equalsIgnoreCase("leftRightArrow")) {
			sampleShape.setWidthRatio(1.75);
			sampleShape.setHeightRatio(2.0);
		}
		else if (shape.equalsIgnoreCase("upDownArrow")) {
			sampleShape.setWidthRatio(2.0);
			sampleShape.setHeightRatio(1.75);
		}
		addShape(sampleShape, fillColor, strokeColor);
	}
	
	public void addRectangle(boolean rounded, int fillColor, int strokeColor) {
		DiagramShape2 sampleShape = new RoundRect(null, new MutableString(rounded ? "roundRect" : "rect"));
		addShape(sampleShape, fillColor, strokeColor);
	}
	
	public void addTriangle(boolean right, boolean flipped, int fillColor, int strokeColor) {
		Triangle sampleShape = new Triangle(null, new MutableString(right ? "rtTriangle" : "triangle"));
		// A right triangle stores the opposite of flipped; for the plain triangle, flipped is
		// ignored.
		if (right)
			sampleShape.setFlipped(!flipped);
		addShape(sampleShape, fillColor, strokeColor);
	}
}
