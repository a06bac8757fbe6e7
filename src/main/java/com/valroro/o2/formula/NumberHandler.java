package com.valroro.o2.formula;

/**
 * Continuation of a record through CONTINUE (0x3C) records, which carry the data with no header
 * of their own, so the base behaviour applies as is.
 */
class NumberHandler extends RecordContinuation
{
}
