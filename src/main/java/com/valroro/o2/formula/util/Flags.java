package com.valroro.o2.formula.util;

/**
 * Enum container. Nested enums it shares with CodecTypes are
 * inherited from there, so each family stays one type.
 */
public interface Flags extends com.valroro.o2.formula.datetime.CodecTypes {
}
