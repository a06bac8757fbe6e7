package com.valroro.o2.engine.drawing;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface DrawingEnums extends com.valroro.datetime.Constants {
}
