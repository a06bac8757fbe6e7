/*
 * Reads a sound record's children in fixed order: a SoundAtom, an optional CStringFixed, a
 * CStringRecord name, an optional CStringBlock and a SoundDataBlob. After each child one header is
 * read ahead into a reused BlankRecord; the optional strings are chosen by its RT_CString type
 * with instance 1 or 3, and the data blob takes the last header, so nothing is rewound. writeAtom
 * follows the same order and skips absent optional strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SoundContainer extends GroupShape
{
	public SoundAtom soundAtom = null;

	public CStringFixed fixedName = null;

	public CStringRecord name = null;

	public CStringBlock extendedName = null;

	public SoundDataBlob dataBlob = null;

	public SoundContainer()
	{
		super((byte) 15, (char)0, (char)PptConstants.RecordType.RT_Sound.getCode());
		
		this.soundAtom = new SoundAtom();
		this.fixedName = null;
		this.name = new CStringRecord();
		this.extendedName = null;
		this.dataBlob = new SoundDataBlob();
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		ShapeContext ctx = (ShapeContext)context;
		boolean ok = this.soundAtom.readAtomChecked(buffer, ctx);

		BlankRecord r = new BlankRecord();
		ok = ok && r.read(buffer);

		// Both type and instance must match; an RT_CString header with instance 2 falls through to
		// the name.
		if(r.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && r.instance == (char)1)
		{
			this.fixedName = new CStringFixed();
			this.fixedName.setContext(r);
			ok = ok && this.fixedName.readAtom(buffer, ctx) && r.read(buffer);
		}

		// No type check here: whatever header follows the optional fixed name is read as the name.
		this.name.setContext(r);
		ok = ok && this.name.readAtom(buffer, ctx) && r.read(buffer);

		if(r.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && r.instance == (char)3)
		{
			this.extendedName = new CStringBlock();
			this.extendedName.setContext(r);
			ok = ok && this.extendedName.readAtom(buffer, ctx) && r.read(buffer);
		}

		// No header is read after the blob, so the reader stops at its end.
		this.dataBlob.setContext(r);
		ok = ok && this.dataBlob.readAtom(buffer, ctx);

		if(r != null)
		{
			r.dispose();
		}

		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		boolean ok = this.soundAtom.writeAtomOptional(output, context);
		if(this.fixedName != null)
		{
			ok = ok && this.fixedName.writeAtomOptional(output, context);
		}

		ok = ok && this.name.writeAtomOptional(output, context);

		if(this.extendedName != null)
		{
			ok = ok && this.extendedName.writeAtomOptional(output, context);
		}
		ok = ok && this.dataBlob.writeAtomOptional(output, context);

		return ok;
	}

	@Override
	public void release()
	{
		if(this.soundAtom != null)
		{
			this.soundAtom.dispose();
			this.soundAtom = null;
		}

		if(this.fixedName != null)
		{
			this.fixedName.dispose();
			this.fixedName = null;
		}

		if(this.name != null)
		{
			this.name.dispose();
			this.name = null;
		}

		if(this.extendedName != null)
		{
			this.extendedName.dispose();
			this.extendedName = null;
		}

		if(this.dataBlob != null)
		{
			this.dataBlob.dispose();
			this.dataBlob = null;
		}

	}

}
