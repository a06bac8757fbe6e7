/*
 * A node that holds a single character and reports a fixed length of 2; the character is read and
 * written through ArchiveCodec.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharToken extends Node
{
	public char m_ch;

	public int getLength()
	{
		return 2;
	}

	public Node newInstance()
	{
		return new CharToken();
	}

	/**
	 * After the parent's handling, takes the character from the attached node, which must be a
	 * CharToken.
	 */
	public void onAttached(Node rhs)
	{
		super.onAttached(rhs);
		CharToken newCharToken = (CharToken) rhs;
		m_ch = newCharToken.m_ch;
	}

	public boolean readFrom(RecordReader stream)
	{
		m_ch = ArchiveCodec.charOf(stream);
		return true;
	}

	public boolean write(BiffWriter stream)
	{
		return ArchiveCodec.writeCharToStream(stream, m_ch);
	}

	/**
	 * rhsBase must be a CharToken because the cast runs whatever the parent answers; attaching
	 * needs both the parent's approval and equal characters.
	 */
	public boolean canAttach(Node rhsBase)
	{
		boolean fSameType = super.canAttach(rhsBase);
		CharToken ch2 = (CharToken) rhsBase;
		return fSameType && (m_ch == ch2.m_ch);
	}

	public CharToken()
	{
		m_ch = '\0';
	}
}
