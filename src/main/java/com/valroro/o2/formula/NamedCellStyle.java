/*
 * Holds the attributes of a named cell style: evaluate copies "builtinId", "customBuiltin",
 * "hidden", "iLevel", "name" and "xfId" from evalCache into fields, using 0 or false for missing
 * numbers and flags. The getters call ensureEvaluated before returning name and xfId.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class NamedCellStyle extends FieldCondition {

    protected int builtinId = 0;
    protected boolean customBuiltin = false;
    protected boolean hidden = false;
    protected int outlineLevel = 0;
    protected MutableString name = null;
    protected int xfId = 0;

    public NamedCellStyle(ElementNode element) {
        super(element);

        builtinId = 0;
        customBuiltin = false;
        hidden = false;
        outlineLevel = 0;
        name = null;
        xfId = 0;
    }

    public MutableString getName() {
        ensureEvaluated();
        return name;
    }

    public int getXfId() {
        ensureEvaluated();
        return xfId;
    }

    @Override
    public void dispose() {
        // Only name is released, as the one field holding a MutableString.
        if (name != null) {
            name.release();
            name = null;
        }
    }

    @Override
    public void evaluate() {
        builtinId = AttributeUtil.getIntAttribute(evalCache, "builtinId", 0);
        customBuiltin = (evalCache).getBooleanAttribute("customBuiltin", false);
        hidden = (evalCache).getBooleanAttribute("hidden", false);
        // The "iLevel" attribute is stored as outlineLevel.
        outlineLevel = AttributeUtil.getIntAttribute(evalCache, "iLevel", 0);
        name = (evalCache).getAttributeValue("name");
        xfId = AttributeUtil.getIntAttribute(evalCache, "xfId", 0);
    }
}
