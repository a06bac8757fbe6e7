/*
 * Holds two CdAudioTrackAtom children, both created in the constructor, and reads or writes them
 * back to back (first, then second) with the same ShapeContext. readAtom and writeAtom stop at the
 * first child that fails. release disposes both children and clears the fields, so a second call
 * does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CdAudioAtomContainer extends GroupShape
{

	// Fields
	public CdAudioTrackAtom	firstAtom;
	public CdAudioTrackAtom	secondAtom;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public CdAudioAtomContainer()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalCdAudioAtom.getCode());
		firstAtom = null;
		secondAtom = null;
		firstAtom = new CdAudioTrackAtom();
		secondAtom = new CdAudioTrackAtom();
	}

	/**
	 * Reads in child atoms.
	 *
	 * @return true if successful
	 */
	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		// Callers must pass a ShapeContext here; any other IdCounter raises ClassCastException.
		ShapeContext shape = (ShapeContext)idCounter;
		boolean ok = true;
		// Once ok is false the second child is not touched, so a failed first read leaves
		// secondAtom as constructed.
		ok = ok ? firstAtom.readAtom(reader, shape) : false;
		ok = ok ? secondAtom.readAtom(reader, shape) : false;
		return ok;
	}

	/**
	 * Writes child atoms.
	 *
	 * @return true if successful
	 */
	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		ShapeContext shape = (ShapeContext)idCounter;
		boolean ok = true;
		ok = ok ? firstAtom.writeAtom(writer, shape) : false;
		ok = ok ? secondAtom.writeAtom(writer, shape) : false;
		return ok;
	}

	/**
	 * Deallocates my children.
	 *
	 */
	@Override
	public void release()
	{
		if (firstAtom != null)
		{
			firstAtom.dispose();
			firstAtom = null;
		}

		if (secondAtom != null)
		{
			secondAtom.dispose();
			secondAtom = null;
		}
	}
}
