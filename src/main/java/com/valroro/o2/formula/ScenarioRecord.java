package com.valroro.o2.formula;

/**
 * Scenario (record 0x00AF): the number of changing cells, the locked and hidden bytes; the name,
 * comment, user, cell references and values follow.
 */
class ScenarioRecord extends HeadTailRecord {
    public ScenarioRecord() {
        super(2, 1, 1);
    }

    public int getCellCount() {
        return fields[0];
    }

    public boolean isLocked() {
        return fields[1] != 0;
    }

    public boolean isHidden() {
        return fields[2] != 0;
    }
}
