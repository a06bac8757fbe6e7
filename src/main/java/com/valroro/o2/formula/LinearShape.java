package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Base of line shapes: a free-form shape whose two ends may carry arrow heads (headEnd at the
 * start, tailEnd at the end, each null when that end is plain). A plain line is a straight
 * connector with no adjustment; LineShape keeps its own routing and adjustment.
 */
public class LinearShape extends PathShape {
    /** The owner passed at construction, kept so copies can be made under the same owner. */
    public BaseValue parentValue;
    public LinePointsShape headEnd;
    public LinePointsShape tailEnd;

    public LinearShape(BaseValue parent, MutableString name) {
        super(parent, name);
        this.parentValue = parent;
        this.headEnd = null;
        this.tailEnd = null;
    }

    public TextEnums.ConnectorType getConnectorType() {
        return TextEnums.ConnectorType._ct_straight;
    }

    public void setConnectorType(TextEnums.ConnectorType type) {
        storeConnectorType(type);
    }

    public void storeConnectorType(TextEnums.ConnectorType type) {
    }

    public double getAdjustment() {
        return 0.0;
    }

    public void setAdjustment(double value) {
        storeAdjustment(value);
    }

    public void storeAdjustment(double value) {
    }

    @Override
    public void dispose() {
        if (headEnd != null) {
            headEnd.release();
            headEnd = null;
        }
        if (tailEnd != null) {
            tailEnd.release();
            tailEnd = null;
        }
        super.dispose();
    }
}
