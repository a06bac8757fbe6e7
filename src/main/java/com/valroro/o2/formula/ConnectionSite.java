package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A connection site of a preset shape (a:cxn): the angle a connector leaves at and the x and y
 * operands of its a:pos child, kept unevaluated.
 */
class ConnectionSite extends BaseValue {
    public FormulaDef geometry;
    public MutableString angle = null;
    public MutableString posX = null;
    public MutableString posY = null;

    public ConnectionSite(FormulaDef geometry) {
        this.geometry = geometry;
    }

    public void load(Element element) {
        TextValue value = element.findAttribute("ang");
        if (value != null) {
            this.angle = value.getValue(false);
        }
        Element pos = element.getChild("pos", 0);
        if (pos == null) {
            pos = element.getChild("a:pos", 0);
        }
        if (pos != null) {
            value = pos.findAttribute("x");
            if (value != null) {
                this.posX = value.getValue(false);
            }
            value = pos.findAttribute("y");
            if (value != null) {
                this.posY = value.getValue(false);
            }
        }
    }
}
