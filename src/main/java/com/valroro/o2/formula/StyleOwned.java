package com.valroro.o2.formula;

/** Properties that refer to a named style of their document (see TableWriter). */
public interface StyleOwned {
    void setStyle(StyleEntry2 style);
}
