package com.valroro.datetime;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface Enums extends Constants {
}
