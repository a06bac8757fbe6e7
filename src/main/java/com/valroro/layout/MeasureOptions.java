package com.valroro.layout;

/**
 * Options passed to TextFlowBuilder.measure.
 */
public class MeasureOptions {
}
