/*
 * Text margins and anchor for a DiagramShape2 owner: an optional TextParagraph, four margin
 * doubles and a TextAnchor. The available width and height subtract margins from the owner's.
 * There are two copy paths: copyOut stores values directly, while copyInto goes through
 * changeContent and changeState, which call the owner's ShapeHandler and notifyChanged. Records
 * hold the base fields, a length-prefixed content body, the four margins and a short anchor code,
 * and computeSize counts the same layout.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants.TextAnchor;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;

public class MarginItem extends EngineObject {
	/**
	 * Null until getOrCreateContent, setContent or a read with a nonzero content length fills it.
	 */
	public TextParagraph content = null;
	public double left = 0.0;
	public double top = 0.0;
	public double right = 0.0;
	public double bottom = 0.0;
	public TextAnchor state = TextAnchor._etat_top;

	public MarginItem(DiagramShape2 owner) {
		super(owner);
		this.content = null;
		this.state = TextAnchor._etat_top;
		this.left = 0.05;
		this.top = 0.05;
		this.right = 0.1;
		this.bottom = 0.1;
	}

	@Override
	public EngineObject duplicate() {
		// The duplicate has the same owner but only the constructor defaults.
		return new MarginItem((DiagramShape2) this.owner);
	}

	/** A copy owned by shape, filled through copyInto, so the handler and notification run. */
	public EngineObject cloneFor(DiagramShape2 shape) {
		MarginItem copy = new MarginItem(shape);
		copyInto(copy);
		return copy;
	}

	/** A copy owned by shape, filled through copyOut, which only stores the values. */
	public EngineObject cloneRawFor(DiagramShape2 shape) {
		MarginItem copy = new MarginItem(shape);
		copyOut(copy);
		return copy;
	}

	@Override
	public void adjustRange(MutableDouble left, MutableDouble top) {
	}

	@Override
	public void adjustRange(MutableDouble left, MutableDouble top, boolean flag) {
	}

	public void setTop(double value) {
		this.top = value;
	}

	/**
	 * Checks the owner value's type in the order shown and takes the document format from the
	 * first match; returns null for any other owner. For a DrawingAnchor, the anchor's own owner
	 * is cast to SheetModel and its printer is used.
	 */
	public CellFormat3 getCellFormat() {
		CellFormat3 cf = null;
		BaseValue seed = this.getOwnerValue();
		if (seed instanceof DrawingProps) {
			DrawingProps drawing = (DrawingProps) seed;
			cf = drawing.getOwnerDocument();
		} else if (seed instanceof PictureShape) {
			PictureShape picture = (PictureShape) seed;
			cf = picture.getOwnerDocument();
		} else if (seed instanceof Shape2) {
			Shape2 shape = (Shape2) seed;
			cf = shape.sheet;
		} else if (seed instanceof DrawingAnchor) {
			DrawingAnchor anchor = (DrawingAnchor) seed;
			SheetModel sheet = (SheetModel) anchor.owner;
			cf = sheet.printer;
		}
		return cf;
	}

	/** The value hosting this text: the owner shape. */
	public BaseValue getHost() {
		return this.getOwnerValue();
	}

	/** The format of the document that owns this text, as getCellFormat. */
	public CellFormat3 resolveOwner() {
		return getCellFormat();
	}

	public TextParagraph getOrCreateContent() {
		if (this.content == null) {
			this.content = new TextParagraph();
			// When created lazily, the content is bound to this item as its document.
			this.content.setDocument(this);
		}
		TextParagraph result = this.content;
		return result;
	}

	@Override
	public double getAvailableHeight() {
		// Subtracts top and left from the owner's height: 2.0 with the defaults 0.05 and 0.05
		// gives 1.9, and a negative result is clamped to 0.
		double height = ((DiagramShape2) this.owner).getAvailableHeight() - this.top - this.left;
		return MathUtil.max(height, 0.0);
	}

	@Override
	public double getAvailableWidth() {
		// Subtracts right and bottom: a width of 3.0 with the defaults 0.1 and 0.1 gives 2.8,
		// again clamped at 0.
		double width = ((DiagramShape2) this.owner).getAvailableWidth() - this.right - this.bottom;
		return MathUtil.max(width, 0.0);
	}

	public TextAnchor getState() {
		TextAnchor result = this.state;
		return result;
	}

	public TextParagraph getContent() {
		TextParagraph result = this.content;
		return result;
	}

	public TextParagraph getParagraph() {
		return getContent();
	}

	public double getRight() {
		return right;
	}

	public void setLeft(double value) {
		this.left = value;
	}

	public void setRight(double value) {
		this.right = value;
	}

	public void setBottom(double value) {
		this.bottom = value;
	}

	public void setState(TextAnchor value) {
		this.state = value;
	}

	/** The text anchor as a document being read sets it: stored as setState does, no handler call. */
	public void setTextAnchor(TextAnchor value) {
		setState(value);
	}

	@Override
	public void copyOut(EngineObject target) {
		MarginItem g = (MarginItem) target;
		super.copyOut(g);
		boolean wasDirty = false;
		if (this.content != null) {
			// The value setFlag returns is handed back at the end, restoring the content's flag
			// once cloning is done.
			wasDirty = this.content.setFlag(true);
		}
		// setContent keeps its own copy, so the child created for the target is released below.
		TextParagraph cloned = (TextParagraph) (this.content != null ? this.content.createChild(g) : null);
		g.setContent(cloned);
		g.setLeft(this.left);
		g.setTop(this.top);
		g.setRight(this.right);
		g.setBottom(this.bottom);
		g.setState(this.state);
		if (cloned != null) {
			cloned.release();
		}
		if (this.content != null) {
			this.content.setFlag(wasDirty);
		}
	}

	@Override
	public void copyInto(EngineObject target) {
		MarginItem g = (MarginItem) target;
		super.copyInto(g);
		boolean wasDirty = false;
		if (this.content != null) {
			wasDirty = this.content.setFlag(true);
		}
		// No release here, because changeContent releases the value it is given.
		TextParagraph cloned = (TextParagraph) (this.content != null ? this.content.cloneWith(null) : null);
		g.changeContent(cloned);
		g.setLeft(this.left);
		g.setTop(this.top);
		g.setRight(this.right);
		g.setBottom(this.bottom);
		g.changeState(this.state);
		if (this.content != null) {
			this.content.setFlag(wasDirty);
		}
	}

	@Override
	public int computeSize() {
		int result = super.computeSize() + 4;
		// Counts the base size, 4 for the length field, the content's measured bytes, four 8-byte
		// margins and a 2-byte anchor code; content measuring 10 gives the base plus 48.
		int count = this.content != null ? this.content.body.measure(null) : 0;
		result = result + count + 8 + 8 + 8 + 8 + 2;
		return result;
	}

	@Override
	public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty) {
		boolean result = super.readFields(reader, dirty);
		int length = ArchiveCodec.getHeaderCount(reader);
		// With a zero length, the existing content is left in place.
		if (length > 0) {
			this.content = new TextParagraph();
			byte[] data = new byte[length];
			ArchiveCodec.readBytesRange(reader, data, 0, length, true);
			ByteBuf buffer = new ByteBuf(0);
			// The flag is set to true while the body loads and restored afterwards.
			boolean wasDirty = this.content.setFlag(true);
			OwnedDirtyFlag loadFlag = new OwnedDirtyFlag(this.content, true);
			this.content.body.load(data, buffer, loadFlag);
			if (loadFlag != null) {
				loadFlag.release();
			}
			this.content.setFlag(wasDirty);
		}
		this.left = ArchiveCodec.readDouble(reader);
		this.top = ArchiveCodec.readDouble(reader);
		this.right = ArchiveCodec.readDouble(reader);
		this.bottom = ArchiveCodec.readDouble(reader);
		// Must stay last, matching the order in which validate writes.
		this.state = TextAnchor.fromCode(ArchiveCodec.shortOf(reader));
		return result;
	}

	@Override
	public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty) {
		boolean result = super.validate(writer, dirty);
		// Without content, nothing is flagged and the count is zero, so an empty byte run is
		// written.
		boolean wasVisible = this.content != null ? this.content.setFlag(true) : true;
		int count = this.content != null ? this.content.body.measure(null) : 0;
		result = result && ArchiveCodec.matchesAt(writer, count);
		byte[] data = new byte[count];
		ByteBuf buffer = new ByteBuf(0);
		if (this.content != null) {
			this.content.body.store(data, buffer, dirty);
			this.content.setFlag(wasVisible);
		}
		// Each write runs only if every earlier step succeeded.
		result = result &&
			ArchiveCodec.writeFully(writer, data, 0, count);
		result = result &&
			ArchiveCodec.writeDouble(writer, this.left);
		result = result &&
			ArchiveCodec.writeDouble(writer, this.top);
		result = result &&
			ArchiveCodec.writeDouble(writer, this.right);
		result = result &&
			ArchiveCodec.writeDouble(writer, this.bottom);
		return result && ArchiveCodec.writeShort(writer, (short) this.state.code());
	}

	public void setContent(TextParagraph value) {
		// A same-instance call returns before setDocument is reached.
		if (this.content == value) return;
		if (value != this.content) {
			if (this.content != null) {
				this.content.release();
				this.content = null;
			}
			TextParagraph p = value != null ? (TextParagraph) value.copy() : null;
			this.content = p;
		}
		if (value != null) {
			// setDocument receives the argument itself.
			value.setDocument(this);
		}
	}

	/**
	 * The caller hands over one reference. The handler is told first, which is skipped when either
	 * the handler or the value is null; then the content is stored, listeners are notified and the
	 * given reference is released.
	 */
	public void changeContent(TextParagraph value) {
		BaseValue parent = this.getOwnerValue();
		ShapeHandler handler = ((DiagramShape2) this.owner).getShapeHandler();
		if (handler != null && value != null) {
			handler.setExtra((DiagramShape2) this.owner, value, parent);
		}
		this.setContent(value);
		this.notifyChanged();
		if (value != null) {
			value.release();
		}
	}

	public void changeState(TextAnchor value) {
		// The handler, when present, sees the new anchor before it is stored and before
		// notifyChanged runs.
		ShapeHandler handler = ((DiagramShape2) this.owner).getShapeHandler();
		if (handler != null) {
			handler.setAnchorType((DiagramShape2) this.owner, value);
		}
		this.setState(value);
		this.notifyChanged();
	}

	public void refreshContent() {
		if (this.content != null &&
				this.content.needsRefresh()) {
			// extra reference, released again by changeContent
			if (this.content != null) {
				this.content.copy();
			}
			// Because content is the same instance, setContent returns at once; what remains is
			// the handler call and notifyChanged, then refreshLayout(true).
			this.changeContent(this.content);
			this.content.refreshLayout(true);
		}
	}

	@Override
	public void dispose() {
		// Released and nulled, so a second dispose does nothing.
		if (this.content != null) {
			this.content.release();
			this.content = null;
		}
	}
}
