package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A property operand kept as it was read: a copy of its bytes.
 */
class RawBlock extends BaseValue {
    public byte[] bytes = null;

    public RawBlock() {
    }

    public void readFrom(byte[] data) {
        bytes = data != null ? data.clone() : null;
    }

    @Override
    public void dispose() {
        bytes = null;
    }
}
