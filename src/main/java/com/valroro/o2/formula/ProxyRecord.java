/*
 * Passes every override straight to Document2, except dispose and getSpan. dispose frees nothing.
 * getSpan calls the superclass only when spanValid is false, and then returns cachedSpan in all
 * cases.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

class ProxyRecord extends Document2
{
    public ProxyRecord() {
    }
    
    @Override
    public LayoutNode2 newInstance() {
        return new ProxyRecord();
    }
    
    @Override
    public int computeByteSize(final OwnedDirtyFlag dfh) {
        return super.computeByteSize(dfh);
    }
    
    @Override
    public void copyStateTo(final LayoutNode2 destination, final FlagSet flags) {
        super.copyStateTo(destination, flags);
    }
    
    @Override
    public void readFrom(final byte[] source, final ByteBuf base, final OwnedDirtyFlag dfh) {
        super.readFrom(source, base, dfh);
    }
    
    @Override
    public void writeTo(final byte[] dest, final ByteBuf base, final OwnedDirtyFlag dfh) {
        super.writeTo(dest, base, dfh);
    }
    
    @Override
    public char getCharAt(final int index) {
        return super.getCharAt(index);
    }
    
    @Override
    public void dispose() {
    }
    
    @Override
    public int computeLength() {
        return super.computeLength();
    }
    
    @Override
    public int getSpan() {
        if (!this.spanValid) {
            // The superclass return value is discarded. The span returned below is current only if
            // this call leaves cachedSpan updated.
            super.getSpan();
        }
        return this.cachedSpan;
    }
}
