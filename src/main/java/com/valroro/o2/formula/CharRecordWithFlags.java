/*
 * Reads and writes a record made of a flags value followed by either four or eight char values,
 * and chooses the short form when the incoming record size is 10. readAndMatch sets compact from
 * that size; measure and matchText then use compact to report and write the same layout, so a
 * record read short is written short. setFlag and hasFlag edit and test bits of flags in place.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharRecordWithFlags extends Node {

	/**
	 * True for the short layout of flags plus four chars; measure gives 5 * 2 = 10 in that case
	 * and 9 * 2 = 18 otherwise.
	 */
	public boolean compact = false;

	public char flags = 0;

	protected char firstChar = 0;

	protected char secondChar = 0;

	protected char thirdChar = 0;

	protected char fourthChar = 0;

	protected char fifthChar = 0;

	protected char sixthChar = 0;

	protected char seventhChar = 0;

	protected char eighthChar = 0;

	public CharRecordWithFlags() {
		compact = false;
		firstChar = 0;
		secondChar = 0;
		thirdChar = 0;
		fourthChar = 0;
		fifthChar = 0;
		sixthChar = 0;
		seventhChar = 0;
		eighthChar = 0;
		flags = 0;
	}

	public char getFirstChar() {
		return firstChar;
	}

	@Override
	public int measure(CharValue base) {
		return (compact ? 5 * 2 : 9 * 2);
	}

	public void setFirstChar(char firstChar) {
		this.firstChar = firstChar;
	}

	/**
	 * Switches to the full layout on every call. fourthChar, seventhChar and eighthChar keep
	 * whatever they held, and the last argument becomes flags.
	 */
	public void setAll(char firstByte, char secondByte, char thirdByte, char monthByte, char yearFirstByte, char yearSecondByte) {
		compact = false;
		setFirstChar(firstByte);
		setSecondChar(secondByte);
		setThirdChar(thirdByte);
		setFifthChar(monthByte);
		setSixthChar(yearFirstByte);
		flags = yearSecondByte;
	}

	/**
	 * Sets or clears every bit of flagSet at once. With flags 0x0001, setFlag(0x0004, true) gives
	 * 0x0005, and setFlag(0x0001, false) then gives 0x0004.
	 */
	public void setFlag(char flagSet, boolean value) {
		if (value) {
			flags |= flagSet;
		} else {
			flags &= ~flagSet;
		}
	}

	@Override
	public boolean readAndMatch(CharValue base, RecordReader reader, int size) {
		// Flags come first in the stream, before any char value.
		flags = ArchiveCodec.readChar2(reader);
		setFirstChar(ArchiveCodec.charOf(reader));
		setSecondChar(ArchiveCodec.charOf(reader));
		setThirdChar(ArchiveCodec.charOf(reader));
		setFourthChar(ArchiveCodec.charOf(reader));
		// Only a size of exactly 10 selects the short form; any other size reads eight chars. In
		// the short form, fifth and sixth are zeroed while seventh and eighth keep their previous
		// values.
		if (size == 10) {
			compact = true;
			setFifthChar((char) 0);
			setSixthChar((char) 0);
		} else {
			compact = false;
			setFifthChar(ArchiveCodec.charOf(reader));
			setSixthChar(ArchiveCodec.charOf(reader));
			setSeventhChar(ArchiveCodec.charOf(reader));
			setEighthChar(ArchiveCodec.charOf(reader));
		}
		return true;
	}

	@Override
	public boolean matchText(CharValue base, BiffWriter writer) {
		// In compact mode the ternary yields true after the fourth char, so only five values are
		// written, which matches measure.
		return (ArchiveCodec.writeCharToStream(writer, flags) && ArchiveCodec.writeCharPair(writer, getFirstChar()) && ArchiveCodec.writeCharPair(writer, getSecondChar()) && ArchiveCodec.writeCharPair(writer, getThirdChar()) && ArchiveCodec.writeCharPair(writer, getFourthChar()) && (compact ? true : (ArchiveCodec.writeCharPair(writer, getFifthChar()) && ArchiveCodec.writeCharPair(writer, getSixthChar()) && ArchiveCodec.writeCharPair(writer, getSeventhChar()) && ArchiveCodec.writeCharPair(writer, getEighthChar()))));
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

	public boolean hasFlag(char flagValue) {
		// True only when all bits of flagValue are set. With flags 0x0004, hasFlag(0x0005) is
		// false, and a zero mask gives true.
		return ((flags & flagValue) == flagValue);
	}

	public char getEighthChar() {
		return eighthChar;
	}

	@Override
	public void close() {}

}
