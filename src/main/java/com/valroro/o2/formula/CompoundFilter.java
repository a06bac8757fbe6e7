package com.valroro.o2.formula;

/** 
 *  Record holding an external media atom and an optional string atom.
 */
class  CompoundFilter extends GroupShape
{
    public ExternalMediaAtom   leftCriteria;    //  Always present
    public CStringAtom3        rightCriteria;   //  Only present when read from a long enough record

    /** 
     *  Creates the record with an empty media atom and no string atom.
     */
    public CompoundFilter()
    {
        // The media atom is always created here, so readAtom and writeAtom can use it without a
        // null check; the string atom stays null until a read finds one.
        super( (byte)0x0F, (char) 0, (char) PptConstants.RecordType.RT_ExternalWavAudioLink.getCode() );

        leftCriteria = new ExternalMediaAtom();
        rightCriteria = null;
    }

    /**
     * Reads the record from the reader.
     * @param reader The record reader.
     * @param counter The id counter.
     * @return true if read is successful, false otherwise
     */
    @Override
    public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter counter)
    {
        boolean bHasLeft = true;

        // A failed media read does not stop here; the result only records it. The media atom is
        // read first because the string atom follows it.
        if ( !leftCriteria.readAtomChecked(reader, counter) )
            bHasLeft = false;

        //  The string atom follows only when the header count exceeds 16
        if ( shapeProps.length - 16 > 0 )
        {
            // The && short-circuits: if the media read failed, this new atom is left unread.
            rightCriteria = new CStringAtom3();
            return  bHasLeft && rightCriteria.readAtomChecked(reader, counter);
        }
        else
        {
           return  bHasLeft;
        }
    }

    /**
    *  Write the CompoundFilter to the writer
    *  @param writer The binary record writer.
    *  @param counter The id counter.
    *  @return true if write is successful, false otherwise
    */
    @Override
    public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter counter)
    {
        boolean bHasLeft = true;

        if ( !leftCriteria.writeAtomOptional(writer, counter) )
            bHasLeft = false;

        // The string atom is written only if present, so a record read with a count of 16 or less
        // writes back without it.
        return  rightCriteria != null ? bHasLeft && rightCriteria.writeAtomOptional(writer, counter) : bHasLeft;
    }

    /**
     * Frees both atoms.
     */
    @Override
    public void release()
    {
        // Nulling each field after dispose makes a second release do nothing.
        if ( leftCriteria != null )
        {
            leftCriteria.dispose();
            leftCriteria = null;
        }

        if ( rightCriteria != null )
        {
            rightCriteria.dispose();
            rightCriteria = null;
        }
    }
}
