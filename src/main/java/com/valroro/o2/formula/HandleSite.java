package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * One adjust handle of a preset shape as the solver hands it out: the preset, the handle's index
 * and the adjust values the handle drives (AdjustValue2 items).
 */
class HandleSite extends BaseValue
{
    public int presetId;
    public int handleIndex;
    public NodeList values;

    /** The site takes its own reference to values. */
    public HandleSite(int presetId, int handleIndex, NodeList values)
    {
        this.presetId = presetId;
        this.handleIndex = handleIndex;
        this.values = values != null ? (NodeList) values.retain() : null;
    }

    @Override
    public void release()
    {
        if (this.values != null) {
            this.values.release();
            this.values = null;
        }
    }
}
