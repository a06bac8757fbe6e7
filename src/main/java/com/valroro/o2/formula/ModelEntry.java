package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

/**
 * One dgm:pt of a diagram's data model: its modelId and type, and from its dgm:prSet the style
 * label (presStyleLbl) that names the quick style's dgm:styleLbl for the shape drawn from it. A
 * field stays null when absent; other attributes and children go to the base parser.
 */
class ModelEntry extends StructureWrapper {
    public MutableString modelId = null;
    public MutableString type = null;
    public MutableString styleLabel = null;

    public ModelEntry(Element element) {
        super(element);
    }

    public static ModelEntry parse(Element element, StyleHolder styleHolder) {
        ModelEntry entry = new ModelEntry(element);
        entry.parse(styleHolder);
        return entry;
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder styleHolder) {
        boolean handled = true;
        if (attribute.equalsName("modelId")) {
            this.modelId = attribute.getValue(true);
        } else if (attribute.equalsName("type")) {
            this.type = attribute.getValue(true);
        } else {
            handled = super.parseAttribute(attribute, styleHolder);
        }
        return handled;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styleHolder) {
        // A repeated dgm:prSet replaces the earlier label.
        if (((PathPattern) element).equalsName("dgm:prSet")) {
            if (this.styleLabel != null) {
                this.styleLabel.release();
            }
            this.styleLabel = element.getAttributeValue("presStyleLbl");
            return true;
        }
        return super.parseChildElement(element, styleHolder);
    }

    @Override
    public void onRelease() {
        if (this.modelId != null) {
            this.modelId.release();
            this.modelId = null;
        }
        if (this.type != null) {
            this.type.release();
            this.type = null;
        }
        if (this.styleLabel != null) {
            this.styleLabel.release();
            this.styleLabel = null;
        }
    }
}
