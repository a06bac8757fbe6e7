package com.valroro.o2.formula;

/** What ShapeConverter.convertShape reads a shape's frame from: the wrapper around its drawing element. */
public class ShapeSource {
    public ShapeWrapper wrapper;
}
