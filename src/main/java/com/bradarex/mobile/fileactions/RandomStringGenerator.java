/*
 * Produces fixed-length random strings, drawing each character independently and uniformly from
 * the alphabet with Random.nextInt. The no-argument form gives 21 characters from the 62-symbol
 * DEFAULT_ALPHABET, using SecureRandom.
 */
package com.bradarex.mobile.fileactions;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class RandomStringGenerator {
    public static final String LOWER_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT);
    public static final String DEFAULT_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + LOWER_ALPHABET + "0123456789";

    private final Random random;

    private final char[] symbols;

    /**
     * Reused by every nextString call; each call overwrites all of it, and the returned String is
     * a new copy.
     */
    private final char[] buffer;

    public String nextString() {
        for (int idx = 0; idx < buffer.length; ++idx) {
            buffer[idx] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buffer);
    }

    public RandomStringGenerator(int length, Random random, String alphabet) {
        if (length < 1) throw new IllegalArgumentException();
        // At least one output character and at least two symbols are required; a symbol repeated
        // in alphabet is drawn proportionally more often.
        if (alphabet.length() < 2) throw new IllegalArgumentException();

        this.random = Objects.requireNonNull(random);
        this.symbols = alphabet.toCharArray();
        this.buffer = new char[length];
    }

    public RandomStringGenerator(int length, Random random) {
        this(length, random, DEFAULT_ALPHABET);
    }

    public RandomStringGenerator(int length) {
        this(length, new SecureRandom());
    }

    public RandomStringGenerator() {
        this(21);
    }
}
