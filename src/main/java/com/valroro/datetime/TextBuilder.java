/*
 * Wraps a StringBuilder so text can be built at either end: the append methods add at the end and
 * the prepend methods insert at index 0, shifting the existing characters. toText copies the
 * content into a new MutableString and leaves the builder unchanged.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class TextBuilder extends BaseValue {

    protected StringBuilder buffer;

    public TextBuilder() {
        super();
        this.buffer = new StringBuilder();
    }

    public TextBuilder(int reserveCap) {
        super();
        this.buffer = new StringBuilder(reserveCap);
    }

    public int length() {
        return this.buffer.length();
    }

    public MutableString toText(boolean consume) {

        return new MutableString(buffer.toString());
    }

    public void append(char ch) {
        this.buffer.append(ch);
    }

    public void appendChar(char ch) {
        this.buffer.append(ch);
    }

    /**
     * A null str throws NullPointerException from toString.
     */
    public void appendText(MutableString str) {
        this.buffer.append(str.toString());
    }

    public void appendString(String str) {
        this.buffer.append(str);
    }

    /**
     * Inserting at 0 shifts every existing character, so each prepend costs time in proportion to
     * the current length.
     */
    public void prependChar(char ch) {
        this.buffer.insert(0, ch);
    }

    public void prependText(MutableString str) {
        this.buffer.insert(0, str.toString());
    }

    public void prependString(String str) {
        this.buffer.insert(0, str);
    }

}
