package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This class represents a container that holds the HTML information.
 *
 */
class HtmlPublishInfoContainer extends GroupShape {
    /**
     * The doc info.
     */
    public EmptyFieldStyle docInfo;
    /**
     * Optional string header.
     */
    public CStringAtomInstanceOne htmlHeader;
    /**
     * The html options.
     */
    public HtmlPublishInfoAtom publishInfo;
    
	/**
	 * Create a new instance.
	 */
	public HtmlPublishInfoContainer() {
		super((byte)15, (char)0, (char)RecordType.RT_HtmlPublishInfo9.getCode());
		docInfo = new EmptyFieldStyle();
        // htmlHeader stays null unless readAtom finds a CString header with instance 1. writeAtom
        // writes it only when it is set.
        htmlHeader = null;
        publishInfo = new HtmlPublishInfoAtom();
	}	

    /**
     * Read the html info
     * @param reader current reader
	 * @param context current context
	 * @return true on success, false on failure
     */
	@Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        //Handle the doc info
        boolean found = docInfo.readAtomChecked(reader, (ShapeContext)context);
        
        //Read the header atom
        BlankRecord atom = new BlankRecord();
        // The header is read only if docInfo succeeded. It is read into a BlankRecord first so its
        // type and instance can decide which reader takes the body.
        if(found)
        {
            found = atom.read(reader);
        }

        //If the atom is a CString atom with instance 1
        if (atom.recordType == (char)RecordType.RT_CString.getCode() && 
            atom.instance == (char)0x1)
        {
            //Create a new header
            this.htmlHeader = new CStringAtomInstanceOne();

            //And read the atom into the header
            this.htmlHeader.setContext(atom);
            // The header body is read only if every earlier step succeeded. The next header is
            // then read into the same atom for the publish info.
            if (found)
            {
                found = this.htmlHeader.readAtom(reader, (ShapeContext)context);
            }

            //Now atom should be the publish info atom
            if (found)
            {
                found = atom.read(reader);
            }
        }

        //Set the atom into the html publish info
        this.publishInfo.setContext(atom);
        // With or without a header string, atom now holds the header for the publish info atom.
        if (found)
        {
            found = this.publishInfo.readAtom(reader, (ShapeContext)context);
        }
        
        //Clean up
        if (atom != null) {
        	// The temporary header is released after both setContext calls.
        	atom.release();
        	atom = null;
        }

        return found;
	}

    /**
     * Write out the html info
     * @param writer current writer
	 * @param context current context
	 * @return true on success, false on failure
     */
	@Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        //Write the doc info
        boolean valid = docInfo.writeAtomOptional(writer, context);
        
        //If there is a html header write it
        if (this.htmlHeader != null)
        {
            if (valid)
            {
                // The write order matches readAtom: doc info, optional header, publish info. Each
                // write runs only while the earlier ones have succeeded.
                valid = this.htmlHeader.writeAtomOptional(writer, context);
            }
        }

        //Write out the publish info
        if (valid)
        {
            valid = this.publishInfo.writeAtomOptional(writer, context);
        }
        
        return valid ? true : false;
	}
    
	@Override
	public void dispose() {
		// Each child is released once and its field set to null, so a second dispose does nothing.
		if (docInfo != null) {
			docInfo.release();
			docInfo = null;
		}
		
		if (htmlHeader != null) {
			htmlHeader.release();
			htmlHeader = null;
		}
		
		if (publishInfo != null) {
			publishInfo.release();
			publishInfo = null;
		}
	}	
}
