package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One entry of the EMF renderer's saved-state stack: whether the transform was changed since the
 * state was saved.
 */
public class FlagHolder extends BaseValue {
    public boolean value;

    public FlagHolder(boolean value) {
        this.value = value;
    }
}
