package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Fields shared by the chart data caches: the c:extLst and c:ptCount children.
 */
class CacheBase extends EmptyElement {
    public ChartExtLst extensions = null;
    public PointCountElement pointCount = null;

    public CacheBase(Element element) {
        super(element);
    }
}
