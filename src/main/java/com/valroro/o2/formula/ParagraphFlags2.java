package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ParagraphFlags2 extends Node
{

	// Fields
	protected boolean bitFlag1;
	protected boolean bitFlag2;
	protected boolean bitFlag3;
	protected boolean bitFlag4;
	protected boolean bitFlag5;
	protected boolean bitFlag6;
	protected boolean bitFlag7;
	protected boolean bitFlag8;
	protected boolean bitFlag9;
	protected boolean bitFlag10;
	protected boolean bitFlag11;
	protected boolean bitFlag12;
	protected boolean bitFlag13;
	protected boolean bitFlag14;
	protected boolean bitFlag15;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ParagraphFlags2()
	{
		super();
		bitFlag1 = false;
		bitFlag2 = false;
		bitFlag3 = false;
		bitFlag4 = false;
		bitFlag5 = false;
		bitFlag6 = false;
		bitFlag7 = false;
		bitFlag8 = false;
		bitFlag9 = false;
		bitFlag10 = false;
		bitFlag11 = false;
		bitFlag12 = false;
		bitFlag13 = false;
		bitFlag14 = false;
		bitFlag15 = false;

	}

	@Override
	public void onAttached(Node owner)
	{
		super.onAttached(owner);
		ParagraphFlags2 right = (ParagraphFlags2) (owner);
		this.setBitFlag1(right.getBitFlag1());
		this.setBitFlag2(right.getBitFlag2());
		this.setBitFlag3(right.getBitFlag3());
		this.setBitFlag4(right.getBitFlag4());
		this.setBitFlag5(right.getBitFlag5());
		this.setBitFlag6(right.getBitFlag6());
		this.setBitFlag7(right.getBitFlag7());
		this.setBitFlag8(right.getBitFlag8());
		this.setBitFlag9(right.getBitFlag9());
		this.setBitFlag10(right.getBitFlag10());
		this.setBitFlag11(right.getBitFlag11());
		this.setBitFlag12(right.getBitFlag12());
		this.setBitFlag13(right.getBitFlag13());
		this.setBitFlag14(right.getBitFlag14());
		this.setBitFlag15(right.getBitFlag15());
	}

	/**
	 * Sets a new value for attribute bitFlag1
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag1(boolean newVar)
	{
		bitFlag1 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag1
	 * 
	 * @return the value of bitFlag1
	 */
	public boolean getBitFlag1()
	{
		return bitFlag1;
	}

	/**
	 * Sets a new value for attribute bitFlag2
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag2(boolean newVar)
	{
		bitFlag2 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag2
	 * 
	 * @return the value of bitFlag2
	 */
	public boolean getBitFlag2()
	{
		return bitFlag2;
	}

	/**
	 * Sets a new value for attribute bitFlag3
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag3(boolean newVar)
	{
		bitFlag3 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag4
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag4(boolean newVar)
	{
		bitFlag4 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag3
	 * 
	 * @return the value of bitFlag3
	 */
	public boolean getBitFlag3()
	{
		return bitFlag3;
	}

	/**
	 * Sets a new value for attribute bitFlag5
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag5(boolean newVar)
	{
		bitFlag5 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag4
	 * 
	 * @return the value of bitFlag4
	 */
	public boolean getBitFlag4()
	{
		return bitFlag4;
	}

	/**
	 * Sets a new value for attribute bitFlag6
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag6(boolean newVar)
	{
		bitFlag6 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag7
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag7(boolean newVar)
	{
		bitFlag7 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag8
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag8(boolean newVar)
	{
		bitFlag8 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag5
	 * 
	 * @return the value of bitFlag5
	 */
	public boolean getBitFlag5()
	{
		return bitFlag5;
	}

	/**
	 * Sets a new value for attribute bitFlag9
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag9(boolean newVar)
	{
		bitFlag9 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag6
	 * 
	 * @return the value of bitFlag6
	 */
	public boolean getBitFlag6()
	{
		return bitFlag6;
	}

	/**
	 * Sets a new value for attribute bitFlag10
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag10(boolean newVar)
	{
		bitFlag10 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag7
	 * 
	 * @return the value of bitFlag7
	 */
	public boolean getBitFlag7()
	{
		return bitFlag7;
	}

	/**
	 * Sets a new value for attribute bitFlag11
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag11(boolean newVar)
	{
		bitFlag11 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag8
	 * 
	 * @return the value of bitFlag8
	 */
	public boolean getBitFlag8()
	{
		return bitFlag8;
	}

	/**
	 * Sets a new value for attribute bitFlag12
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag12(boolean newVar)
	{
		bitFlag12 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag13
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag13(boolean newVar)
	{
		bitFlag13 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag14
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag14(boolean newVar)
	{
		bitFlag14 = newVar;
	}

	/**
	 * Sets a new value for attribute bitFlag15
	 * 
	 * @param newVar
	 *            the new value
	 */
	public void setBitFlag15(boolean newVar)
	{
		bitFlag15 = newVar;
	}

	/**
	 * Returns the value of attribute bitFlag9
	 * 
	 * @return the value of bitFlag9
	 */
	public boolean getBitFlag9()
	{
		return bitFlag9;
	}

	/**
	 * Returns the value of attribute bitFlag10
	 * 
	 * @return the value of bitFlag10
	 */
	public boolean getBitFlag10()
	{
		return bitFlag10;
	}

	/**
	 * Returns the value of attribute bitFlag11
	 * 
	 * @return the value of bitFlag11
	 */
	public boolean getBitFlag11()
	{
		return bitFlag11;
	}

	/**
	 * Returns the value of attribute bitFlag12
	 * 
	 * @return the value of bitFlag12
	 */
	public boolean getBitFlag12()
	{
		return bitFlag12;
	}

	/**
	 * Returns the value of attribute bitFlag13
	 * 
	 * @return the value of bitFlag13
	 */
	public boolean getBitFlag13()
	{
		return bitFlag13;
	}

	/**
	 * Returns the value of attribute bitFlag14
	 * 
	 * @return the value of bitFlag14
	 */
	public boolean getBitFlag14()
	{
		return bitFlag14;
	}

	/**
	 * Returns the value of attribute bitFlag15
	 * 
	 * @return the value of bitFlag15
	 */
	public boolean getBitFlag15()
	{
		return bitFlag15;
	}

	/**
	 * Reads the flags from a bit mask.
	 */
	public boolean readFlags(RecordReader reader)
	{
		int headerCount = ArchiveCodec.getHeaderCount(reader);
		this.setBitFlag1((headerCount & 1) != 0);
		this.setBitFlag2((headerCount & 2) != 0);
		this.setBitFlag3((headerCount & 4) != 0);
		this.setBitFlag4((headerCount & 8) != 0);
		this.setBitFlag5((headerCount & 16) != 0);
		this.setBitFlag6((headerCount & 32) != 0);
		this.setBitFlag7((headerCount & 64) != 0);
		this.setBitFlag8((headerCount & 128) != 0);
		this.setBitFlag9((headerCount & 256) != 0);
		this.setBitFlag10((headerCount & 512) != 0);
		this.setBitFlag11((headerCount & 1024) != 0);
		this.setBitFlag12((headerCount & 2048) != 0);
		this.setBitFlag13((headerCount & 4096) != 0);
		this.setBitFlag14((headerCount & 8192) != 0);
		this.setBitFlag15((headerCount & 16384) != 0);
		return true;
	}

	/**
	 * Writes the flags as a bit mask.
	 */
	public boolean writeFlags(BiffWriter writer)
	{
		int n = 0;
		n |= this.getBitFlag1() ? 1 : 0;
		n |= this.getBitFlag2() ? 2 : 0;
		n |= this.getBitFlag3() ? 4 : 0;
		n |= this.getBitFlag4() ? 8 : 0;
		n |= this.getBitFlag5() ? 16 : 0;
		n |= this.getBitFlag6() ? 32 : 0;
		n |= this.getBitFlag7() ? 64 : 0;
		n |= this.getBitFlag8() ? 128 : 0;
		n |= this.getBitFlag9() ? 256 : 0;
		n |= this.getBitFlag10() ? 512 : 0;
		n |= this.getBitFlag11() ? 1024 : 0;
		n |= this.getBitFlag12() ? 2048 : 0;
		n |= this.getBitFlag13() ? 4096 : 0;
		n |= this.getBitFlag14() ? 8192 : 0;
		n |= this.getBitFlag15() ? 16384 : 0;
		return ArchiveCodec.matchesAt(writer, n);
	}

	@Override
	public Node newInstance()
	{
		return new ParagraphFlags2();
	}

	/**
	 * Returns the length.
	 *
	 */
	@Override
	public int getLength()
	{
		return 4;
	}
}
