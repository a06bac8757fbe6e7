/*
 * Wraps a drawing shape as an inline document node, where the shape itself is held by
 * propertyWriter (a DrawingProps). Getters read the shape's current values, and most setters first
 * check the shape's kind and whether the value differs, then write through propertyWriter. Those
 * setters bracket the change with setSuspended(true) and restore the previous setting. The node
 * serializes as its base data, a 2-byte shape kind, a 4-byte length and the shape's own bytes, and
 * computeByteSize, writeTo and readFrom must agree on that layout. convertToFloating and
 * createShapeAt remove the inline node through commitChanges and insert a new drawing with the
 * shape's kind and size at the same root position.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.ShapeTypes.FillKind;
import com.valroro.o2.formula.ShapeTypes.ShapeKind;
import com.valroro.o2.formula.ShapeTypes.ConnectorType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ColorMath;
import com.valroro.o2.formula.common.CoreUtils;
import com.valroro.datetime.Constants.ArrowType;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.datetime.Constants.TextAnchor;

public class PictureShape extends ShapeContainer2 implements AnchoredObject
        {
    /** The drawing properties that own the shape (as a floating field's DrawingProps do). */
    public DrawingProps propertyWriter = null;
    /**
     * left and top are plain stored values, set by the constructor, setLeft and setTop. No shape
     * data in this class reads or changes them.
     */
    public double left = 0.0;
    public double top  = 0;

    public PictureShape()
    {
        // getShape, setShape, getAnchor and dispose all go through propertyWriter, so it must
        // exist before any of them is called.
        propertyWriter = new DrawingProps(this);
        left = 0.0;
        top  = 0.0;
    }

    @Override
    public LayoutNode2 newInstance()
    {
        return new PictureShape();
    }

    @Override
    public int computeByteSize(OwnedDirtyFlag fast)
    {
        // shape kind (2 bytes) and record length (4 bytes)
        int result = super.computeByteSize(fast) + 2 + 4;
        EngineObject shape = getShape();
        if (shape != null)
        {
            // The shape's bytes follow the 6-byte header, and with no shape only the header
            // counts. This matches writeTo, which then writes a length of 0.
            result += shape.getByteSize();
        }
        return result;
    }

    public NumberedField convertToFloating(double width, double height)
    {
        NumberedField number = null;
        DocumentEditor2 document = getDocument();
        // The previous suspend setting is restored at the end, so a caller that had already
        // suspended updates stays suspended.
        boolean saveSuspended = document.suspendUpdates(true);
        if (document.isRecording())
        {
            // Pending history is flushed before the conversion starts. finishPending afterwards
            // wraps what createShapeAt recorded under the label "Convert to Floating Image".
            document.history.flush();
        }
        number = createShapeAt(width, height);
        document.history.finishPending(CoreUtils.wrapUndo(new MutableString("Convert to Floating Image"), null));

        document.suspendUpdates(saveSuspended);
        return number;

    }

    /** Suspends or resumes the document's updates and returns the previous setting. */
    public boolean setSuspended(boolean suspend)
    {
        return getDocument().suspendUpdates(suspend);
    }

    public void setLeft(double left)
    {
        this.left = left;
    }

    public void setPenStyle(ArrowType a_)
    {
        // Only a LineShape whose current pen style differs is changed, and any other shape, or
        // none, is left alone. The suspend setting is saved and restored in every case, as in the
        // other guarded setters.
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof LineShape ln && ln.getPenStyle() != a_)
        {
            if (getDocument().isRecording())
            {
            }
            propertyWriter.setPenStyle(a_);
        }
        setSuspended(saveSuspended);
    }
    public void setFillStyle(LineStyle ab1)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // getFillStyle reads the shape format's dash style, so the comparison is against that
        // value.
        if (shape instanceof DiagramShape2 && getFillStyle() != ab1)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setFillStyle(ab1);
        }
        setSuspended(saveSuspended);
    }

    public void setArrowType(TextAnchor y1)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Applies to any DiagramShape2 except a PictureShape2, so an image shape never takes a
        // text anchor. No comparison with the current value is made before writing.
        if (!(shape instanceof PictureShape2) && shape instanceof DiagramShape2)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setTextAnchor(y1);
        }
        setSuspended(saveSuspended);
    }

    @Override
    public void appendTo(TextCursor rootCursor, BaseValue styles)
    {
        EngineObject pictureShape = this.propertyWriter.getShape();
        if (pictureShape != null)
        {
            // The shape is assumed to be a DiagramShape2, and the cast throws ClassCastException
            // otherwise.
            DiagramShape2 shape = (DiagramShape2)pictureShape;
            DocumentEditor2 document = getDocument();
            // An image is inserted from its picture data. Any other shape is inserted by kind with
            // its current width and height.
            if (shape instanceof PictureShape2 pictureShape2)
            {
                document.shapes.insertPicture(rootCursor, pictureShape2.picture);
            }
            else
            {
                ShapeKind kind = EngineObject.kindOf(shape);
                // A shape of unknown kind is not inserted, but the attribute copy and the release
                // below still run.
                if (kind != ShapeKind.st_unknown)
                {
                    double width  = shape.getWidth();
                    double height = shape.getHeight();
                    document.shapes.insertShapeAt(shape, rootCursor, kind, width, height);
                }
            }
            // copyAttributes receives the shape as both source and target, with -516 as the diffs
            // value, the same value createShapeAt passes for non-picture shapes.
            shape.copyAttributes(shape, -516);
            shape.release();
        }
        // styles is released here, so the caller's reference passes to this method.
        if (styles != null)
        {
            styles.release();
        }
    }

    public void setShadow(TextParagraph aod)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Uses the same condition as setArrowType: a DiagramShape2 that is not a PictureShape2,
        // with no comparison against the current value.
        if (!(shape instanceof PictureShape2) && shape instanceof DiagramShape2)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setText(aod);
        }
        setSuspended(saveSuspended);
    }

    public void setShape(EngineObject object)
    {
        if (object != null)
        {
            // The owner link is set before the shape is stored, so the stored shape already points
            // back to this node. A null shape is stored as is.
            object.owner = this;
        }
        this.propertyWriter.setShape(object);
    }

    public void setTextAlign(ConnectorType b_)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a LineShape is changed, and only when getTextAlign differs. The value is written as
        // the connector type.
        if (shape instanceof LineShape lineShape && lineShape.getTextAlign() != b_)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setConnectorType(b_);
        }
        setSuspended(saveSuspended);
    }

    public void setBorderStyle(FillKind d_)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 diagramShape)
        {
            Fill fill = diagramShape.getFill();
            // A DiagramShape2 with no fill always receives the new fill kind.
            if (fill == null || fill.getFillType() != d_)
            {
                if (getDocument().isRecording())
                {
                }
                this.propertyWriter.setFillKind(d_);
            }
        }
        setSuspended(saveSuspended);
    }

    @Override
    public void copyStateTo(LayoutNode2 to, FlagSet level)
    {
        super.copyStateTo(to, level);
        EngineObject shape = getShape();
        if (shape != null)
        {
            // The clone is made for the target node, and the cast on the next step assumes the
            // target is a PictureShape.
            EngineObject newShape = shape.cloneFor(to);
            ((PictureShape)to).setShape(newShape);
            if (newShape != null)
            {
                // The local clone reference is released once setShape has stored the clone on the
                // target.
                newShape.release();
            }
        }
    }

    @Override
    public void readFrom(byte[] b, ByteBuf i_, OwnedDirtyFlag fast)
    {
        super.readFrom(b, i_, fast);
        // i_ must be non-null because its position is read directly here. The kind is a
        // little-endian 2-byte code, so bytes 0x05 0x01 give 0x0105 = 261.
        ShapeKind shapeType = ShapeKind.fromCode((char) ((b[i_.getPosition()] & 0xff) + ((b[i_.getPosition() + 1] & 0xff) << 0x8)));
        if (i_ != null)
        {
            i_.setPosition(i_.getPosition() + 2);
        }
        // A shape is built for the kind with its preset geometry name and this node as owner. It
        // is installed through setShape before its data is read.
        DiagramShape2 diagramShape2 = (DiagramShape2)EngineObject.create(shapeType, ShapeBuilder.presetGeometryName(shapeType), this);
        this.setShape(diagramShape2);
        // The record length is a 4-byte little-endian value, so bytes 0x20 0x00 0x00 0x00 give 32.
        int recordSize = ((b[i_.getPosition()] & 0xff) + ((b[i_.getPosition() + 1] & 0xff) << 0x8) + ((b[i_.getPosition() + 2] & 0xff) << 0x10) + ((b[i_.getPosition() + 3] & 0xff) << 0x18));
        if (i_ != null)
        {
            i_.setPosition(i_.getPosition() + 4);
        }
        if (diagramShape2 != null)
        {
            // The reader is given the record's start position and its recordSize length.
            ByteArrayReader input = new ByteArrayReader(b, i_.getPosition(), recordSize, false);
            diagramShape2.readAtom(input, null);
            if (input != null)
            {
                input.release();
            }
        }
        if (i_ != null)
        {
            // The position advances by the declared recordSize, not by what readAtom consumed, so
            // the next field starts right after the record.
            i_.setPosition(i_.getPosition() + recordSize);
        }
        if (diagramShape2 != null)
        {
            // The local reference from create is released after setShape has stored the shape.
            diagramShape2.release();
        }
    }

    /** The document the picture is placed in (see getDocument). */
    public DocumentEditor2 getOwnerDocument()
    {
        return getDocument();
    }

    public EngineObject getShape()
    {
        return this.propertyWriter.getShape();
    }

    /** The drawing properties of the picture (AnchoredObject; its position is getPosition). */
    @Override
    public DrawingProps getAnchor()
    {
        return this.propertyWriter;
    }


    public double getLeft()
    {
        return left;
    }

    public double getTop()
    {
        return top;
    }

    public double getRotation()
    {
        // A picture with no shape reports a rotation of 0.
        double result = 0.0;
        EngineObject shape = getShape();
        if (shape != null)
        {
            result = shape.getRotation();
        }
        return result;
    }

    public int getOpacity()
    {
        // Returns the shape format's colour value, or 255 when the shape is not a DiagramShape2.
        // setOpacityRaw compares against this value.
        int result = 255;
        EngineObject shape = getShape();

        if (shape instanceof DiagramShape2 diagramShape2)
        {
            ShapeFormat shapeFormat = diagramShape2.getShapeFormat();
            result = shapeFormat.getColor();
        }
        return result;
    }

    public double getBorderWidth()
    {
        double result = 0.0;
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 diagramShape)
        {
            ShapeFormat fillFormat = diagramShape.getShapeFormat();
            result = fillFormat.getWidth();
        }
        return result;
    }

    public LineStyle getFillStyle()
    {
        // Solid is returned when there is no DiagramShape2.
        LineStyle result = LineStyle._ls_solid;
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 diagramShape)
        {
            ShapeFormat fillStyle = diagramShape.getShapeFormat();
            result = fillStyle.getDashStyle();
        }
        return result;
    }

    public double getScale()
    {
        EngineObject shape = getShape();
        if (shape != null && shape instanceof DiagramShape2 diagramShape)
        {
            ShapeFormat scaleFormat = diagramShape.getShapeFormat();
            if (scaleFormat != null)
            {
                return scaleFormat.getOpacity();
            }
        }
        // 1.0 is returned when there is no DiagramShape2 or when its format is null.
        return 1.0;
    }

    /**
     * When recording, a delete-image action is recorded first. History is then disabled while the
     * node is deleted (addToDocument), so the delete is not recorded as a separate step. Both the
     * history flag and the suspend flag go back to their earlier values.
     */
    public void commitChanges()
    {
        DocumentEditor2 document = getDocument();
        boolean saveSuspended = document.suspendUpdates(true);
        if (document.isRecording())
        {
            document.addAction((CursorState2) new DeleteImageAction(document, this).autorelease());
        }
        boolean saveEnabled = document.history.setEnabled(false);
        addToDocument();
        document.history.setEnabled(saveEnabled);
        document.suspendUpdates(saveSuspended);
    }

    /** Takes the picture out of the document (the delete of commitChanges and of DeleteImageAction's undo), then tells the mirror. */
    public void addToDocument()
    {
        DocumentEditor2 document = getDocument();
        // The range runs from the picture's root-level cursor to one step past it, so removeRange
        // takes out the single step holding this node.
        TextCursor start = createRange();
        start.ascendToRoot();
        TextCursor end = start.copy();
        end.moveBy(1);
        document.editor.removeRange(start, end, null);
        // The shape list is told only after the text range has been removed.
        document.shapes.addShape(this);
        start.release();
        end.release();
    }

    public void setDashStyle(ArrowType a_)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a LineShape whose dash style differs is changed, and the value is written as the
        // end arrow.
        if (shape instanceof LineShape lineShape && lineShape.getDashStyle() != a_)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setEndArrow(a_);
        }
        setSuspended(saveSuspended);
    }

    public void setTop(double top)
    {
        this.top = top;
    }

    public NumberedField createShapeAt(double width, double height)
    {
        DocumentEditor2 document = getDocument();
        TextCursor rootCursor = createRange();
        // The root cursor is taken before commitChanges removes this node, so the new drawing goes
        // in at the same place.
        rootCursor.ascendToRoot();
        NumberedField number = null;

        EngineObject shape = getShape();
        if (shape != null)
        {
            // The shape is detached from this node before commitChanges deletes the node.
            shape.detach();
        }
        commitChanges();
        int diffs = 0;
        // An image is rebuilt from its picture data through applyMarginsTo, with -644 kept as the
        // diffs value for the attribute copy.
        if (shape instanceof PictureShape2 pictureShape)
        {
            diffs = -644;
            number = document.applyMarginsTo(rootCursor, width, height, pictureShape.picture);
        }
        else if (shape != null && !(shape instanceof ShapeRoot || shape instanceof LayoutGroup))
        {
            diffs = -516;
            number = document.insertPictureAt(EngineObject.kindOf(shape), rootCursor, width, height, shape.getWidth(), shape.getHeight());
        }
        // The new drawing's shape receives the old shape's attributes, using the diffs value
        // chosen above.
        if (shape instanceof DiagramShape2 diagramShape && number != null)
        {
            DiagramShape2 content = (DiagramShape2) number.getDrawing().getShape();
            content.copyAttributes(diagramShape, diffs);
        }
        if (rootCursor != null)
        {
            rootCursor.release();
        }
        if (shape!= null)
        {
            shape.release();
        }
        return number;
    }

    public void setBorderWidthValue(double width)
    {
        boolean saveSuspended = setSuspended(true);
        // The new value is compared with getBorderWidth and written through setOffsetX, the same
        // call the unguarded setOffsetX makes.
        if (getShape() instanceof DiagramShape2 &&  getBorderWidth() != width )
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setOffsetX(width);
        }
        setSuspended(saveSuspended);
    }

    @Override
    public void writeTo(byte[] b, ByteBuf i_, OwnedDirtyFlag fast)
    {
        super.writeTo(b, i_, fast);
        EngineObject shape = getShape();
        ShapeKind shapeType = EngineObject.kindOf(shape);

        // The kind code is written low byte first, so a code of 0x0105 gives 0x05 then 0x01, which
        // readFrom reads back.
        b[i_.getPosition()] = (byte)((short)(char)shapeType.getCode() & 0xff);
        b[i_.getPosition() + 1] = (byte)(((short)(char)shapeType.getCode() & 0xff00) >>> 0x8);
        if (i_ != null)
        {
            i_.setPosition(i_.getPosition() + 2);
        }
        // With no shape the length is written as 0.
        int len = shape != null ? shape.getByteSize() : 0;
        b[i_.getPosition()] = (byte)(len & 0xff);
        b[i_.getPosition() + 1] = (byte)((len & 0xff00) >>> 0x8);
        b[i_.getPosition() + 2] = (byte)((len & 0xff0000) >>> 0x10);
        b[i_.getPosition() + 3] = (byte)((len & 0xff000000) >>> 0x18);
        if (i_ != null)
        {
            i_.setPosition(i_.getPosition() + 4);
        }
        // The shape is serialized into a separate BufferWriter sized by len, then copied into b.
        // The position advances by the byte count that takeBytes reports in o_.
        BufferWriter o1 = new BufferWriter(len);
        if (shape != null)
        {
            shape.writeTo(o1, fast);
        }
        ByteBuf o_ = new ByteBuf(0);
        byte[] s = o1.takeBytes(o_);

        CoreUtils.copyInto(b, i_.getPosition(), s, 0, o_.getPosition());
        if (i_ != null)
        {
            i_.setPosition(i_.getPosition() + o_.getPosition());
        }
        if (o1 != null)
        {
            o1.release();
        }
    }

    public void setScale(double scale)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2)
        {
            // The value is clamped to 0..1 before the comparison, so 1.4 becomes 1.0 and -0.2
            // becomes 0.0. A clamped value equal to the current scale is not written.
            scale = MathUtil.min(MathUtil.max(scale, 0.0), 1.0);
            if (getScale() != scale)
            {
                if (getDocument().isRecording())
                {
                }
                this.propertyWriter.setScale(scale);
            }
        }
        setSuspended(saveSuspended);
    }

    public void setRotation(double rotation)
    {
        boolean saveSuspended = setSuspended(true);
        // No shape check is made here. Because getRotation returns 0 with no shape, setting 0 on a
        // shapeless picture does nothing.
        if (getRotation() != rotation)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setRotation(rotation);
        }
        setSuspended(saveSuspended);
    }

    public void setOpacityFraction(double opacity)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 pictureShape)
        {
            // The value is clamped to 0..1 as in setScale. A DiagramShape2 with no fill always
            // receives the value.
            opacity = MathUtil.min(MathUtil.max(opacity, 0.0), 1.0);
            Fill fill = pictureShape.getFill();
            if (fill == null || fill.getOpacity() != opacity)
            {
                if (getDocument().isRecording())
                {
                }
                this.propertyWriter.setOpacityFraction(opacity);
            }
        }
        setSuspended(saveSuspended);
    }

    public void setInsetLeft(double left)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // The four inset setters and setSpacing follow one rule: only a LineShape whose matching
        // current value differs is changed.
        if (shape instanceof LineShape lineShape && lineShape.getInsetLeft() != left)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setLeftInset(left);
        }
        setSuspended(saveSuspended);
    }

    public void setInsetTop(double top)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof LineShape lineShape && lineShape.getInsetTop() != top)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setTopInset(top);
        }
        setSuspended(saveSuspended);
    }

    public  void  setInsetRight(double right)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof LineShape lineShape && lineShape.getInsetRight() != right)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setRightInset(right);
        }
        setSuspended(saveSuspended);
    }

    public void setInsetBottom(double bottom)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof LineShape lineShape && lineShape.getInsetBottom() != bottom)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setBottomInset(bottom);
        }
        setSuspended(saveSuspended);
    }

    public void setSpacing(double value)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof LineShape lineShape && lineShape.getSpacing() != value)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setSpacing(value);
        }
        setSuspended(saveSuspended);
    }

    public void setCornerRadius(double value)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a Triangle is changed, compared against its getRatio value.
        if (shape instanceof Triangle tr && tr.getRatio() != value)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setCornerRadius(value);
        }
        setSuspended(saveSuspended);
    }

    public void setBrightness(double brightness)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a RoundRect is changed, compared against its getRadius value.
        if (shape instanceof RoundRect roundRect && roundRect.getRadius() != brightness)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setBrightness(brightness);
        }
        setSuspended(saveSuspended);
    }

    public void setOpacity(int opacity)
    {
        boolean saveSuspended = setSuspended(true);
        // The value is converted with ColorMath.toPlatformOrderInverse and passed to setOpacityRaw
        // inside this suspend bracket, because setOpacityRaw does not suspend updates itself.
        setOpacityRaw(ColorMath.toPlatformOrderInverse(opacity));
        setSuspended(saveSuspended);
    }

    public void setOpacityRaw(int rawOpacity)
    {
        EngineObject shape = getShape();
        // The raw value is compared with getOpacity, the shape format's colour value.
        if (shape instanceof DiagramShape2 && getOpacity() != rawOpacity)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setOpacityRaw(rawOpacity);
        }
    }

    public void setVisible(boolean visible)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 && shape.isVisible() != visible)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setVisible(visible);
        }
        setSuspended(saveSuspended);
    }

    @Override
    public void dispose()
    {
        // The drawing properties are disposed with this node as the owner.
        propertyWriter.dispose(this);
    }

    public void setLineWidthIndex(int colorIndex)
    {
        EngineObject shape = getShape();
        // This setter has no suspend bracket. A DiagramShape2 with no line fill always receives
        // the value.
        if (shape instanceof DiagramShape2)
        {
            Fill fill = ((DiagramShape2) shape).getLineFill();
            if (fill == null || fill.getColor() != colorIndex)
            {
                if (getDocument().isRecording())
                {
                }
                propertyWriter.setLineWidthIndex(colorIndex);
            }
        }
    }

    /*
     * The shape settings a CellFormatVisitor hands over go to the drawing properties, as they do
     * for a floating drawing (DrawingProps): border visibility, colour and width, the line's end
     * arrow, and the hidden, anchored, wrapped, margin and line width values.
     */
    public void setFlag(boolean visible)
    {
        this.propertyWriter.setFlag(visible);
    }

    public void setIndex(int color)
    {
        this.propertyWriter.setIndex(color);
    }

    public void setWrapType(ArrowType arrow)
    {
        this.propertyWriter.setWrapType(arrow);
    }

    public void setOffsetX(double width)
    {
        this.propertyWriter.setOffsetX(width);
    }

    public void setHidden(boolean hidden)
    {
        this.propertyWriter.setHidden(hidden);
    }

    public void setAnchored(boolean anchored)
    {
        this.propertyWriter.setAnchored(anchored);
    }

    public void setWrapped(boolean wrapped)
    {
        this.propertyWriter.setWrapped(wrapped);
    }

    public void setMargin(double margin)
    {
        this.propertyWriter.setMargin(margin);
    }

    public void setLineWidth(double width)
    {
        this.propertyWriter.setLineWidth(width);
    }

    public void setLocked(boolean locked)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        if (shape instanceof DiagramShape2 && shape.isLocked() != locked)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setLocked(locked);
        }
        setSuspended(saveSuspended);
    }

    public void setFilled(boolean filled)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // The value is compared with the shape format's visibility, and getShapeFormat must return
        // non-null for a DiagramShape2 here.
        if (shape instanceof DiagramShape2 diagramShape && diagramShape.getShapeFormat().isVisible() != filled)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setFilled(filled);
        }
        setSuspended(saveSuspended);
    }

    public void setMirrored(boolean selected)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a RoundRect is changed, compared against isRounded.
        if (shape instanceof RoundRect roundRect && roundRect.isRounded() != selected)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setMirrored(selected);
        }
        setSuspended(saveSuspended);
    }

    public void setInverted(boolean inverted)
    {
        boolean saveSuspended = setSuspended(true);
        EngineObject shape = getShape();
        // Only a RoundRect is changed, compared against isSelected.
        if (shape instanceof RoundRect roundRect && roundRect.isSelected() != inverted)
        {
            if (getDocument().isRecording())
            {
            }
            this.propertyWriter.setInverted(inverted);
        }
        setSuspended(saveSuspended);
    }

    /** The picture's width in inches: its shape's, 0 with no shape. */
    public double getWidth()
    {
        EngineObject shape = getShape();
        return shape != null ? shape.getWidth() : 0.0;
    }

    /** The picture's height in inches: its shape's, 0 with no shape. */
    public double getHeight()
    {
        EngineObject shape = getShape();
        return shape != null ? shape.getHeight() : 0.0;
    }

    /** Resizes the shape, keeping its position and height. */
    public void setWidth(double width)
    {
        EngineObject shape = getShape();
        if (shape != null)
        {
            shape.setSize(width, shape.getHeight());
        }
    }

    /** Resizes the shape, keeping its position and width. */
    public void setHeight(double height)
    {
        EngineObject shape = getShape();
        if (shape != null)
        {
            shape.setSize(shape.getWidth(), height);
        }
    }

    /** The size the picture takes in the line (see getWidth). */
    public double getItemWidth()
    {
        return getWidth();
    }

    public double getItemHeight()
    {
        return getHeight();
    }

    public DocumentEditor2 getEditor()
    {
        return getDocument();
    }

    /** The picture's shape (a PictureShape2 for an image). */
    public EngineObject getPicture()
    {
        return getShape();
    }

    /** The document the picture belongs to. */
    public CellFormat3 getCellFormat()
    {
        return getDocument();
    }
}
