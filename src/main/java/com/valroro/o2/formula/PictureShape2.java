/*
 * Represents a picture shape whose image bytes and kind live in a retained SheetObject, together
 * with crop and stretch edges and the frame size captured when a picture is assigned. loadImage
 * stores bytes through assignPicture and then calls renderPicture, which guesses an unknown image
 * kind from the bytes and passes the data to the overlay when the shape sits in a ShapeGroup4
 * whose sheet has a master writer. Serialization writes the picture as a length-prefixed byte
 * block followed by the four crop edges; stretch edges are carried only by copyInto and copyOut,
 * and imageSize by neither. The picture is released in onRelease or replaced through setImageData.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SheetObject;
import com.valroro.iphone.ScreenSize;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class PictureShape2 extends FreeformShape {
    public SheetObject picture;
    /**
     * Crop edges, 0.0 meaning no crop on that side; hasCrop tests them and they are the only edges
     * serialized.
     */
    public double cropLeft;
    public double cropTop;
    public double cropRight;
    public double cropBottom;
    /**
     * Stretch edges are copied by copyInto and copyOut but are not part of the serialized record.
     */
    public double stretchLeft;
    public double stretchTop;
    public double stretchRight;
    public double stretchBottom;
    /**
     * Passed as-is to ShapeUtils3.storePictureData in renderPicture; the constructor leaves it
     * null.
     */
    public BlipStoreEntry imageSource;
    /** The picture's own size, whose aspect ratio a new frame keeps: the frame's size when the picture is assigned. */
    public ScreenSize imageSize = new ScreenSize(1.0f, 1.0f);

    public PictureShape2(BaseValue parent, MutableString shapeType) {
        super(parent, shapeType);
        this.picture = null;
        this.cropLeft = 0.0;
        this.cropTop = 0.0;
        this.cropRight = 0.0;
        this.cropBottom = 0.0;
        this.stretchLeft = 0.0;
        this.stretchTop = 0.0;
        this.stretchRight = 0.0;
        this.stretchBottom = 0.0;
        this.imageSource = null;
        // The final state is a fresh SheetObject, zero crop and stretch edges and no image source.
        // copyInto, readFields, validate and renderPicture dereference picture without a null
        // check, so they rely on this object being present.
        this.picture = new SheetObject();
        this.cropLeft = 0.0;
        this.cropTop = 0.0;
        this.cropRight = 0.0;
        this.cropBottom = 0.0;
        this.stretchLeft = 0.0;
        this.stretchTop = 0.0;
        this.stretchRight = 0.0;
        this.stretchBottom = 0.0;
        this.imageSource = null;
    }

    public boolean hasCrop() {
        // Any non-zero edge counts, negative ones included; e.g. cropTop 0.1 with the other edges
        // at 0.0 gives true.
        if (this.cropLeft != 0.0 || this.cropTop != 0.0 || this.cropRight != 0.0 || this.cropBottom != 0.0) {
            return true;
        }
        return false;
    }

    /** True when the renderer has effects to apply: a fill colour change or a recolour (see GraphicsUtils.applyFillEffects). */
    public boolean hasEffects() {
        Fill fill = getFillFormat();
        return (fill != null && fill.getEffect() != null) || (blipFill != null && blipFill.getKind() != Constants.ColorEffect._rt_no_recolor);
    }

    @Override
    public EngineObject copy() {
        // Builds the copy from only owner and geometry; picture data and crop edges are not
        // carried by this call.
        return new PictureShape2(this.owner, this.geometry);
    }

    public void loadImage(BytesValue data, Constants.BlipKind kind) {
        // Order matters: renderPicture reads the bytes and kind that assignPicture has just
        // stored.
        assignPicture(data, kind);
        renderPicture();
    }

    public void readCrop(MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom) {
        // Null out-parameters are skipped, so a caller may ask for only some edges.
        if (left != null) {
            left.set(this.cropLeft);
        }
        if (top != null) {
            top.set(this.cropTop);
        }
        if (right != null) {
            right.set(this.cropRight);
        }
        if (bottom != null) {
            bottom.set(this.cropBottom);
        }
    }

    /** The picture's frame as its left, top, right and bottom edges (getBounds). */
    public void getCropBounds(MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom) {
        getBounds(left, top, right, bottom);
    }

    /** The picture's frame edges, as getCropBounds. */
    public void fillCrop(MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom) {
        getCropBounds(left, top, right, bottom);
    }

    /** The size the picture is shown at: its frame's width and height. */
    public double getDisplayWidth() {
        return getWidth();
    }

    public double getDisplayHeight() {
        return getHeight();
    }

    public void setImageData(SheetObject image) {
        SheetObject none = null;
        // Passing the current picture does nothing, so the object is not released before being
        // retained again. Otherwise the old picture is released and the new one retained, or the
        // field becomes null when image is null.
        if (this.picture != image) {
            if (this.picture != null) {
                this.picture.release();
                this.picture = null;
            }
            this.picture = image != null ? (SheetObject) image.retain() : none;
        }
    }

    @Override
    public void copyInto(EngineObject target) {
        PictureShape2 other = (PictureShape2) target;
        super.copyInto(other);
        // Notes whether the target already had a known image kind before the copy; only a target
        // whose kind was unknown is re-rendered afterwards.
        boolean hadType = false;
        if (other.picture.type != Constants.BlipKind._it_unknown) {
            hadType = true;
        }
        this.picture.copyTo(other.picture);
        if (!hadType) {
            other.renderPicture();
        }
        other.cropLeft = this.cropLeft;
        other.cropTop = this.cropTop;
        other.cropRight = this.cropRight;
        other.cropBottom = this.cropBottom;
        other.stretchLeft = this.stretchLeft;
        other.stretchTop = this.stretchTop;
        other.stretchRight = this.stretchRight;
        other.stretchBottom = this.stretchBottom;
    }

    @Override
    public void setVisible(boolean visible) {
        this.drawing = toDrawing(this.geometry, visible);
    }

    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag dirtyFlag) {
        boolean readOk;
        boolean ok = super.readFields(reader, dirtyFlag);
        if (ok) {
            // The picture block is length-prefixed: a count, then that many raw bytes that the
            // picture parses from offset 0. A negative count stops reading with false. Crop edges
            // follow in left, top, right, bottom order and are read only when the bytes were read.
            int length = ArchiveCodec.getHeaderCount(reader);
            if (length < 0) {
                return false;
            }
            byte[] bytes = new byte[length];
            ok = ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
            if (ok) {
                ByteBuf position = new ByteBuf(0);
                this.picture.readFrom(bytes, position, null);
                this.cropLeft = ArchiveCodec.readDouble(reader);
                this.cropTop = ArchiveCodec.readDouble(reader);
                this.cropRight = ArchiveCodec.readDouble(reader);
                this.cropBottom = ArchiveCodec.readDouble(reader);
                readOk = true;
            } else {
                readOk = false;
            }
            ok = readOk;
        }
        return ok;
    }

    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag dirtyFlag) {
        boolean lengthWritten;
        boolean bytesWritten;
        boolean leftWritten;
        boolean topWritten;
        boolean rightWritten;
        boolean bottomWritten;
        boolean ok = super.validate(writer, dirtyFlag);
        // The picture is sized and encoded into a local buffer before any write; each write then
        // runs only while every earlier one succeeded, so the first failure skips the rest and
        // false is returned.
        int length = this.picture.encodedSize((BaseValue) null);
        if (ok && ArchiveCodec.matchesAt(writer, length)) {
            lengthWritten = true;
        } else {
            lengthWritten = false;
        }
        byte[] bytes = new byte[length];
        ByteBuf position = new ByteBuf(0);
        this.picture.writeTo(bytes, position, null);
        if (lengthWritten && ArchiveCodec.writeFully(writer, bytes, 0, length)) {
            bytesWritten = true;
        } else {
            bytesWritten = false;
        }
        if (bytesWritten && ArchiveCodec.writeDouble(writer, this.cropLeft)) {
            leftWritten = true;
        } else {
            leftWritten = false;
        }
        if (leftWritten && ArchiveCodec.writeDouble(writer, this.cropTop)) {
            topWritten = true;
        } else {
            topWritten = false;
        }
        if (topWritten && ArchiveCodec.writeDouble(writer, this.cropRight)) {
            rightWritten = true;
        } else {
            rightWritten = false;
        }
        if (rightWritten && ArchiveCodec.writeDouble(writer, this.cropBottom)) {
            bottomWritten = true;
        } else {
            bottomWritten = false;
        }
        return bottomWritten;
    }

    @Override
    public int computeSize() {
        // 4 bytes for the length prefix, the picture's encoded bytes, and 8 per crop edge; e.g. a
        // 100-byte picture adds 136 to the base size.
        return super.computeSize() + 4 + this.picture.encodedSize((BaseValue) null) + 8 + 8 + 8 + 8;
    }

    public void assignPicture(BytesValue data, Constants.BlipKind kind) {
        this.picture.setFormula(data);
        this.picture.type = kind;
        // The frame size at assignment becomes the reference size; a 200 by 100 frame records 200
        // by 100, a 2:1 ratio.
        this.imageSize = new ScreenSize((float) getWidth(), (float) getHeight());
    }

    @Override
    public void copyOut(EngineObject target) {
        PictureShape2 other = (PictureShape2) target;
        super.copyOut(other);
        this.picture.copyTo(other.picture);
        other.cropLeft = this.cropLeft;
        other.cropTop = this.cropTop;
        other.cropRight = this.cropRight;
        other.cropBottom = this.cropBottom;
        other.stretchLeft = this.stretchLeft;
        other.stretchTop = this.stretchTop;
        other.stretchRight = this.stretchRight;
        other.stretchBottom = this.stretchBottom;
    }

    public void renderPicture() {
        BytesValue data = this.picture.getFormula();
        if (data != null) {
            byte[] bytes = data.getData();
            int count = ArchiveCodec.countElements(data);
            // The kind is guessed only when unknown, so a kind set earlier is kept; anything under
            // 4 bytes or without the PNG marker is taken as JPEG.
            if (this.picture.type == Constants.BlipKind._it_unknown) {
                // bytes 1..3 of a PNG signature spell "PNG"
                if (bytes.length < 4 || bytes[1] != 80 || bytes[2] != 78 || bytes[3] != 71) {
                    this.picture.type = Constants.BlipKind._it_jpeg;
                } else {
                    this.picture.type = Constants.BlipKind._it_png;
                }
            }
            // Data reaches the overlay only when an overlay exists, the container is a
            // ShapeGroup4, it has a sheet, and that sheet has a master writer; in every other case
            // nothing is sent.
            if (this.overlay != null) {
                MutableString name = this.picture.getValue();
                BaseValue container = getContainer();
                if (container instanceof ShapeGroup4) {
                    ShapeGroup4 group = (ShapeGroup4) container;
                    SlideTextWriter writer = group.sheet != null ? group.sheet.master : null;
                    if (writer != null) {
                        ShapeUtils3.storePictureData(this.overlay, '\u0104', this.imageSource, bytes, count, this.picture.type, name, writer);
                    }
                }
            } else if (this.customShape != null) {
            }
        }
        // Runs even when there are no bytes, so the shape is redrawn in every case.
        invalidate();
    }

    @Override
    public void onRelease() {
        // Clearing the field after release keeps a second onRelease from releasing the picture
        // again.
        if (this.picture != null) {
            this.picture.release();
            this.picture = null;
        }
    }
}
