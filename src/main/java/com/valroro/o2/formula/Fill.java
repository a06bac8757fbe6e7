/*
 * Holds one fill: a kind (empty, solid, image, gradient or pattern), a packed colour, an opacity,
 * image, gradient and pattern objects held through retain and release, an optional effect, and two
 * sets of four side values. The plain setters (setType, setColor, setImageData, setOpacity) change
 * only this object. setFillType, setSolidColor, setImage, applyOpacity and setColorRefresh first
 * push the change to the holder, a DiagramShape2 through its handler or a Shape2 through its shape
 * data, text box or custom shape, and then call the plain setter. copyStyle copies through the
 * plain setters and copyInto through the pushing ones. readFrom, writeTo and getSerializedSize
 * share one record layout: kind, colour, opacity and, for images only, a length-prefixed image.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SheetObject;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;

public class Fill extends BaseValue2
{
	/**
	 * Field initialisers run first, so these values win: a new fill is empty with opacity 1.0. Its
	 * colour -256 (0xFFFFFF00) reads back through getColor as 0xFFFFFFFF, because the low byte is
	 * forced to 0xff.
	 */
	public Fill(BaseValue owner)
	{
		super(owner);
		this.ShadowFill = TextEnums.FillKind._ft_empty;
		this.ShadowColor = -256;
		this.ShadowOpacity = 1.0d;
		this.ShadowImage = null;
		this.ShadowGradient = null;
		this.pattern = null;
		this.ShadowEffect = null;
		this.ShadowInsetLeft = 0.0d;
		this.ShadowInsetTop = 0.0d;
		this.ShadowInsetRight = 0.0d;
		this.ShadowInsetBottom = 0.0d;
		this.ShadowEdgeLeft = 0.0d;
		this.ShadowEdgeTop = 0.0d;
		this.ShadowEdgeRight = 0.0d;
		this.ShadowEdgeBottom = 0.0d;
	}

	/**
	 * The copy is built through copyStyle's plain setters, so neither holder is asked to redraw.
	 */
	public Fill copy(BaseValue owner)
	{
		Fill local = new Fill(owner);
		copyStyle(local);
		return local;
	}

	/** The shape, slide or fill that holds this fill. */
	public BaseValue getOwner()
	{
		return this.holder;
	}

	public TextEnums.FillKind getFillType()
	{
		return this.ShadowFill;
	}

	public TextEnums.FillKind getFillKind()
	{
		return this.ShadowFill;
	}

	public TextEnums.FillKind getKind()
	{
		return this.ShadowFill;
	}

	/**
	 * Only a DiagramShape2 holder is told about the change, through its handler's setAmount when
	 * it has one, and is then redrawn; for any other holder just the stored opacity changes.
	 */
	public void applyOpacity(double value)
	{
		ShapeHandler images;
		if (this.holder instanceof DiagramShape2)
		{
			DiagramShape2 owner = (DiagramShape2)this.holder;
			images = owner.getHandler();
			if (images != null)
				images.setAmount(owner, value);
			owner.refreshShape();
		}
		setOpacity(value);
	}

	/**
	 * Values are kept in left, top, right, bottom order, the order readInsets returns them in;
	 * they are copied with the fill but never written by writeTo.
	 */
	public void setInsets(double ins0, double ins1, double ins2, double ins3)
	{
		this.ShadowInsetLeft = ins0;
		this.ShadowInsetTop = ins1;
		this.ShadowInsetRight = ins2;
		this.ShadowInsetBottom = ins3;
	}

	/** The source crop (a:srcRect) setInsets stored: the fractions cut from each side of the image. */
	public void readInsets(MutableDouble ins0, MutableDouble ins1, MutableDouble ins2, MutableDouble ins3)
	{
		if (ins0 != null)
			ins0.set(this.ShadowInsetLeft);
		if (ins1 != null)
			ins1.set(this.ShadowInsetTop);
		if (ins2 != null)
			ins2.set(this.ShadowInsetRight);
		if (ins3 != null)
			ins3.set(this.ShadowInsetBottom);
	}

	public void setSolidColor(int c)
	{
		// Updates are suspended while the color is applied; the previous state is restored afterwards.
		boolean flag = lockUpdates(true);
		// Converted with ColorMath.toPlatformOrderInverse, while getColorInt reads the colour back
		// through ColorMath.toPlatformOrder.
		int col = ColorMath.toPlatformOrderInverse(c);
		setColorRefresh(col);
		lockUpdates(flag);
	}

	/**
	 * A null argument skips that side, so a caller can ask for any subset of the four edges.
	 */
	public void readEdges(MutableDouble edge0, MutableDouble edge1, MutableDouble edge2, MutableDouble edge3)
	{
		if (edge0 != null)
			edge0.set(this.ShadowEdgeLeft);
		if (edge1 != null)
			edge1.set(this.ShadowEdgeTop);
		if (edge2 != null)
			edge2.set(this.ShadowEdgeRight);
		if (edge3 != null)
			edge3.set(this.ShadowEdgeBottom);
	}

	/**
	 * getColor has already forced the low byte to 0xff before the conversion.
	 */
	public int getColorInt()
	{
		int result = getColor();
		return ColorMath.toPlatformOrder(result);
	}

	/** The solid colour in the platform's order, as setSolidColor takes it. */
	public int getSolidColor()
	{
		return getColorInt();
	}

	/**
	 * setImageData runs first and also sets the kind, to image, or to empty when image is null;
	 * the holder is updated afterwards.
	 */
	public void setImage(SheetObject image)
	{
		setImageData(image);
		CellHolder local;
		if (this.holder instanceof DiagramShape2)
		{
			DiagramShape2 owner = (DiagramShape2)this.holder;
			if ((owner.overlay != null) || (owner.customShape == null))
				;
			owner.refreshShape();
		}
		else if (this.holder instanceof Shape2)
		{
			Shape2 owner = (Shape2)this.holder;
			if (owner.shapeData != null)
			{
				// The blip entry goes in a CellHolder so the helper can replace it; whatever
				// takeCell returns is stored back as the shape's client data.
				local = new CellHolder(owner.clientData);
				ShapeUtils3.setShapePicture(owner.shapeData, local, image, owner.sheet.master);
				owner.clientData = (BlipStoreEntry)local.takeCell();
			}
			else if (owner.textBox != null)
			{
				local = new CellHolder(owner.clientData);
				ShapeUtils3.applyPictureFill(owner.textBox, local, image, owner.sheet.master);
				owner.clientData = (BlipStoreEntry)local.takeCell();
			}
			else if (owner.customShape != null)
				PictureHelper.setPictureImage(owner.customShape, image);
			// Every Shape2 holder is refreshed, including one that has none of the three targets.
			owner.refresh();
		}
	}

	/**
	 * Copies into target through target's pushing setters, so target's holder is updated as well;
	 * gradient, pattern and effect are cloned rather than shared, and the side values are assigned
	 * directly.
	 */
	public void copyInto(Fill target)
	{
		// The kind is set first because setType, reached through setFillType, releases target
		// objects of other kinds, so stale ones are gone before the new image, gradient or pattern
		// arrives.
		target.setFillType(this.ShadowFill);
		switch (this.ShadowFill)
		{
			case _ft_solid:
				// getColorInt gives the platform order that setSolidColor takes.
				int c = getColorInt();
				target.setSolidColor(c);
				break;
			case _ft_image:
				target.setImage(this.ShadowImage);
				break;
			case _ft_gradient:
				// When this fill has no gradient, the target keeps any gradient it already had,
				// since setType does not release a gradient when the kind is gradient; the pattern
				// case below behaves the same way.
				if (this.ShadowGradient != null)
					target.ShadowGradient = ((GradientFill)this.ShadowGradient.clone());
				break;
			case _ft_pattern:
				if (this.pattern != null)
					target.pattern = (this.pattern.clone());
		}
		// Goes through applyOpacity so that a DiagramShape2 holder of target learns the new
		// opacity.
		target.applyOpacity(this.ShadowOpacity);
		if (this.ShadowEffect != null)
			target.ShadowEffect = (this.ShadowEffect.clone());
		target.ShadowInsetLeft = this.ShadowInsetLeft;
		target.ShadowInsetTop = this.ShadowInsetTop;
		target.ShadowInsetRight = this.ShadowInsetRight;
		target.ShadowInsetBottom = this.ShadowInsetBottom;
		target.ShadowEdgeLeft = this.ShadowEdgeLeft;
		target.ShadowEdgeTop = this.ShadowEdgeTop;
		target.ShadowEdgeRight = this.ShadowEdgeRight;
		target.ShadowEdgeBottom = this.ShadowEdgeBottom;
	}

	public SheetObject getImage()
	{
		return this.ShadowImage;
	}

	/**
	 * The new value is retained and the old one released, and passing the held object again does
	 * nothing. Unlike setImageData, the kind is left unchanged.
	 */
	public void setGradient(GradientFill val)
	{
		if (val != this.ShadowGradient)
		{
			if (this.ShadowGradient != null)
			{
				this.ShadowGradient.release();
				this.ShadowGradient = null;
			}
			this.ShadowGradient = ((GradientFill)((val != null) ? val.retain() : null));
		}
	}

	public ColorSink getEffect()
	{
		return this.ShadowEffect;
	}

	public boolean hasEdges()
	{
		return (this.ShadowEdgeLeft != 0.0d) || (this.ShadowEdgeTop != 0.0d) || (this.ShadowEdgeRight != 0.0d) || (this.ShadowEdgeBottom != 0.0d);
	}

	/**
	 * Works like setGradient and also leaves the kind unchanged.
	 */
	public void setPattern(FillTarget2 val)
	{
		if (val != this.pattern)
		{
			if (this.pattern != null)
			{
				this.pattern.release();
				this.pattern = null;
			}
			this.pattern = ((FillTarget2)((val != null) ? val.retain() : null));
		}
	}

	public void setFillType(TextEnums.FillKind val)
	{
		// Updates are locked while the holder is changed and restored to their previous state at
		// the end; the plain setType runs only after the holder has been updated.
		boolean flag = lockUpdates(true);
		Shape2 native2;
		ShapeHandler images;
		if (this.holder instanceof DiagramShape2)
		{
			DiagramShape2 owner = (DiagramShape2)this.holder;
			images = owner.getHandler();
			if (images != null)
				images.setArrowType(owner, val);
		}
		else if (this.holder instanceof Shape2)
		{
			native2 = (Shape2)this.holder;
			if (native2.shapeData != null)
				ShapeUtils3.setShapeEnumProperty(native2.shapeData, val, native2.sheet.master);
			else if (native2.customShape != null)
				if (val == TextEnums.FillKind._ft_empty)
					PictureHelper.clearPicture(native2.customShape);
				else if (val == TextEnums.FillKind._ft_solid)
				{
					// getColor, not getColorInt, so the stored value reaches the picture without
					// the platform-order conversion.
					int c = getColor();
					PictureHelper.setPictureColor(native2.customShape, c);
				}
				else if (this.ShadowImage != null)
					PictureHelper.setPictureImage(native2.customShape, this.ShadowImage);
		}
		setType(val);
		lockUpdates(flag);
	}

	/**
	 * Reads the fields in the order writeTo writes them: kind code, colour, opacity, then for
	 * images only a length and that many bytes. Gradient and pattern kinds read nothing more, so
	 * their objects are not restored here.
	 */
	@Override
	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		boolean result = true;
		this.ShadowFill = TextEnums.FillKind.fromCode(ArchiveCodec.shortOf(reader));
		this.ShadowColor = ArchiveCodec.getRowCount(reader);
		this.ShadowOpacity = ArchiveCodec.readDouble(reader);
		if (this.ShadowFill == TextEnums.FillKind._ft_image)
		{
			// The image object exists before the length is checked, so a negative length returns
			// false with an empty image in place.
			this.ShadowImage = new SheetObject();
			int size = ArchiveCodec.getHeaderCount(reader);
			if (size < 0)
				return false;
			byte[] temp = new byte[size];
			// A short read only marks the result false; the buffer is still parsed as an image.
			if (!ArchiveCodec.readBytesRange(reader, temp, 0, size, true))
				result = false;
			ByteBuf wrap = new ByteBuf(0);
			this.ShadowImage.readFrom(temp, wrap, null);
		}
		else if (this.ShadowFill == TextEnums.FillKind._ft_gradient)
			;
		else if (this.ShadowFill == TextEnums.FillKind._ft_pattern)
			;
		return result;
	}

	/**
	 * Each write runs only while every earlier one succeeded, because flag is chained with &&;
	 * result is never cleared, so the return value equals flag.
	 */
	@Override
	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		boolean result = true;
		boolean flag = true;
		int num1 = (short)this.ShadowFill.getCode();
		flag = flag && ArchiveCodec.writeShort(writer, (short)num1);
		flag = flag && ArchiveCodec.isBlankAt(writer, this.ShadowColor);
		flag = flag && ArchiveCodec.writeDouble(writer, this.ShadowOpacity);
		if (this.ShadowFill == TextEnums.FillKind._ft_image)
		{
			// The image is serialised into temp even after an earlier failure; its bytes are
			// written only if the length write succeeded.
			int len = this.ShadowImage.serializedSize(null);
			int bytesWritten = flag ? (ArchiveCodec.matchesAt(writer, len) ? 1 : 0) : 0;
			byte[] temp = new byte[len];
			ByteBuf wrap = new ByteBuf(0);
			this.ShadowImage.writeTo(temp, wrap, null);
			flag = (bytesWritten != 0) && ArchiveCodec.writeFully(writer, temp, 0, len);
		}
		else if (this.ShadowFill == TextEnums.FillKind._ft_gradient)
		{
			;
		}
		else if (this.ShadowFill == TextEnums.FillKind._ft_pattern)
		{
			;
		}
		return (flag ? result : false);
	}

	public void setAutomatic(boolean automatic)
	{
		this.automatic = automatic;
	}

	public void setOpacity(double value)
	{
		this.ShadowOpacity = value;
	}

	public void setEdges(double edge0, double edge1, double edge2, double edge3)
	{
		this.ShadowEdgeLeft = edge0;
		this.ShadowEdgeTop = edge1;
		this.ShadowEdgeRight = edge2;
		this.ShadowEdgeBottom = edge3;
	}

	/** Sets the colour of a line fill without refreshing the holder (setColor). */
	public void setLineColor(int val)
	{
		setColor(val);
	}

	/** Sets the kind of a line fill without refreshing the holder (setType). */
	public void setLineType(TextEnums.FillKind val)
	{
		setType(val);
	}

	/**
	 * Example: 0x11223344 is stored as 0x112233FF, so the low byte of the argument is dropped;
	 * FilledShape.setFillColor turns that byte of its own argument into the opacity.
	 */
	public void setColor(int val)
	{
		// Keeps the upper three bytes and forces the lowest byte to 0xff.
		int num1 = (char)(val >>> 24 & 255);
		int num2 = (char)(val >>> 16 & 255);
		int num3 = (char)(val >>> 8 & 255);
		this.ShadowColor = (num1 << 24 | num2 << 16 | num3 << 8 | 255);
	}

	/**
	 * Retains the new image, releases the old one, and sets the kind to image, or to empty for
	 * null. Passing the held image again changes nothing, the kind included.
	 */
	public void setImageData(SheetObject val)
	{
		if (val != this.ShadowImage)
		{
			if (this.ShadowImage != null)
			{
				this.ShadowImage.release();
				this.ShadowImage = null;
			}
			this.ShadowImage = ((SheetObject)((val != null) ? val.retain() : null));
			this.ShadowFill = ((this.ShadowImage == null) ? TextEnums.FillKind._ft_empty : TextEnums.FillKind._ft_image);
		}
	}

	/**
	 * Copies with plain setters only, so target's holder is not refreshed; the solid colour goes
	 * across as stored, with no platform-order conversion, and setType runs first to release
	 * target objects of other kinds.
	 */
	public void copyStyle(Fill target)
	{
		target.setType(this.ShadowFill);
		switch (this.ShadowFill)
		{
			case _ft_solid:
				target.setColor(this.ShadowColor);
				break;
			case _ft_image:
				target.setImageData(this.ShadowImage);
				break;
			case _ft_gradient:
				if (this.ShadowGradient != null)
					target.ShadowGradient = ((GradientFill)this.ShadowGradient.clone());
				break;
			case _ft_pattern:
				if (this.pattern != null)
					target.pattern = (this.pattern.clone());
		}
		target.setOpacity(this.ShadowOpacity);
		if (this.ShadowEffect != null)
			target.ShadowEffect = (this.ShadowEffect.clone());
		target.ShadowInsetLeft = this.ShadowInsetLeft;
		target.ShadowInsetTop = this.ShadowInsetTop;
		target.ShadowInsetRight = this.ShadowInsetRight;
		target.ShadowInsetBottom = this.ShadowInsetBottom;
		target.ShadowEdgeLeft = this.ShadowEdgeLeft;
		target.ShadowEdgeTop = this.ShadowEdgeTop;
		target.ShadowEdgeRight = this.ShadowEdgeRight;
		target.ShadowEdgeBottom = this.ShadowEdgeBottom;
	}

	/**
	 * Releases each held image, gradient or pattern that does not match the new kind and keeps the
	 * one that does; the effect is never touched. Example: going from image to solid releases the
	 * image, while setting gradient again keeps the gradient.
	 */
	public void setType(TextEnums.FillKind val)
	{
		this.ShadowFill = val;
		if ((val != TextEnums.FillKind._ft_image) && (this.ShadowImage != null))
		{
			this.ShadowImage.release();
			this.ShadowImage = null;
		}
		if ((val != TextEnums.FillKind._ft_gradient) && (this.ShadowGradient != null))
		{
			this.ShadowGradient.release();
			this.ShadowGradient = null;
		}
		if ((val != TextEnums.FillKind._ft_pattern) && (this.pattern != null))
		{
			this.pattern.release();
			this.pattern = null;
		}
	}

	/**
	 * For a Shape2 with shape data, the picture is cleared by passing a null image before the
	 * colour is set; a Shape2 without shape data is only refreshed. The value is stored last,
	 * through setColor.
	 */
	public void setColorRefresh(int val)
	{
		ShapeHandler images;
		CellHolder local;
		if (this.holder instanceof DiagramShape2)
		{
			DiagramShape2 owner = (DiagramShape2)this.holder;
			images = owner.getHandler();
			if (images != null)
				images.setCount(owner, val);
			owner.refreshShape();
		}
		else if (this.holder instanceof Shape2)
		{
			Shape2 owner = (Shape2)this.holder;
			if (owner.shapeData != null)
			{
				local = new CellHolder(owner.clientData);
				ShapeUtils3.setShapePicture(owner.shapeData, local, null, owner.sheet.master);
				owner.clientData = (BlipStoreEntry)local.takeCell();
				ShapeUtils3.setShapeColor(owner.shapeData, val, owner.sheet.master);
			}
			owner.refresh();
		}
		setColor(val);
	}

	public int getColor()
	{
		// Keeps the upper three bytes and forces the lowest byte to 0xff.
		int num1 = (char)(this.ShadowColor >>> 24 & 255);
		int num2 = (char)(this.ShadowColor >>> 16 & 255);
		int num3 = (char)(this.ShadowColor >>> 8 & 255);
		return num1 << 24 | num2 << 16 | num3 << 8 | 255;
	}

	public GradientFill getGradient()
	{
		return this.ShadowGradient;
	}

	public FillTarget2 getPattern()
	{
		return this.pattern;
	}

	/**
	 * Gradient and pattern kinds always report 1.0; the stored opacity is kept and reported again
	 * once the kind changes to another one.
	 */
	public double getOpacity()
	{
		double value = this.ShadowOpacity;
		return (this.ShadowFill == TextEnums.FillKind._ft_gradient) || (this.ShadowFill == TextEnums.FillKind._ft_pattern) ? 1.0d : value;
	}

	/**
	 * The clone shares this holder, and copyInto goes through the pushing setters, so cloning also
	 * updates that holder.
	 */
	@Override
	public BaseValue2 clone()
	{
		Fill local1 = new Fill(this.holder);
		copyInto(local1);
		return local1;
	}

	/**
	 * Creates the gradient on first use, owned by this fill, and sets the kind directly; unlike
	 * setType this releases no held image or pattern.
	 */
	public GradientFill ensureGradient()
	{
		if (this.ShadowGradient == null)
			this.ShadowGradient = new GradientFill(this);
		this.ShadowFill = TextEnums.FillKind._ft_gradient;
		return this.ShadowGradient;
	}

	/**
	 * Mirrors ensureGradient for the pattern; any held image or gradient stays.
	 */
	public FillTarget2 ensurePattern()
	{
		if (this.pattern == null)
			this.pattern = new FillTarget2(this);
		this.ShadowFill = TextEnums.FillKind._ft_pattern;
		return this.pattern;
	}

	/**
	 * The effect is created on demand and never changes the kind.
	 */
	public ColorSink ensureEffect()
	{
		if (this.ShadowEffect == null)
			this.ShadowEffect = new ColorSink(this);
		return this.ShadowEffect;
	}

	/**
	 * 14 bytes are the 2-byte kind code, the 8-byte opacity and 4 bytes for the colour; an image
	 * adds its own size plus a 4-byte length, so a 100-byte image gives 118.
	 */
	@Override
	public int getSerializedSize()
	{
		int size = 14;
		if (this.ShadowFill == TextEnums.FillKind._ft_image)
			size += this.ShadowImage.serializedSize(null) + 4;
		else if (this.ShadowFill == TextEnums.FillKind._ft_gradient)
			;
		else if (this.ShadowFill == TextEnums.FillKind._ft_pattern)
			;
		return size;
	}

	/**
	 * Releases all four held objects and nulls them, so a second call does nothing.
	 */
	@Override
	public void dispose()
	{
		if (this.ShadowImage != null)
		{
			this.ShadowImage.release();
			this.ShadowImage = null;
		}
		if (this.ShadowGradient != null)
		{
			this.ShadowGradient.release();
			this.ShadowGradient = null;
		}
		if (this.pattern != null)
		{
			this.pattern.release();
			this.pattern = null;
		}
		if (this.ShadowEffect != null)
		{
			this.ShadowEffect.release();
			this.ShadowEffect = null;
		}
	}

	/**
	 * The kind decides which held object copyStyle and copyInto carry across and whether writeTo
	 * writes an image.
	 */
	public TextEnums.FillKind ShadowFill = TextEnums.FillKind._ft_empty;
	/**
	 * Packed colour; getColor and setColor force its low byte to 0xff.
	 */
	public int ShadowColor = 0;
	/**
	 * The constructor replaces this 0.0 with 1.0.
	 */
	public double ShadowOpacity = 0.0d;
	public SheetObject ShadowImage = null;
	public GradientFill ShadowGradient = null;
	public FillTarget2 pattern = null;
	public ColorSink ShadowEffect = null;
	public double ShadowInsetLeft = 0.0d;
	public double ShadowInsetTop = 0.0d;
	public double ShadowInsetRight = 0.0d;
	public double ShadowInsetBottom = 0.0d;
	/**
	 * Set by setEdges, copied with the fill and tested by hasEdges, but not serialised.
	 */
	public double ShadowEdgeLeft = 0.0d;
	public double ShadowEdgeTop = 0.0d;
	public double ShadowEdgeRight = 0.0d;
	public double ShadowEdgeBottom = 0.0d;
	/** Whether the fill is the automatic one its style gives; an explicit fill of the owner's own clears it. */
	public boolean automatic = true;
}
