/*
 * Holds nine 16-bit char values that are read from and written to a record stream in one fixed
 * order: four chars, then the flag, then four more chars. readAndMatch and matchText are the two
 * directions of that layout and must keep the same order, and measure reports the size that layout
 * takes. setAll fills the same fields from arguments, but takes flag from its last argument rather
 * than from the fifth position the stream uses.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharBlockRecord extends Node {

	/**
	 * Serialized in the fifth position, between fourthChar and fifthChar. It goes through
	 * readChar2 and writeCharToStream, while the other eight values use charOf and writeCharPair.
	 */
	public char flag = 0;

	protected char firstChar = 0;
	protected char secondChar = 0;
	protected char thirdChar = 0;
	protected char fourthChar = 0;
	protected char fifthChar = 0;
	protected char sixthChar = 0;
	protected char seventhChar = 0;
	protected char eighthChar = 0;

	public CharBlockRecord() {
		flag = 0;
	}

	public char getFirstChar() {
		return firstChar;
	}

	@Override
	public int measure(CharValue base) {
		// Fixed at 9 * 2 = 18, two units for each of the nine serialized values, whatever the
		// fields hold.
		return 9 * 2;
	}

	public void setFirstChar(char firstChar) {
		this.firstChar = firstChar;
	}

	/**
	 * The ninth argument lands in flag, so setAll(a, b, c, d, e, f, g, h, i) is later written to
	 * the stream as a, b, c, d, i, e, f, g, h.
	 */
	public void setAll(char firstByte, char secondByte, char thirdByte, char fourthByte, char monthByte, char yearFirstByte, char yearSecondByte, char yearThirdByte, char yearFourthByte) {
		setFirstChar(firstByte);
		setSecondChar(secondByte);
		setThirdChar(thirdByte);
		setFourthChar(fourthByte);
		setFifthChar(monthByte);
		setSixthChar(yearFirstByte);
		setSeventhChar(yearSecondByte);
		setEighthChar(yearThirdByte);
		flag = yearFourthByte;
	}

	@Override
	public boolean readAndMatch(CharValue base, RecordReader reader, int size) {
		// The size argument is not consulted: nine values are consumed on every call and the
		// method always reports a match.
		setFirstChar(ArchiveCodec.charOf(reader));
		setSecondChar(ArchiveCodec.charOf(reader));
		setThirdChar(ArchiveCodec.charOf(reader));
		setFourthChar(ArchiveCodec.charOf(reader));
		flag = ArchiveCodec.readChar2(reader);
		setFifthChar(ArchiveCodec.charOf(reader));
		setSixthChar(ArchiveCodec.charOf(reader));
		setSeventhChar(ArchiveCodec.charOf(reader));
		setEighthChar(ArchiveCodec.charOf(reader));
		return true;
	}

	@Override
	public boolean matchText(CharValue base, BiffWriter writer) {
		// The && chain stops at the first write that returns false, so the later values stay
		// unwritten and the method returns false.
		return (ArchiveCodec.writeCharPair(writer, getFirstChar()) && ArchiveCodec.writeCharPair(writer, getSecondChar()) && ArchiveCodec.writeCharPair(writer, getThirdChar()) && ArchiveCodec.writeCharPair(writer, getFourthChar()) && ArchiveCodec.writeCharToStream(writer, flag) && ArchiveCodec.writeCharPair(writer, getFifthChar()) && ArchiveCodec.writeCharPair(writer, getSixthChar()) && ArchiveCodec.writeCharPair(writer, getSeventhChar()) && ArchiveCodec.writeCharPair(writer, getEighthChar()));
	}

	public void setFourthChar(char fourthChar) {
		this.fourthChar = fourthChar;
	}

	public char getSecondChar() {
		return secondChar;
	}

	public void setSecondChar(char secondChar) {
		this.secondChar = secondChar;
	}

	public char getThirdChar() {
		return thirdChar;
	}

	public void setThirdChar(char thirdChar) {
		this.thirdChar = thirdChar;
	}

	public void setFifthChar(char fifthChar) {
		this.fifthChar = fifthChar;
	}

	public void setSixthChar(char sixthChar) {
		this.sixthChar = sixthChar;
	}

	public char getFourthChar() {
		return fourthChar;
	}

	public char getFifthChar() {
		return fifthChar;
	}

	public void setSeventhChar(char seventhChar) {
		this.seventhChar = seventhChar;
	}

	public char getSixthChar() {
		return sixthChar;
	}

	public void setEighthChar(char eighthChar) {
		this.eighthChar = eighthChar;
	}

	public char getSeventhChar() {
		return seventhChar;
	}

	public char getEighthChar() {
		return eighthChar;
	}

	@Override
	public void close() {}

}
