package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Holds no data: reading and writing are no-ops, and the limit is a fixed constant.
 */
class LimitValidator extends Cell {
    /** Return the limit. */
	public static int getLimit() {
    	return( 20 );
    }
    /** Nothing to read; always succeeds. */
    @Override
    public boolean read(ByteArrayReader buffer) {

        return( true );
    }
    /** Nothing to check; always succeeds. */
    @Override
    public boolean validate(final BufferWriter buffer) {
        return( true );
    }

    /**
     * There are no owned resources to free.
     */
    @Override
    public void doRelease() {
    }
}
