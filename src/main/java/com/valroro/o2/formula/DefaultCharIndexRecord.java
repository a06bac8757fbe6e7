/*
 * Adds nothing to CharIndexRecord; its 16-bit value is read, written and shifted the same way.
 */
package com.valroro.o2.formula;

class DefaultCharIndexRecord extends CharIndexRecord
{
    public DefaultCharIndexRecord() {
    }
}
