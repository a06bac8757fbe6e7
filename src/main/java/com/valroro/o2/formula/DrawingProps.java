package com.valroro.o2.formula;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.Constants;
import com.valroro.o2.document.LayerPlacement;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * The anchor of a floating drawing in a word document: the field or frame that owns it, the shape,
 * its layer (index and z-order), where it sits (alignment or absolute/percent offset, each relative
 * to page, margin, column or paragraph), its size (absolute or percent of a reference), how text
 * wraps around it and the frame border. Lengths are in inches, as the page layout reads them.
 */
public class DrawingProps extends BaseValue
{
	/** The frame border the border actions change and undo. */
	public static class FrameBorder
	{
		public int color;
		public double opacity = 1.0;
		public Constants.LineStyle style = Constants.LineStyle._ls_solid;
		public boolean visible;
		public double width;

		public void setColor(int color)
		{
			this.color = color;
		}

		public void setOpacity(double opacity)
		{
			this.opacity = opacity;
		}

		public void setStyle(Constants.LineStyle style)
		{
			this.style = style;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		public void setWidth(double width)
		{
			this.width = width;
		}

		public void copyTo(FrameBorder target)
		{
			target.color = color;
			target.opacity = opacity;
			target.style = style;
			target.visible = visible;
			target.width = width;
		}
	}

	/** The field, frame or chart shape that holds this drawing; null once detached. */
	protected BaseValue owner;
	protected BaseValue shape;
	/** Index of the layer in the document's drawing list. */
	protected int index;
	protected int zOrder;
	protected boolean detached;
	protected boolean behind;
	protected boolean restartFlag;

	protected double left;
	protected double top;
	protected double width;
	protected double height;
	protected double distance;
	protected float opacity = 1.0f;

	protected LayoutEnums.HorizontalAlign horizontalAlignment = LayoutEnums.HorizontalAlign._dha_absolute;
	protected LayerPlacement.HorizontalRelativeTo horizontalRelativeTo = LayerPlacement.HorizontalRelativeTo._dhrt_invalid;
	protected LayoutEnums.HorizontalRelation horizontalRelation = LayoutEnums.HorizontalRelation._dhrt_column;
	protected double horizontalPercent;
	protected double horizontalAbsolute;

	protected LayoutEnums.VerticalAlign verticalAlignment = LayoutEnums.VerticalAlign._dva_absolute;
	protected LayerPlacement.VerticalRelativeTo verticalRelativeTo = LayerPlacement.VerticalRelativeTo._dvrt_invalid;
	protected LayoutEnums.VerticalRelation verticalRelation = LayoutEnums.VerticalRelation._dvrt_paragraph;
	protected double verticalPercent;
	protected double verticalAbsolute;

	protected LayerPlacement.WidthType widthType = LayerPlacement.WidthType._dwt_absolute;
	protected LayerPlacement.HorizontalRelativeTo widthRelativeTo = LayerPlacement.HorizontalRelativeTo._dhrt_invalid;
	protected double widthPercent;
	protected LayerPlacement.HeightType heightType = LayerPlacement.HeightType._dht_absolute;
	protected LayerPlacement.VerticalRelativeTo heightRelativeTo = LayerPlacement.VerticalRelativeTo._dvrt_invalid;
	protected double heightPercent;

	protected ShapeTypes.WrapType wrapType = ShapeTypes.WrapType._wt_none;
	protected DrawingTypes.TextWrapSide wrapSide = DrawingTypes.TextWrapSide._dwtt_both_sides;
	protected boolean wrapAnchorOnly;

	protected FrameBorder borders = new FrameBorder();

	public DrawingProps(BaseValue owner)
	{
		setOwner(owner);
	}

	/** The constant of type with the same name as value, or fallback: the same setting kept in another enum family. */
	static <E extends Enum<E>> E sameName(Class<E> type, Enum<?> value, E fallback)
	{
		if (value != null)
			for (E each : type.getEnumConstants())
				if (each.name().equals(value.name()))
					return each;
		return fallback;
	}

	public void setOwner(BaseValue owner)
	{
		this.owner = owner;
		this.anchor = owner instanceof NumberedField ? (NumberedField) owner : null;
	}

	public void setShape(BaseValue shape)
	{
		// the drawing keeps its own reference: callers release theirs once it is set
		if (shape != null)
			shape.retain();
		this.shape = shape;
	}

	/** The field that holds this drawing in the text (see setOwner); null for any other owner. */
	public LayoutNode2 getOwner()
	{
		return owner instanceof LayoutNode2 ? (LayoutNode2) owner : null;
	}

	/** Puts shape into this drawing (see setShape). */
	public void addShape(EngineObject shape)
	{
		setShape(shape);
	}

	/** The drawing's shape (see setShape). */
	public EngineObject getShape()
	{
		return (EngineObject) shape;
	}

	/** The shape model the views' frames show (UndoCookie.shapeRef): the drawing's shape. */
	public EngineObject getModel()
	{
		return getShape();
	}

	/** Takes the drawing out of the document; restore puts it back. */
	public void detach()
	{
		detached = true;
	}

	/** Detaches the drawing when owner is the one that holds it. */
	public void detach(BaseValue owner)
	{
		if (this.owner == owner)
		{
			detach();
			setOwner(null);
		}
	}

	public void restore()
	{
		detached = false;
	}

	public boolean isDetached()
	{
		return detached;
	}

	/** New pictures: placed absolutely and wrapped square, with no border. */
	public void applyDefaults()
	{
		wrapType = ShapeTypes.WrapType._wt_wrap_square;
		wrapSide = DrawingTypes.TextWrapSide._dwtt_both_sides;
		horizontalAlignment = LayoutEnums.HorizontalAlign._dha_absolute;
		verticalAlignment = LayoutEnums.VerticalAlign._dva_absolute;
		widthType = LayerPlacement.WidthType._dwt_absolute;
		heightType = LayerPlacement.HeightType._dht_absolute;
		borders.visible = false;
	}

	public int getIndex()
	{
		return index;
	}

	public int getLayerIndex()
	{
		return index;
	}

	public int getLayerId()
	{
		return index;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public int getZIndex()
	{
		return zOrder;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public boolean isRestartFlag()
	{
		return restartFlag;
	}

	public void setBehindFlag(boolean behind)
	{
		this.behind = behind;
	}

	public boolean isBehind()
	{
		return behind;
	}

	public double getLeft()
	{
		return left;
	}

	public double getTop()
	{
		return top;
	}

	public double getX()
	{
		return left;
	}

	public double getY()
	{
		return top;
	}

	public double getRight()
	{
		return left + width;
	}

	public double getBottom()
	{
		return top + height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public void setLeft(double left)
	{
		this.left = left;
	}

	public void setTop(double top)
	{
		this.top = top;
	}

	public void setWidth(double width)
	{
		this.width = width;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	/** Moves the drawing to layer index with the given bounding box. */
	public void setBounds(int index, double x, double y, double width, double height)
	{
		this.index = index;
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	/** A copy of this drawing placed in layer index with the given box. */
	public DrawingProps createLayer(int index, double x, double y, double width, double height)
	{
		DrawingProps layer = copy();
		layer.detached = false;
		layer.setBounds(index, x, y, width, height);
		return layer;
	}

	public DrawingProps getLayer()
	{
		return this;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}

	public float getOpacity()
	{
		return opacity;
	}

	// horizontal position

	public LayoutEnums.HorizontalAlign getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(LayoutEnums.HorizontalAlign alignment)
	{
		this.horizontalAlignment = alignment;
	}

	public void setHorizontalAlignment(LayoutEnums.HorizontalAlign alignment, LayerPlacement.HorizontalRelativeTo relativeTo)
	{
		this.horizontalAlignment = alignment;
		this.horizontalRelativeTo = relativeTo;
	}

	public void setHorizontalAlign(LayoutEnums.HorizontalAlign align)
	{
		this.horizontalAlignment = sameName(LayoutEnums.HorizontalAlign.class, align, LayoutEnums.HorizontalAlign._dha_invalid);
	}

	public LayerPlacement.HorizontalRelativeTo getHorizontalRelativeTo()
	{
		return horizontalRelativeTo;
	}

	public void setHorizontalRelTo(DrawingLayout.HorizontalRelativeFrom relativeTo)
	{
		this.horizontalRelativeTo = sameName(LayerPlacement.HorizontalRelativeTo.class, relativeTo, LayerPlacement.HorizontalRelativeTo._dhrt_invalid);
	}

	public LayoutEnums.HorizontalRelation getHorizontalRelation()
	{
		return horizontalRelation;
	}

	public void setHorizontalRelation(LayoutEnums.HorizontalRelation relation)
	{
		this.horizontalRelation = relation;
	}

	public double getHorizontalPercent()
	{
		return horizontalPercent;
	}

	public double getHorizontalAbsolute()
	{
		return horizontalAbsolute;
	}

	public void setHorizontalPercent(double percent, LayerPlacement.HorizontalRelativeTo relativeTo)
	{
		this.horizontalAlignment = LayoutEnums.HorizontalAlign._dha_percentage;
		this.horizontalPercent = percent;
		this.horizontalRelativeTo = relativeTo;
	}

	public void setHorizontalAbsolute(double offset, LayerPlacement.HorizontalRelativeTo relativeTo)
	{
		this.horizontalAlignment = LayoutEnums.HorizontalAlign._dha_absolute;
		this.horizontalAbsolute = offset;
		this.horizontalRelativeTo = relativeTo;
	}

	// vertical position

	public LayoutEnums.VerticalAlign getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public void setVerticalAlignment(LayoutEnums.VerticalAlign alignment)
	{
		this.verticalAlignment = alignment;
	}

	public void setVerticalAlignment(LayoutEnums.VerticalAlign alignment, LayerPlacement.VerticalRelativeTo relativeTo)
	{
		this.verticalAlignment = alignment;
		this.verticalRelativeTo = relativeTo;
	}

	public void setVerticalAlign(LayoutEnums.VerticalAlign align)
	{
		this.verticalAlignment = sameName(LayoutEnums.VerticalAlign.class, align, LayoutEnums.VerticalAlign._dva_invalid);
	}

	public LayerPlacement.VerticalRelativeTo getVerticalRelativeTo()
	{
		return verticalRelativeTo;
	}

	public void setVerticalRelTo(DrawingLayout.VerticalRelativeFrom relativeTo)
	{
		this.verticalRelativeTo = sameName(LayerPlacement.VerticalRelativeTo.class, relativeTo, LayerPlacement.VerticalRelativeTo._dvrt_invalid);
	}

	public LayoutEnums.VerticalRelation getVerticalRelation()
	{
		return verticalRelation;
	}

	public void setVerticalRelation(LayoutEnums.VerticalRelation relation)
	{
		this.verticalRelation = relation;
	}

	public double getVerticalPercent()
	{
		return verticalPercent;
	}

	public double getVerticalAbsolute()
	{
		return verticalAbsolute;
	}

	public void setVerticalPercent(double percent, LayerPlacement.VerticalRelativeTo relativeTo)
	{
		this.verticalAlignment = LayoutEnums.VerticalAlign._dva_percentage;
		this.verticalPercent = percent;
		this.verticalRelativeTo = relativeTo;
	}

	public void setVerticalAbsolute(double offset, LayerPlacement.VerticalRelativeTo relativeTo)
	{
		this.verticalAlignment = LayoutEnums.VerticalAlign._dva_absolute;
		this.verticalAbsolute = offset;
		this.verticalRelativeTo = relativeTo;
	}

	// size

	public LayerPlacement.WidthType getWidthType()
	{
		return widthType;
	}

	public void setWidthType(DrawingLayout.WidthType type)
	{
		this.widthType = sameName(LayerPlacement.WidthType.class, type, LayerPlacement.WidthType._dwt_absolute);
	}

	public LayerPlacement.HorizontalRelativeTo getWidthRelativeTo()
	{
		return widthRelativeTo;
	}

	public void setWidthRelTo(DrawingLayout.HorizontalRelativeFrom relativeTo)
	{
		this.widthRelativeTo = sameName(LayerPlacement.HorizontalRelativeTo.class, relativeTo, LayerPlacement.HorizontalRelativeTo._dhrt_invalid);
	}

	public double getWidthPercent()
	{
		return widthPercent;
	}

	public double getWidthAbsolute()
	{
		return width;
	}

	public void setWidthPercent(double percent, LayerPlacement.HorizontalRelativeTo relativeTo)
	{
		this.widthType = LayerPlacement.WidthType._dwt_percentage;
		this.widthPercent = percent;
		this.widthRelativeTo = relativeTo;
	}

	public void setWidthAbsolute(double width)
	{
		this.widthType = LayerPlacement.WidthType._dwt_absolute;
		this.width = width;
	}

	public LayerPlacement.HeightType getHeightType()
	{
		return heightType;
	}

	public void setHeightType(LayerPlacement.HeightType type)
	{
		this.heightType = type;
	}

	public LayerPlacement.VerticalRelativeTo getHeightRelativeTo()
	{
		return heightRelativeTo;
	}

	public void setHeightRelTo(DrawingLayout.VerticalRelativeFrom relativeTo)
	{
		this.heightRelativeTo = sameName(LayerPlacement.VerticalRelativeTo.class, relativeTo, LayerPlacement.VerticalRelativeTo._dvrt_invalid);
	}

	public double getHeightPercent()
	{
		return heightPercent;
	}

	public double getHeightAbsolute()
	{
		return height;
	}

	public void setHeightPercent(double percent, LayerPlacement.VerticalRelativeTo relativeTo)
	{
		this.heightType = LayerPlacement.HeightType._dht_percentage;
		this.heightPercent = percent;
		this.heightRelativeTo = relativeTo;
	}

	public void setHeightAbsolute(double height)
	{
		this.heightType = LayerPlacement.HeightType._dht_absolute;
		this.height = height;
	}

	// wrapping

	public ShapeTypes.WrapType getWrapType()
	{
		return wrapType;
	}

	public void setWrapType(ShapeTypes.WrapType wrapType)
	{
		this.wrapType = wrapType;
	}

	public DrawingTypes.TextWrapSide getWrapSide()
	{
		return wrapSide;
	}

	public void setWrapText(DrawingTypes.TextWrapSide side)
	{
		this.wrapSide = side;
	}

	public void setWrapAnchorOnly(boolean anchorOnly)
	{
		this.wrapAnchorOnly = anchorOnly;
	}

	public boolean isWrapAnchorOnly()
	{
		return wrapAnchorOnly;
	}

	// the RTF reader's shape properties, each kept in the setting of the same name

	public void setProperty(ShapeTypes.WrapType wrapType)
	{
		this.wrapType = wrapType;
	}

	public void setProperty(LayoutEnums.HorizontalAlign align)
	{
		setHorizontalAlign(align);
	}

	public void setProperty(LayoutEnums.VerticalAlign align)
	{
		setVerticalAlign(align);
	}

	public void setProperty(LayoutEnums.HorizontalRelative relative)
	{
		this.horizontalRelation = sameName(LayoutEnums.HorizontalRelation.class, relative, horizontalRelation);
	}

	public void setProperty(LayoutEnums.VerticalRelative relative)
	{
		this.verticalRelation = sameName(LayoutEnums.VerticalRelation.class, relative, verticalRelation);
	}

	// border

	public FrameBorder getBorders()
	{
		return borders;
	}

	public int getBorderColor()
	{
		return borders.color;
	}

	public double getBorderOpacity()
	{
		return borders.opacity;
	}

	public Constants.LineStyle getBorderStyle()
	{
		return borders.style;
	}

	public double getBorderWidth()
	{
		return borders.width;
	}

	public void copyTo(DrawingProps target)
	{
		target.owner = owner;
		target.shape = shape;
		target.index = index;
		target.zOrder = zOrder;
		target.detached = detached;
		target.behind = behind;
		target.restartFlag = restartFlag;
		target.left = left;
		target.top = top;
		target.width = width;
		target.height = height;
		target.distance = distance;
		target.opacity = opacity;
		target.horizontalAlignment = horizontalAlignment;
		target.horizontalRelativeTo = horizontalRelativeTo;
		target.horizontalRelation = horizontalRelation;
		target.horizontalPercent = horizontalPercent;
		target.horizontalAbsolute = horizontalAbsolute;
		target.verticalAlignment = verticalAlignment;
		target.verticalRelativeTo = verticalRelativeTo;
		target.verticalRelation = verticalRelation;
		target.verticalPercent = verticalPercent;
		target.verticalAbsolute = verticalAbsolute;
		target.widthType = widthType;
		target.widthRelativeTo = widthRelativeTo;
		target.widthPercent = widthPercent;
		target.heightType = heightType;
		target.heightRelativeTo = heightRelativeTo;
		target.heightPercent = heightPercent;
		target.wrapType = wrapType;
		target.wrapSide = wrapSide;
		target.wrapAnchorOnly = wrapAnchorOnly;
		borders.copyTo(target.borders);
		target.anchor = anchor;
		copySettingsTo(target);
	}

	@Override
	public DrawingProps copy()
	{
		DrawingProps c = new DrawingProps(owner);
		copyTo(c);
		return c;
	}

	@Override
	public DrawingProps duplicate()
	{
		return copy();
	}

	// ---- the anchor node, record I/O, moves and the shape handler's settings ----

	/** The floating field that anchors this drawing in the text (the owner when it is one). */
	public NumberedField anchor;

	// What the word document's shape handler (CellFormatVisitor) reports of the shape; the border
	// settings go to borders, with an undo entry when the document records.
	protected double scale = 1.0;
	protected int lineWidthIndex;
	protected Constants.ArrowType penStyle;
	protected Constants.ArrowType endArrow;
	protected Constants.TextAnchor textAnchor;
	protected TextParagraph text;
	protected ShapeTypes.FillKind fillKind;
	protected boolean locked;
	protected boolean hidden;
	protected boolean anchored;
	protected boolean wrapped;
	protected double margin;
	protected double leftInset;
	protected double rightInset;
	protected double topInset;
	protected double bottomInset;
	protected double spacing;
	protected double lineWidth;
	protected ShapeTypes.ConnectorType connectorType;
	protected double rotation;
	protected double fillOpacity = 1.0;
	protected double cornerRadius;
	protected double brightness;
	protected int rawOpacity;
	protected boolean visible = true;
	protected boolean filled = true;
	protected boolean mirrored;
	protected boolean inverted;

	/** Record bytes before the shape: see writeTo. */
	static final int FIXED_SIZE = 4 + 4 + 1 + 5 * 8 + 4 + 13 + 6 * 8 + 4 + 8 + 8;

	/** The document the anchor field is in; null while the drawing has no field. */
	DocumentEditor2 getOwnerDocument()
	{
		return owner instanceof LayoutNode2 ? ((LayoutNode2) owner).getDocument() : null;
	}

	/** Records entry into the owner document's undo history when it records. */
	void record(LayerReferenceAction entry)
	{
		DocumentEditor2 document = getOwnerDocument();
		if (document != null && document.isRecording())
		{
			entry.captureState();
			document.addAction((CursorState2) entry.autorelease());
		}
		else
			entry.release();
	}

	void copySettingsTo(DrawingProps target)
	{
		target.scale = scale;
		target.lineWidthIndex = lineWidthIndex;
		target.penStyle = penStyle;
		target.endArrow = endArrow;
		target.textAnchor = textAnchor;
		target.setText(text);
		target.fillKind = fillKind;
		target.locked = locked;
		target.hidden = hidden;
		target.anchored = anchored;
		target.wrapped = wrapped;
		target.margin = margin;
		target.leftInset = leftInset;
		target.rightInset = rightInset;
		target.topInset = topInset;
		target.bottomInset = bottomInset;
		target.spacing = spacing;
		target.lineWidth = lineWidth;
		target.connectorType = connectorType;
		target.rotation = rotation;
		target.fillOpacity = fillOpacity;
		target.cornerRadius = cornerRadius;
		target.brightness = brightness;
		target.rawOpacity = rawOpacity;
		target.visible = visible;
		target.filled = filled;
		target.mirrored = mirrored;
		target.inverted = inverted;
	}

	// border: the shape's line format (ShapeFormat) is the frame border

	/** The line colour (ShapeFormat.setColor), as given. */
	public void setIndex(int color)
	{
		if (borders.color != color)
		{
			record(new SetBorderColorAction(getOwnerDocument(), this, color));
			borders.setColor(color);
		}
	}

	/** The line dash style (ShapeFormat.setDashStyle). */
	public void setFillStyle(Constants.LineStyle style)
	{
		if (borders.style != style)
		{
			record(new SetBorderStyleAction(getOwnerDocument(), this, style));
			borders.setStyle(style);
		}
	}

	/** Whether the line shows (ShapeFormat.setVisible). */
	public void setFlag(boolean visible)
	{
		if (borders.visible != visible)
		{
			record(new SetBorderVisibilityAction(getOwnerDocument(), this, visible));
			borders.setVisible(visible);
		}
	}

	/** The line width (ShapeFormat.setWidth). */
	public void setOffsetX(double width)
	{
		if (borders.width != width)
		{
			record(new SetBorderWidthAction(getOwnerDocument(), this, width));
			borders.setWidth(width);
		}
	}

	// the shape's other settings, as the handler reports them

	/** Kept between 0 and 1, as PictureShape.setScale. */
	public void setScale(double scale)
	{
		this.scale = Math.min(Math.max(scale, 0.0), 1.0);
	}

	public void setLineWidthIndex(int index)
	{
		this.lineWidthIndex = index;
	}

	/** The line's start arrow. */
	public void setPenStyle(Constants.ArrowType arrow)
	{
		this.penStyle = arrow;
	}

	/** The line's end arrow. */
	public void setWrapType(Constants.ArrowType arrow)
	{
		this.endArrow = arrow;
	}

	/** The anchoring of the shape's text. */
	public void setTextAnchor(Constants.TextAnchor anchor)
	{
		this.textAnchor = anchor;
	}

	/** The shape's text; the drawing keeps its own reference. */
	public void setText(TextParagraph text)
	{
		if (this.text == text)
			return;
		if (text != null)
			text.retain();
		if (this.text != null)
			this.text.release();
		this.text = text;
	}

	/** The shape's fill kind. */
	public void setFillKind(ShapeTypes.FillKind kind)
	{
		this.fillKind = kind;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setAnchored(boolean anchored)
	{
		this.anchored = anchored;
	}

	public void setWrapped(boolean wrapped)
	{
		this.wrapped = wrapped;
	}

	public void setMargin(double margin)
	{
		this.margin = margin;
	}

	public void setLeftInset(double inset)
	{
		this.leftInset = inset;
	}

	public void setRightInset(double inset)
	{
		this.rightInset = inset;
	}

	public void setTopInset(double inset)
	{
		this.topInset = inset;
	}

	public void setBottomInset(double inset)
	{
		this.bottomInset = inset;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public void setLineWidth(double width)
	{
		this.lineWidth = width;
	}

	/** The line's connector routing (PictureShape.setTextAlign, CellFormatVisitor.setConnectorType). */
	public void setConnectorType(ShapeTypes.ConnectorType type)
	{
		this.connectorType = type;
	}

	/** The line's end arrow (as setWrapType), which PictureShape.setDashStyle compares with LineShape.getDashStyle. */
	public void setEndArrow(Constants.ArrowType arrow)
	{
		this.endArrow = arrow;
	}

	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	/** The fill's opacity, 0 to 1 (PictureShape clamps it). */
	public void setOpacityFraction(double opacity)
	{
		this.fillOpacity = opacity;
	}

	/** The triangle's ratio (PictureShape.setCornerRadius compares Triangle.getRatio). */
	public void setCornerRadius(double ratio)
	{
		this.cornerRadius = ratio;
	}

	/** The rounded rectangle's radius (PictureShape.setBrightness compares RoundRect.getRadius). */
	public void setBrightness(double radius)
	{
		this.brightness = radius;
	}

	/** The shape format's colour value as stored (PictureShape.setOpacityRaw compares getOpacity). */
	public void setOpacityRaw(int value)
	{
		this.rawOpacity = value;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** Whether the shape format shows (PictureShape.setFilled compares ShapeFormat.isVisible). */
	public void setFilled(boolean filled)
	{
		this.filled = filled;
	}

	/** RoundRect.isRounded, as PictureShape.setMirrored compares it. */
	public void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	/** RoundRect.isSelected, as PictureShape.setInverted compares it. */
	public void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}

	/** PictureShape.dispose: the drawing lets go of owner and is released. */
	public void dispose(BaseValue owner)
	{
		detach(owner);
		release();
	}

	// where the drawing sits in the text

	/** The drawing's shape, the one the document's drawings are synced from. */
	public EngineObject getSource()
	{
		return getShape();
	}

	/** The shape drawn in the frame; its bounds are in the frame's space. */
	public EngineObject getFrame()
	{
		return getShape();
	}

	/** The paragraph that holds the anchor field; null without one. */
	public DataCell getParagraph()
	{
		LayoutNode2 node = anchor != null ? anchor.parent : null;
		while (node != null && !(node instanceof DataCell))
			node = node.parent;
		return (DataCell) node;
	}

	/**
	 * Places the drawing at x, y (inches, absolute from its references) with the given size, as
	 * dragging it does, recording the change. When offset (a position in the text) lies outside the
	 * anchor's paragraph, the drawing is anchored again there: a new field takes it and the old
	 * field is deleted. Returns that new field, or null when the anchor stays.
	 */
	public NumberedField moveTo(int offset, float x, float y, float width, float height)
	{
		if (getShape() != null)
			record(new SetExtentAction(getOwnerDocument(), this, index, x, y, width, height));
		setHorizontalAbsolute(x, horizontalRelativeTo);
		setVerticalAbsolute(y, verticalRelativeTo);
		setWidthAbsolute(width);
		setHeightAbsolute(height);
		setBounds(index, x, y, width, height);

		DocumentEditor2 document = getOwnerDocument();
		DataCell paragraph = getParagraph();
		if (document == null || paragraph == null)
			return null;
		int start = paragraph.getStart();
		if (offset >= start && offset < start + paragraph.getLength())
			return null;

		TextCursor old = new TextCursor(anchor, 0);
		old.ascendToRoot();
		int oldPosition = old.getPosition();
		old.release();
		TextCursor cursor = document.getStartCursor();
		cursor.moveBy(offset);
		NumberedField field = document.insertShapeStyled(getShape(), this, cursor, x, y, width, height);
		cursor.release();
		if (field == null)
			return null;
		if (offset <= oldPosition)
			oldPosition++;
		TextCursor from = document.getStartCursor();
		from.moveBy(oldPosition);
		TextCursor to = from.copy();
		to.moveBy(1);
		document.deleteRange(from, to);
		from.release();
		to.release();
		return field;
	}

	/**
	 * Makes the floating drawing inline where its anchor is (the reverse of
	 * PictureShape.convertToFloating): the anchor field is deleted and a picture, or a shape of the
	 * same kind and size, is put in the line in its place with the shape's attributes. Null when
	 * the drawing has no field or shape, or the shape's kind can't be placed inline.
	 */
	public AnchoredObject toInlineObject()
	{
		DocumentEditor2 document = getOwnerDocument();
		EngineObject shape = getShape();
		if (document == null || anchor == null || shape == null)
			return null;
		TextCursor cursor = new TextCursor(anchor, 0);
		cursor.ascendToRoot();
		TextCursor end = cursor.copy();
		end.moveBy(1);
		shape.retain();
		document.deleteRange(cursor, end);
		end.release();

		PictureShape inline = null;
		if (shape instanceof PictureShape2)
			inline = document.insertSymbol(cursor, ((PictureShape2) shape).picture);
		else
		{
			ShapeTypes.ShapeKind kind = EngineObject.kindOf(shape);
			if (kind != ShapeTypes.ShapeKind.st_unknown)
				inline = document.insertImage(cursor, kind, width, height);
		}
		if (inline != null && inline.getShape() instanceof DiagramShape2 && shape instanceof DiagramShape2)
			((DiagramShape2) inline.getShape()).copyAttributes((DiagramShape2) shape, shape instanceof PictureShape2 ? -644 : -516);
		shape.release();
		cursor.release();
		return inline != null ? new InlineObject(inline, this) : null;
	}

	/** The inline node toInlineObject made, with the drawing it was made from. */
	static class InlineObject implements AnchoredObject
	{
		final PictureShape node;
		final DrawingProps drawing;

		InlineObject(PictureShape node, DrawingProps drawing)
		{
			this.node = node;
			this.drawing = drawing;
		}

		@Override
		public int getPosition()
		{
			return node.getStart();
		}

		@Override
		public DrawingProps getAnchor()
		{
			return drawing;
		}
	}

	// record I/O (NumberedField writes the drawing after its own fields)

	/** The bytes writeTo writes: the fixed fields, the shape's kind and length, then the shape. */
	public int computeByteSize(OwnedDirtyFlag context)
	{
		EngineObject shape = getShape();
		return FIXED_SIZE + 2 + 4 + (shape != null ? shape.getByteSize() : 0);
	}

	static <E extends Enum<E>> E fromOrdinal(Class<E> type, byte b, E fallback)
	{
		E[] all = type.getEnumConstants();
		int i = b & 0xff;
		return i < all.length ? all[i] : fallback;
	}

	static byte ordinalOf(Enum<?> value)
	{
		return (byte) (value != null ? value.ordinal() : 0xff);
	}

	/**
	 * Little-endian throughout: index and z-order (4 bytes each), one flag byte (behind, restart,
	 * wrap anchor only, border visible), left, top, width, height and distance (8 each), opacity
	 * (4), thirteen one-byte enum ordinals (horizontal alignment, relative-to and relation, the
	 * same three vertically, width type and relative-to, height type and relative-to, wrap type,
	 * wrap side, border style), the six percent and absolute values (8 each), the border colour (4),
	 * opacity and width (8 each); then the shape as PictureShape writes it: its kind (2), the length
	 * of its bytes (4) and the bytes.
	 */
	public void writeTo(byte[] b, ByteBuf p, OwnedDirtyFlag context)
	{
		ByteBuffer out = ByteBuffer.wrap(b, p.getPosition(), FIXED_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(index).putInt(zOrder);
		out.put((byte) ((behind ? 1 : 0) | (restartFlag ? 2 : 0) | (wrapAnchorOnly ? 4 : 0) | (borders.visible ? 8 : 0)));
		out.putDouble(left).putDouble(top).putDouble(width).putDouble(height).putDouble(distance).putFloat(opacity);
		out.put(ordinalOf(horizontalAlignment)).put(ordinalOf(horizontalRelativeTo)).put(ordinalOf(horizontalRelation));
		out.put(ordinalOf(verticalAlignment)).put(ordinalOf(verticalRelativeTo)).put(ordinalOf(verticalRelation));
		out.put(ordinalOf(widthType)).put(ordinalOf(widthRelativeTo)).put(ordinalOf(heightType)).put(ordinalOf(heightRelativeTo));
		out.put(ordinalOf(wrapType)).put(ordinalOf(wrapSide)).put(ordinalOf(borders.style));
		out.putDouble(horizontalPercent).putDouble(horizontalAbsolute).putDouble(verticalPercent).putDouble(verticalAbsolute);
		out.putDouble(widthPercent).putDouble(heightPercent);
		out.putInt(borders.color).putDouble(borders.opacity).putDouble(borders.width);
		p.setPosition(p.getPosition() + FIXED_SIZE);

		EngineObject shape = getShape();
		int kind = EngineObject.kindOf(shape).getCode();
		int len = shape != null ? shape.getByteSize() : 0;
		BufferWriter writer = new BufferWriter(len);
		if (shape != null)
			shape.writeTo(writer, context);
		// the bytes actually written, not len, are stored and copied
		ByteBuf written = new ByteBuf(0);
		byte[] bytes = writer.takeBytes(written);
		ByteBuffer.wrap(b, p.getPosition(), 6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) kind).putInt(written.getPosition());
		p.setPosition(p.getPosition() + 6);
		if (bytes != null)
			System.arraycopy(bytes, 0, b, p.getPosition(), written.getPosition());
		p.setPosition(p.getPosition() + written.getPosition());
		writer.release();
	}

	/** Reads what writeTo writes; the shape is made anew (owned by this drawing) when one was written. */
	public void readFrom(byte[] b, ByteBuf p, OwnedDirtyFlag context)
	{
		ByteBuffer in = ByteBuffer.wrap(b, p.getPosition(), FIXED_SIZE + 6).order(ByteOrder.LITTLE_ENDIAN);
		index = in.getInt();
		zOrder = in.getInt();
		int flags = in.get();
		behind = (flags & 1) != 0;
		restartFlag = (flags & 2) != 0;
		wrapAnchorOnly = (flags & 4) != 0;
		borders.visible = (flags & 8) != 0;
		left = in.getDouble();
		top = in.getDouble();
		width = in.getDouble();
		height = in.getDouble();
		distance = in.getDouble();
		opacity = in.getFloat();
		horizontalAlignment = fromOrdinal(LayoutEnums.HorizontalAlign.class, in.get(), LayoutEnums.HorizontalAlign._dha_absolute);
		horizontalRelativeTo = fromOrdinal(LayerPlacement.HorizontalRelativeTo.class, in.get(), LayerPlacement.HorizontalRelativeTo._dhrt_invalid);
		horizontalRelation = fromOrdinal(LayoutEnums.HorizontalRelation.class, in.get(), LayoutEnums.HorizontalRelation._dhrt_column);
		verticalAlignment = fromOrdinal(LayoutEnums.VerticalAlign.class, in.get(), LayoutEnums.VerticalAlign._dva_absolute);
		verticalRelativeTo = fromOrdinal(LayerPlacement.VerticalRelativeTo.class, in.get(), LayerPlacement.VerticalRelativeTo._dvrt_invalid);
		verticalRelation = fromOrdinal(LayoutEnums.VerticalRelation.class, in.get(), LayoutEnums.VerticalRelation._dvrt_paragraph);
		widthType = fromOrdinal(LayerPlacement.WidthType.class, in.get(), LayerPlacement.WidthType._dwt_absolute);
		widthRelativeTo = fromOrdinal(LayerPlacement.HorizontalRelativeTo.class, in.get(), LayerPlacement.HorizontalRelativeTo._dhrt_invalid);
		heightType = fromOrdinal(LayerPlacement.HeightType.class, in.get(), LayerPlacement.HeightType._dht_absolute);
		heightRelativeTo = fromOrdinal(LayerPlacement.VerticalRelativeTo.class, in.get(), LayerPlacement.VerticalRelativeTo._dvrt_invalid);
		wrapType = fromOrdinal(ShapeTypes.WrapType.class, in.get(), ShapeTypes.WrapType._wt_none);
		wrapSide = fromOrdinal(DrawingTypes.TextWrapSide.class, in.get(), DrawingTypes.TextWrapSide._dwtt_both_sides);
		borders.style = fromOrdinal(Constants.LineStyle.class, in.get(), Constants.LineStyle._ls_solid);
		horizontalPercent = in.getDouble();
		horizontalAbsolute = in.getDouble();
		verticalPercent = in.getDouble();
		verticalAbsolute = in.getDouble();
		widthPercent = in.getDouble();
		heightPercent = in.getDouble();
		borders.color = in.getInt();
		borders.opacity = in.getDouble();
		borders.width = in.getDouble();
		ShapeTypes.ShapeKind kind = ShapeTypes.ShapeKind.fromCode(in.getShort() & 0xffff);
		int len = in.getInt();
		p.setPosition(p.getPosition() + FIXED_SIZE + 6);

		if (len > 0 || kind != ShapeTypes.ShapeKind.st_unknown)
		{
			EngineObject shape = EngineObject.create(kind, ShapeBuilder.presetGeometryName(kind), this);
			ByteArrayReader reader = new ByteArrayReader(b, p.getPosition(), len, false);
			shape.readAtom(reader, context);
			reader.release();
			setShape(shape);
			shape.release();
		}
		// moves by the stored length, so the next record stays aligned whatever the shape read
		p.setPosition(p.getPosition() + len);
	}
}
