/*
 * Property record whose variant check accepts two instance values.
 */
package com.valroro.o2.formula;

class ConnectorRecord extends PropertyRecord {
    public ConnectorRecord() {
        super();
        header.instance = (char)0x46a;
        header.recordType = (char)0xf01d;
    }

    @Override
    public boolean isVariant() {
        // Either value adds the second sixteen-byte block.
        return header.instance == (char)0x46b ||
               header.instance == (char)0x6e3; }
}
