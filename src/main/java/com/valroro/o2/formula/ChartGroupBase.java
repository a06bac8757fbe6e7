/*
 * Shared state for the chart-group parsers that extend it. Axis ids and series collect into
 * per-instance lists, while band formats, wireframe, an extension list and a single series slot
 * are optional fields. release drops the band format and wireframe references and nulls them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ChartGroupBase extends ChartBase {
    public ChartGroupBase(Element element) {
        super(element);
        bandFormats_ = null;
        wireframe_ = null;
    }

    @Override
    public void release() {
        if (bandFormats_ != null) {
            bandFormats_.releaseRef();
            bandFormats_ = null;
        }

        if (wireframe_ != null) {
            wireframe_.releaseRef();
            wireframe_ = null;
        }
    }

    /** c:axId entries and c:ser series, in document order. */
    public com.valroro.text.NodeList axIds = com.valroro.datetime.ArchiveCodec.getDefaultState();
    public com.valroro.text.NodeList seriesItems = com.valroro.datetime.ArchiveCodec.getDefaultState();
    public ChartExtLst extList = null;
    public BandFormats bandFormats_ = null;
    public ChartSeries series_ = null;
    public Wireframe wireframe_ = null;
}
