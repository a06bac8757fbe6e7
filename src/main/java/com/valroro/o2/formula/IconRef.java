package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.Element;

// Wraps an element that refers to an icon within an icon set by the set's type and "iconId".
class IconRef extends BaseValue
{
    /**
     * Nothing is read from the node here. The attributes are read on the first getter call.
     */
    public IconRef(Element node) {this.node=node; loaded=false; iconSetType=0; iconId=0; }
    public Element getNode() {return node;}

    public int getIconSetType() {load(); return iconSetType;}
    public int getIconId() {load(); return iconId;}

    protected Element node;

    public boolean loaded=false;

    public int iconSetType=0;
    public int iconId=0;

    // Update attribute values from source node, if not already done.
    public void load()
    {
        // The loaded flag is set before reading, so the attributes are read at most once per
        // instance.
        if (!loaded)
        {
            loaded=true;
            iconSetType=EnumMapper.readIconSetCode(getNode());
            iconId=getNode().getAttributeIndex("iconId");
        }
    }
    /**
     * Holds only ints and the node, so there is nothing to release.
     */
    @Override
    public void releaseEval() {}

}
