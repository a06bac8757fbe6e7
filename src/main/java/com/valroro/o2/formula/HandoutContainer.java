package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Handout container record.
 *
 */
class HandoutContainer extends GroupShape {
	/**
	 * The header footer information.
	 */
    public DrawingRecord headerFooter;
    /**
     * The slide list.
     */
    public ColorSchemeAtom slideList;
    /**
     * Optional CString record with instance 3.
     */
    public PlaceholderRecord notesMaster;
    /**
     * Contains the programmable tags.
     */
    public ProgTagsContainer programTags;
    /**
     * Contains the round trip information.
     */
    public NodeList roundTripList;
	
	/**
	 * Creates a new instance of HandoutContainer.
	 */	
	public HandoutContainer() {
		super((byte) 15, (char) 0, (char) RecordType.RT_Handout.getCode());
		headerFooter = new DrawingRecord();
		slideList = new ColorSchemeAtom();
		notesMaster = null;
		programTags = null;
		// roundTripList starts as the codec default and is filled by readAtom.
		roundTripList = ArchiveCodec.getDefaultState();
	}	
    
    /**
     * Read the handout container
     * @param reader the reader to read from
	 * @param context current context
	 * @return true if successful
     */
	@Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        //get the header footer tag
        boolean result = headerFooter.readAtomChecked(reader, (ShapeContext)context);
        
        //read the slide list
        if (result)
        {
        	// The slide list is read only if the header footer read succeeded.
        	result = slideList.readAtomChecked(reader, (ShapeContext)context);
        }
        
        // get another header to see what follows
        BlankRecord header = new BlankRecord();
        // One header is read ahead to see which optional record follows. The same header object is
        // reused for every later look-ahead.
        if (result)
        {
            result = header.read(reader);
        }

        if (header.recordType == (char)RecordType.RT_CString.getCode() &&
           header.instance == (char)0x3)
        {
        	// A CString header with instance 3 is taken as the optional notesMaster. After its
        	// body, the next header is read into the same object.
        	notesMaster = new PlaceholderRecord();
        	
            // let's set it
        	notesMaster.setContext(header);

            // let's read it
            if (result)
            {
            	result = notesMaster.readAtom(reader, (ShapeContext)context);
                // now we read the next header
                if (result)
                {
                    result = header.read(reader);
                }
            }
        }

        // programmable tags
        if (header.recordType == (char)RecordType.RT_ProgTags.getCode())
        {
            // read the programmable tags
            programTags = new ProgTagsContainer();
            // Optional records are recognized only in this order: CString, then prog tags, then
            // round trip records. writeAtom writes them in the same order.
            programTags.setContext(header);
            if (result)
            {
                result = programTags.readAtom(reader, (ShapeContext)context);
                // now we read the next header
                if (result)
                {
                    result = header.read(reader);
                }
            }
        }
        
        // Read the round trip records
        while(result && (header.recordType == (char)RecordType.RT_RoundTripTheme12Atom.getCode()
                         || header.recordType == (char)RecordType.RT_RoundTripColorMapping12Atom.getCode()))
        {
        	// Each record is added to the list before its body is read, so it stays in the list
        	// even if the read fails. The loop ends at the first header of any other type.
        	RoundTripChildRecord roundTripRecord = new RoundTripChildRecord();
            
        	// add it
        	ArchiveCodec.appendItem(roundTripList, roundTripRecord, false);
        	// let's set it
        	roundTripRecord.setContext(header);
           
            // let's read it
            if (result)
            {
                result = roundTripRecord.readAtom(reader, context);
                // now we read the next header
                if (result)
                {
                    result = header.read(reader);
                }
            }
        }

        // reset the stream back to the current header position
        reader.rewind(BlankRecord.headerSize());

        //Clean up	
		if (header != null) {
			header.release();
			header = null;
		}		
		
        // The rewind above steps back one header size. This leaves the header that was read ahead,
        // which belongs to the next record, for the caller.
        return result;
    }

	/**
	 * Write this handout container.
	 * @param writer current writer
	 * @param context  current context
	 * @return true on success, false on failure
	 */
	@Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
		//This holds the header footer
		boolean result = ((headerFooter.writeAtomOptional(writer, context)) && (slideList.writeAtomOptional(writer, context)));
		
		// Each optional record is written only when it is set and every earlier write has
		// succeeded.
		if (notesMaster != null)
		{
			if (result)
				result = notesMaster.writeAtomOptional(writer, context);
		}
		
		if (programTags != null)
		{
			if (result)
				result = programTags.writeAtomOptional(writer, context);
		}
		
		int length = ArchiveCodec.countItems((ArrayValue) roundTripList);
		
		for (int index = 0; index < length; index++)
		{
			// Round trip records are written in list order. Once result is false, && stops any
			// further writes.
			result = result && 
					 ((RoundTripChildRecord)ArchiveCodec.itemAt2(roundTripList, index)).writeAtomOptional(writer, context);
		}
		
		return result;
	}

	@Override
	public void dispose() {
		//This disposes the elements in this record
		if (headerFooter != null)
		{
			headerFooter.release();
			headerFooter = null;
		}
		
		if (slideList != null)
		{
			slideList.release();
			slideList = null;
		}
		
		if (notesMaster != null)
		{
			notesMaster.release();
			notesMaster = null;
		}
		
		if (programTags != null)
		{
			programTags.release();
			programTags = null;
		}
		
		// The children are released before the list itself.
		ArchiveCodec.releaseChildren(roundTripList);
		
		if (roundTripList != null) {
			roundTripList.release();
			roundTripList = null;
		}
	}
}
