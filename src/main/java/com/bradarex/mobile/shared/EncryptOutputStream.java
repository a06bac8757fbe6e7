package com.bradarex.mobile.shared;

import com.bradarex.core.log.Log2;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

//This is an output stream wrapper. It encrypts everything written to it with the given cipher and sends
//the ciphertext into another output stream. The final cipher block is written on flush, or on close if
//data was written since the last flush.

public class EncryptOutputStream extends OutputStream {

	private final OutputStream target;
	private final Cipher cipher;
	private boolean hasWritten=false;
	
	public EncryptOutputStream(OutputStream parent, Cipher cipher) throws Exception {
		target = parent;
		this.cipher = cipher;
	}
	
	//this should not be used.
	@Override
	public void write(int oneByte) throws IOException {
		throw new IOException("not supported");
	}
	
	@Override
	public void write(byte[] buffer) throws IOException {
		hasWritten=true;
        try {
        	byte[] enc = cipher.update(buffer);
        	if(enc!=null)
        	    target.write(enc);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
	}
	
    //encrypts the given part of the array and writes the resulting ciphertext into the target.
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		hasWritten=true;
		
		if(buffer==null)
		{
			Log2.debug("EncryptOutputStream", "CRYPT: exit SFDiskFileOutput WRITE NULL INPUT: ");
		
		}
		else
		{
        try {

             
            byte[] enc = cipher.update(buffer, offset, count);
     
            if(enc!=null)
            {	
                Log2.debug("EncryptOutputStream", "CRYPT: ENC-X SIZE: " + buffer.length + " to " + enc.length);
                target.write(enc, 0, enc.length);
            }
            else
            {  
                Log2.debug("EncryptOutputStream", "CRYPT: NULL return from enc. inpouts size: " + count);
            }
        }
        catch (Exception e) { 
           Log2.debugWithError("EncryptOutputStream", "CRYPT: ENC WRITE EXCEPTION: ", e);
            throw new IOException(e.getMessage());
        }
		}
	}
	
	//Writes the final block also. This must be called before the next stream is run through,
	//otherwise that block is lost, which will cause a crypto exception during the decryption.
	@Override
	public void flush() throws IOException {
		try {
			byte[] enc = cipher.doFinal();
			target.write(enc);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		target.flush();
		hasWritten=false;
	}
	
	@Override
	public void close() throws IOException {
	    try {
	        if(hasWritten){
	            flush();
	        }
	    } finally {
	        target.close();
	    }
	}

}
