/*
 * A cell that passes reading and validation straight to a PackedFlags delegate, which the
 * constructor creates and release disposes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class DelegatingRecord extends Cell {
    public DelegatingRecord() {
        delegate = new PackedFlags();
    }

    public PackedFlags delegate = null;

    @Override
    public boolean read(ByteArrayReader reader) {
        return delegate.readFrom(reader);
    }

    @Override
    public boolean validate(BufferWriter writer) {
        return delegate.writeTo(writer);
    }

    @Override
    public void release() {
        // The guard lets release run twice; read and validate must not be called after release,
        // since the delegate is then null.
        if (delegate != null) {
            delegate.dispose();
            delegate = null;
        }
    }
}
