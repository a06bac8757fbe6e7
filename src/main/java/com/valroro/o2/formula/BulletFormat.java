package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Bullet code, visibility and numbering flags followed by a color
 */
class BulletFormat extends Node {
	
	/** Bullet code (low 7 bits). */
	protected char bulletCode;
	
	/** Value indicating whether this bullet is visible. */
	protected boolean visible;
	
	/** Value indicating whether bullet will number lines when visible. */
	protected boolean useNumbering;
	
	/** The color of this record */
	protected ColorFormatRule content;

	/** Constructor */
	public BulletFormat() {
		// 127 is 0x7F, the largest code that fits in the 7 code bits.
		this.bulletCode = 127;
		this.visible = false;
		this.useNumbering = false;
		setContent(new ColorFormatRule());
	}
	
	/** @return the bulletCode */
	public char getBulletCode() {
		return bulletCode;
	}

	/** @param bulletCode the bulletCode to set */
	public void setBulletCode(char bulletCode) {
		this.bulletCode = bulletCode;
	}

	/** @param content the colorFormatRule to set */
	public void setContent(ColorFormatRule content) {
		this.content = content;
	}

	/** @param visible the visible to set */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Read record from stream: bits 0-6 bullet code, bit 7 visible, bit 8 numbering, then the color */
	public boolean readFrom(RecordReader inp) {
		int cond = ArchiveCodec.readLength(inp);

		// Bits 0-6 hold the code, bit 7 visibility and bit 8 numbering. For example, 0x1A5 gives
		// code 0x25, visible true and numbering true.
		setBulletCode((char) (cond & 0x7f));
		setVisible(((cond & 0x80) >> 7) == 1);
		setNumbering(((cond & 0x100) >> 8) == 1);

		// The color follows the flags word and decides the result.
		return getContent().readFrom(inp);
	}

	/*
	 * Write record to stream
	 */
	public boolean writeTo(BiffWriter output) {
		boolean rc = false;
		// The code is not masked, so it must fit in 7 bits or it would overlap the flag bits.
		char cond = getBulletCode();

		// apply property bit flag in char size
		cond |= (isVisible() ? 1 : 0) << 7;
		cond |= (isNumbering() ? 1 : 0) << 8;

		ArchiveCodec.writeIntBytes(output, cond);
		rc = true;
		rc = rc && getContent().write(output);

		return rc;
	}

	/**
	 * @param valueOf the useNumbering to set
	 */
	public void setNumbering(boolean valueOf) {
		this.useNumbering = valueOf; 
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * 
	 * @return true if bullet uses numbering to prepend lines
	 */
	public boolean isNumbering() {
		return useNumbering;
	}

	/** @return the colorFormatRule */
	public ColorFormatRule getContent() {
		return content;
	}

	/** Get length of bullet format
	 *
	 * @return the length
	 */
	@Override
	public int getLength() {
		// Six bytes for the flags word, plus the color's own length.
		int length = 6;
		
		length += getContent().getLength();
		
		return length;
	}
	 
	/** Clears Content */
	public void clearContent() {
		this.content = null;
	}

	/*
	 * Reset contents
	 */
	@Override
	public void reset() {
		// Content becomes null, and getLength, readFrom and writeTo all dereference it.
		clearContent();
	}

}
