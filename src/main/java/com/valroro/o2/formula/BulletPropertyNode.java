package com.valroro.o2.formula;

import com.valroro.o2.formula.XlsEnums.ColorIndexType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteBuf;

/**
 * Record holding a size, a bullet character and, when the size is 40, a bullet format
 */
class BulletPropertyNode extends Node {

	/** Format header of this record */
	protected FieldHeader format = new FieldHeader();

	/** Size value; a bullet format follows when it is 40 */
	protected int size;

	/** The bullet character */
	protected char bulletChar;

	/** Bullet format, used when size is 40 */
	protected BulletFormat bullet;

	/** Constructor */
	public BulletPropertyNode() {
		// Every new record carries field id 0x0862 in its format header.
		getFormat().recordType = (char) 0x0862;
		// The default size is 20, so a new record has no bullet format to measure or write.
		size = 20;
		bulletChar = 127;
		bullet = null;
	}

	/*
	 * Get measurement of this record
	 */
	@Override
	public int measure(final CharValue parsingContext) {
		int length = getFormat().getLength();
		// Adds 6 fixed bytes after the header.
		length += 4 + 2;

		// The bullet format length counts only when size is 40; the bullet must then be non-null.
		if (getSize() == 40) {
			length += getBullet().getLength();
		}

		return length;
	}

	/**
	 * @return the format
	 */
	public FieldHeader getFormat() {
		return format;
	}

	
	/** @param bulletChar the bulletChar to set */
	public void setBulletChar(char bulletChar) {
		this.bulletChar = bulletChar;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param bullet
	 *            the bullet to set
	 */
	public void setBullet(BulletFormat bullet) {
		this.bullet = bullet;
	}

	/** 
	 * Read record from stream
	 */
	@Override
	public boolean readAndMatch(final CharValue parsingContext, RecordReader inp, int available) {
		boolean rc = getFormat().read(inp);

		// Order on the stream is size, then bullet character, then the bullet format only when
		// size is 40.
		setSize(ArchiveCodec.readLength(inp));
		setBulletChar((char)ArchiveCodec.readLength(inp));

		if (getSize() == 40) {
			
			// An existing bullet is reused and overwritten instead of replaced.
			if (getBullet() == null) {
				setBullet(new BulletFormat());
			}
			
			// The bullet is read only if the header read succeeded, because && stops at the first
			// false.
			if ((rc && getBullet().readFrom(inp))) {
				rc = true;
			} else {
				rc = false;
			}
		} else {
			// Any size other than 40 drops a previously held bullet.
			clearBullet();
		}

		return rc;
	}

	/*
	 * Write record to stream
	 */
	@Override
	public boolean matchText(CharValue parsingContext, BiffWriter output) {
		boolean rc = true;

		// Writing stops at the first failed write; later fields are not written.
		if ((rc && getFormat().write(output) && ArchiveCodec.writeIntBytes(output, getSize()))) {
			rc = true;
			
			if ((rc && ArchiveCodec.writeIntBytes(output, (int)getBulletChar()))) {
				rc = true;
			} else {
				rc = false;
			}
		} else {
			rc = false;
		}

		if (getSize() == 40) {
			// With size 40 the bullet must be non-null; it is written only if everything before it
			// succeeded.
			if ((rc && getBullet().writeTo(output))) {
				rc = true;
			} else {
				rc = false;
			}
		}

		return rc;
	}

	/*
	 * Free format
	 */
	public void clearFormat() {
		format = null;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/** @return the bulletChar */
	public char getBulletChar() {
		return bulletChar;
	}
	
	/** 
	 * Gets the bullet
	 * 
	 * @return the bullet
	 */
	public BulletFormat getBullet() {
		return bullet;
	}

	/** Clear bullet */
	public void clearBullet() {
		bullet = null;
	}
	
	/**
	 * Color of the bullet when it is given as RGB, otherwise 0xFFFFFF00
	 */
	public int getBulletColor() {
		int color_bullet = 0xFFFFFF00;	// default color
		
		// Only an RGB color inside a 40-sized record replaces the 0xFFFFFF00 default.
		if (getSize() == 40 && getBullet() != null && getBullet().getContent() != null) {
			ColorFormatRule color_container = getBullet().getContent();
			
			switch (ColorIndexType.fromValue(color_container.getColorType())) { 
					case xclrRGB:
						ByteBuf rgb = new ByteBuf();
						color_container.applyColor(rgb);

						color_bullet = rgb.getValue();	
						break;
					default:
						break;
				}
		}

		return color_bullet;
	}
	/*
	 * Reset contents
	 */
	@Override
	public void reset() {
		// After this, format is null and measure, readAndMatch and matchText all dereference it.
		clearFormat();
		clearBullet();
	}

}
