/*
 * Reads and writes a property record whose layout depends on a version number, choosing among the
 * PayloadFrame read and write methods by thresholds. read stores the given offset as version, and
 * write later uses that version to pick the matching writer.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class  VersionedProperties extends BaseValue
{
	public  int				version;
	public	PayloadFrame	    props;

	public					VersionedProperties ( )
	{
		version = 0;
		props = new PayloadFrame ( );
	}

	public boolean			read (ByteArrayReader input,     int offset  )
	{
		boolean 		result = true;   

		version = offset; 
	
		// Thresholds are checked from the highest down, so the first match picks the newest layout
		// the version allows: 0x0250 lies between 0x024a and 0x0268 and uses readFlagsExt, while
		// anything below 0x01f4 returns false.
		if ( offset >= 0x02a2 )
		{
			if ( props.readPayload ( input, offset ) == false)
				result = false;
		}
		else if ( offset >= 0x0268)
		{      
			if (props.readHeader (input ) == false )
				result = false;
		}
		else if ( offset >= 0x024a)
		{     
			if (props.readFlagsExt ( input ) == false )
				result = false;
		}
		else if ( offset >= 0x0220)
		{  
			if (props.readFlags ( input ) == false )
				result = false;
		}
		else if ( offset >= 0x01f4 )
		{   
			if (props.readFields ( input ) == false )
				result = false;
		}

		else					// Version not supported
			result = false;

		return result;
	}

	public boolean			write ( BufferWriter 	result  )
	{  
		boolean			 status = true;   

		// A version of 0, as the constructor leaves it when read has not run, writes the newest
		// layout.
		if ( version == 0 || version >= 0x02a2)
		{
				if(props.writePayload(result) == false)
					status = false;
		}   
		else if (version >= 0x0268)
		{
			if(props.writeHeader( result ) == false)
				status = false;
		}
		else if (version >= 0x024a)
		{  
			if(props.writeFlagsExt( result ) == false)
				status = false;
		}
		else if (version >= 0x0220 )
		{   
			if(props.writeFlags( result ) == false)
				status = false;
		}   
		else if ( version >= 0x01f4 )
		{ 
			if(props.writeFields( result ) == false)
				status = false;
		}
		else									// Version not supported
			 status = false;

		return status;
	}   

	@Override
	public void				dispose ( )
	{
		if ( props != null )
		{
			props.release ( );
			props = null;
		}
	}

}
