/*
 * Reads a SoundCollectionAtom and then SoundContainer children until the bytes consumed since the
 * start reach the record length in shapeProps; writeAtom writes the atom then each sound in list
 * order, and release disposes the children before the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SoundCollectionContainer extends GroupShape
{
	public SoundCollectionAtom idAtom = null;

	/** Array of SoundContainer*. */
	public NodeList sounds = null;

	public SoundCollectionContainer()
	{
		super((byte) 1, (char)0, (char)PptConstants.RecordType.RT_SoundCollection.getCode());
		
		this.idAtom = new SoundCollectionAtom();
		this.sounds = ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		// Taken before the atom is read, so its bytes count toward the record length bound.
		int remoteSize = buffer.getPosition();

		boolean ok = this.idAtom.readAtomChecked(buffer, context);

		// A skipped read does not advance the position, so stop at the first failure.
		while(ok && buffer.getPosition() - remoteSize < this.shapeProps.length)
		{
			SoundContainer sc = new SoundContainer();
			// Appended before its read, so a sound whose read fails is still kept and written
			// back.
			ArchiveCodec.appendItem(this.sounds, sc, false);
			ok = ok && sc.readAtomChecked(buffer, context);
		}

		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		boolean ok = this.idAtom.writeAtomOptional(output, context);

		int len = ArchiveCodec.countItems((ArrayValue)this.sounds);

		for(int i = 0; i < len; i++)
		{
			SoundContainer sc = (SoundContainer)ArchiveCodec.itemAt2(this.sounds, i);
			ok = ok && sc.writeAtomOptional(output, context);
		}

		return ok;
	}

	@Override
	public void release()
	{
		if(this.idAtom != null)
		{
			this.idAtom.dispose();
			this.idAtom = null;
		}

		ArchiveCodec.releaseChildren(this.sounds);

		if(this.sounds != null)
		{
			this.sounds.dispose();
			this.sounds = null;
		}
	}

}
