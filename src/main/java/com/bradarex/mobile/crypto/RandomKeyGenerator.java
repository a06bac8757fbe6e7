/*
 * Produces new 256-bit AES keys by filling 32 bytes from one shared SecureRandom and wrapping them
 * directly in a SecretKeySpec, without using a KeyGenerator.
 */
package com.bradarex.mobile.crypto;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RandomKeyGenerator {
	public final SecureRandom random = new SecureRandom();

	public RandomKeyGenerator() {
	}

	/**
	 * Generates a new SecretKey
	 * 
	 * @return SecretKey
	 */
	public SecretKey generateKey() {
		byte[] keyBytes = new byte[32]; // 256 bit key space
		random.nextBytes(keyBytes);
		return new SecretKeySpec(keyBytes, "AES");
	}
}
