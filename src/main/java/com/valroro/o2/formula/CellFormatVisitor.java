/*
 * Routes the property setters inherited from ShapeHandler to one target on a DiagramShape2. Most
 * setters first try props as a DrawingProps, then props as a PictureShape, and only when props is
 * neither do they write to the shape's overlay through ShapeUtils, ActSerializer or IdSource
 * helpers. A setter's name need not match what it writes on an overlay; for example, setTopInset
 * rotates the overlay and setCount sets its fill color. The init methods attach new records to an
 * EscherSpContainer. Helpers that receive this visitor as an argument can reach its public writer
 * and formatSettings fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class CellFormatVisitor extends ShapeHandler
{
    /** The visitor's writer; shapes write their raw property bytes through it as a ShapeWriter. */
    public Object writer = null;
    /** The options the document is read with (see ActSerializer.readDocument); the drawing reader gets them with each property (DrawingWriter.readValueWith). */
    public ExportOptions formatSettings = null;

    /**
     * After construction, writer holds a ShapeWriter rather than null.
     */
    public CellFormatVisitor()
    {
        writer = new ShapeWriter();
    }

    @Override
    public ShapeStyle createNode()
    {
        // Each call returns a new ShapeGroupEntry, so nodes are never shared between callers.
        return new ShapeGroupEntry();
    }

    @Override
    public void setAmount(DiagramShape2 shape, double value)
    {
        // Because props is tested first, a shape that has both a DrawingProps and an overlay only
        // has its DrawingProps scaled; the overlay is left unchanged.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setScale(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setScale(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setScaleFactor(shape.overlay, value);
    }

    @Override
    public void setSize(DiagramShape2 shape, double x, double y)
    {
        // Position is applied only to overlays: shapes whose props are DrawingProps or
        // PictureShape return here without any change.
        if ((shape.props instanceof DrawingProps) || (shape.props instanceof PictureShape))
            return;
        if (shape.overlay != null)
            ActSerializer.setScaledPosition(shape.overlay, x, y, this);
    }

    @Override
    public void setCount(DiagramShape2 shape, int i)
    {
        // On DrawingProps and PictureShape the integer becomes a line-width index, while on an
        // overlay the same integer is used as the fill color.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setLineWidthIndex(i);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setLineWidthIndex(i);
        else
        if (shape.overlay != null)
            ShapeUtils.setFillColor(shape.overlay, i);
    }

    @Override
    public void setCharProperty(DiagramShape2 shape, int i, char c)
    {
        if ((shape.props instanceof DrawingProps) || (shape.props instanceof PictureShape))
            return;
        if (shape.overlay != null);
    }

    @Override
    public void setRotation(DiagramShape2 shape, int i, double value)
    {
        if (shape.overlay != null) {
            return;
        } else {
            if (shape.customShape != null);
            return;
        }
    }

    @Override
    public void setGeometry(DiagramShape2 shape, MutableString mutablestring)
    {
        if (shape.overlay != null) {
            return;
        } else {
            if (shape.customShape != null);
            return;
        }
    }

    @Override
    public void setFillType(DiagramShape2 shape, Constants.ArrowType arrowtype)
    {
        // The arrow type acts as a pen style on both props kinds, but on an overlay it sets the
        // line's start arrow; setWrapType sets the end arrow.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setPenStyle(arrowtype);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setPenStyle(arrowtype);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineStartArrow(shape.overlay, arrowtype);
    }

    @Override
    public void setLineStyle(DiagramShape2 shape, Constants.LineStyle linestyle)
    {
        // On props the line style becomes a fill style; on an overlay it becomes the dash style of
        // the line.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setFillStyle(linestyle);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setFillStyle(linestyle);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineDashStyle(shape.overlay, linestyle);
    }

    @Override
    public void setAnchorType(DiagramShape2 shape, Constants.TextAnchor textanchor)
    {
        // A PictureShape stores the anchor through its setArrowType setter, not through an anchor
        // setter.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setTextAnchor(textanchor);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setArrowType(textanchor);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setExtra(DiagramShape2 shape, TextParagraph textparagraph, BaseValue basevalue)
    {
        // The paragraph becomes the text of a DrawingProps or the shadow of a PictureShape; a
        // shape that has only an overlay is left unchanged.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setText(textparagraph);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setShadow(textparagraph);
    }

    @Override
    public void setStyle(DiagramShape2 shape, BinaryDataRecord binarydatarecord)
    {
    }

    @Override
    public void setShapeType(DiagramShape2 shape, ShapeTypes.ShapeKind shapetype)
    {
        ShapeTypes.ShapeKind linesType = ShapeTypes.ShapeKind.msoshapeLines;
    }

    @Override
    public void setConnectorType(DiagramShape2 shape, DrawingEnums.ConnectorType textalign)
    {
        // A PictureShape receives the connector type through its text-alignment setter.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setConnectorType(textalign);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setTextAlign(textalign);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setArrowType(DiagramShape2 shape, DrawingEnums.FillKind fillkind)
    {
        // On an overlay the fill kind is written by IdSource, which also receives this visitor.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setFillKind(fillkind);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setBorderStyle(fillkind);
        else
        if (shape.overlay != null)
            IdSource.setFillKind(shape.overlay, fillkind, this);
    }

    @Override
    public void setPlaceholderType(DiagramShape2 shape, com.valroro.o2.formula.datetime.DrawingEnums.PlaceholderType placeholdertype)
    {
        if ((shape.props instanceof DrawingProps) || (shape.props instanceof PictureShape))
            return;
        if (shape.overlay != null);
        com.valroro.o2.formula.datetime.DrawingEnums.PlaceholderType otherType = com.valroro.o2.formula.datetime.DrawingEnums.PlaceholderType._etat_top;
    }

    @Override
    public void setFlag(DiagramShape2 shape, boolean flag)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setFlag(flag);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setFlag(flag);
        else
        if (shape.overlay != null)
            ShapeUtils.setShapeFlag(shape.overlay, flag);
    }

    @Override
    public void initUserProps(EscherSpContainer eSpContainer)
    {
        // Any userProps record the container already held is replaced by a new IntPrefixedRecord.
        eSpContainer.userProps = new IntPrefixedRecord();
    }

    @Override
    public void setIndex(DiagramShape2 shape, int i)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setIndex(i);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setIndex(i);
        else
        if (shape.overlay != null) {
            // Before the index is used as the overlay's stroke color,
            // ColorMath.toPlatformOrderInverse converts it; props receive the index without
            // conversion.
            int j = ColorMath.toPlatformOrderInverse(i);
            ShapeUtils.setStrokeColor(shape.overlay, j);
        }
    }

    @Override
    public void setWrapType(DiagramShape2 shape, Constants.ArrowType arrowtype)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setWrapType(arrowtype);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setWrapType(arrowtype);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineEndArrow(shape.overlay, arrowtype);
    }

    @Override
    public void setLocked(DiagramShape2 shape, boolean flag)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setLocked(flag);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setLocked(flag);
        else
        if (shape.overlay != null)
            ShapeUtils.setHiddenFlag(shape.overlay, flag, this);
    }

    @Override
    public void setOffsetX(DiagramShape2 shape, double value)
    {
        // On an overlay the x offset is applied as a line width in points.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setOffsetX(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setOffsetX(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineWidthPoints(shape.overlay, value);
    }

    @Override
    public void setOffset(DiagramShape2 shape, double x, double y)
    {
        // As with setSize, only overlays are moved; both props kinds return without any change.
        if ((shape.props instanceof DrawingProps) || (shape.props instanceof PictureShape))
            return;
        if (shape.overlay != null)
            ActSerializer.applyScaledOffset(shape.overlay, x, y, this);
    }

    @Override
    public void initExtension(EscherSpContainer eSpContainer)
    {
        // Any existing extension record on the container is replaced by a new IndexedRecord.
        eSpContainer.extension = new IndexedRecord();
    }

    @Override
    public void setWidth(DiagramShape2 shape, double value)
    {
        // On an overlay the width value becomes a fixed scale factor.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setWidth(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setWidth(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setFixedScale(shape.overlay, value);
    }

    @Override
    public void setBounds(DiagramShape2 shape, double x, double y)
    {
        // Unlike setSize, this method does not check props, so any shape with an overlay is
        // positioned, even when its props are a DrawingProps or PictureShape.
        if (shape.overlay != null)
            ActSerializer.setScaledPosition(shape.overlay, x, y, this);
    }

    @Override
    public void setHidden(DiagramShape2 shape, boolean flag)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setHidden(flag);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setHidden(flag);
        else
        if (shape.overlay != null)
            ShapeUtils.setLockedFlag(shape.overlay, flag, this);
    }

    @Override
    public void initClientData(EscherSpContainer eSpContainer)
    {
        SpacerRecord record = new SpacerRecord();
        // The record is attached to the container before its header is filled in, so the container
        // holds the same object that is initialized next.
        eSpContainer.clientData = record;
        // fill in the record's fixed header
        record.initHeader((byte)15, '\0', '\uf011');
    }

    @Override
    public void setHeight(DiagramShape2 shape, double value)
    {
        // On an overlay the height becomes the length of the line's start arrow.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setHeight(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setHeight(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineStartLength(shape.overlay, value);
    }

    @Override
    public void setDimensions(DiagramShape2 shape, double x, double y)
    {
        // Unlike setOffset, this method does not check props, so the offset reaches the overlay
        // whatever kind of props the shape has.
        if (shape.overlay != null)
            ActSerializer.applyScaledOffset(shape.overlay, x, y, this);
    }

    @Override
    public void setAnchored(DiagramShape2 shape, boolean flag)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setAnchored(flag);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setAnchored(flag);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setMargin(DiagramShape2 shape, double value)
    {
        // On an overlay the margin becomes the width of the line's start arrow.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setMargin(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setMargin(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineStartWidth(shape.overlay, value);
    }

    @Override
    public void setWrapped(DiagramShape2 shape, boolean flag)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setWrapped(flag);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setWrapped(flag);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setLeftInset(DiagramShape2 shape, double value)
    {
        // The left and right insets become the length and width of the overlay's end arrow.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setLeftInset(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setInsetLeft(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineEndLength(shape.overlay, value);
    }

    @Override
    public void setRightInset(DiagramShape2 shape, double value)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setRightInset(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setInsetRight(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setLineEndWidth(shape.overlay, value);
    }

    @Override
    public void setTopInset(DiagramShape2 shape, double value)
    {
        // On an overlay the top inset is applied as a rotation.
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setTopInset(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setInsetTop(value);
        else
        if (shape.overlay != null)
            ShapeUtils.setRotation(shape.overlay, value);
    }

    @Override
    public void setBottomInset(DiagramShape2 shape, double value)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setBottomInset(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setInsetBottom(value);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setSpacing(DiagramShape2 shape, double value)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setSpacing(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setSpacing(value);
        else
        if (shape.overlay != null);
    }

    @Override
    public void setLineWidth(DiagramShape2 shape, double value)
    {
        if (shape.props instanceof DrawingProps)
            ((DrawingProps)shape.props).setLineWidth(value);
        else
        if (shape.props instanceof PictureShape)
            ((PictureShape)shape.props).setLineWidth(value);
        else
        if (shape.overlay != null);
    }

    @Override
    public void dispose()
    {
    }
}
