/*
 * Parses the up/down bar group of a chart in one pass over its children. The down bars, up bars,
 * gap width and extension list each go to their own parser and field. Unrecognised children fall
 * to the inherited parseChildElement, and release drops all four references.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class UpDownBars extends EmptyElement {
    public UpDownBars(Element element) {
        super(element);
        downBars_ = null;
        extList_ = null;
        gapWidth_ = null;
        upBars_ = null;
    }

    public static UpDownBars parse(Element element, StyleHolder parentStyle) {
        UpDownBars instance = new UpDownBars(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            // "c:downBars" and "c:upBars" share one content model and are both parsed as UpBarsElement.
            if (((PathPattern)childElement).equalsName("c:downBars")) {
                instance.downBars_ = UpBarsElement.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:extLst")) {
                instance.extList_ = ChartExtLst.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:gapWidth")) {
                // Without a c:gapWidth child, gapWidth_ stays null rather than holding a default
                // value.
                instance.gapWidth_ = GapWidth.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:upBars")) {
                instance.upBars_ = UpBarsElement.parse(childElement, parentStyle);
            } else {
                // A repeated name replaces the earlier field; for example, two c:upBars children
                // leave the second in upBars_.
                instance.parseChildElement(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
        // Each reference is dropped and its field nulled, so a later release finds nothing left to
        // drop.
        if (downBars_ != null) {
            downBars_.releaseRef();
            downBars_ = null;
        }

        if (extList_ != null) {
            extList_.releaseRef();
            extList_ = null;
        }

        if (gapWidth_ != null) {
            gapWidth_.releaseRef();
            gapWidth_ = null;
        }

        if (upBars_ != null) {
            upBars_.releaseRef();
            upBars_ = null;
        }
    }

    public UpBarsElement downBars_ = null;
    /** &lt;c:extLst&gt;. */
    public ChartExtLst extList_ = null;
    public GapWidth gapWidth_ = null;
    public UpBarsElement upBars_ = null;
}
