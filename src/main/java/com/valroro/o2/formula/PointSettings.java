package com.valroro.o2.formula;

/** A paragraph style whose spacing can be given in lines as well as in points (see SectionPage's spacing before). */
public interface PointSettings
{
    /** Whether the spacing is kept in line units rather than in points. */
    boolean usesLineUnits();
}
