package com.bradarex.mobile.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public final class IvFileHelper {

	/**
	 * Generates a new random IV and writes it to the given file
	 * 
	 * @param ivFile The iv file
	 * @return The IV
	 */
	private static byte[] createIvFile(File ivFile) throws CryptoOperationException {
		final byte[] iv = new byte[16]; // AES=16 bytes./ RC4=no IV.
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(iv);
		
		try {
    		FileOutputStream output = new FileOutputStream(ivFile);
    		try {
    			output.write(iv);
    		} finally {
				output.close();
    		}
		} catch (FileNotFoundException ex) {
			throw new CryptoOperationException("Could not find Initialization Vector File", ex);
		} catch (IOException ex) {
			throw new CryptoOperationException("Could not open Initialization Vector File", ex);
		}
		return iv;
	}
	
	static byte[] readOrCreateIv(File ivFile) throws CryptoOperationException {
		// read the IV file used with the Cipher, creating it if missing
		byte[] iv;
		if (!ivFile.exists()) {
			iv = createIvFile(ivFile);
		} else {
			// Read the IV from the file
			iv = new byte[16]; // AES=16 bytes./ RC4=no IV.
			try {
				FileInputStream input = new FileInputStream(ivFile);
				try {
					input.read(iv);
				} finally {
					input.close();
				}
			} catch (FileNotFoundException ex) {
				throw new CryptoOperationException("Could not find Initialization Vector File", ex);
			} catch (IOException ex) {
				throw new CryptoOperationException("Could not open Initialization Vector File", ex);
			}
		}
		return iv;
	}
}
