package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.o2.document.LayerPlacement;
import com.valroro.text.BaseValue;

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
		this.owner = owner;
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
	}

	public void setShape(BaseValue shape)
	{
		this.shape = shape;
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
			this.owner = null;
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
}
