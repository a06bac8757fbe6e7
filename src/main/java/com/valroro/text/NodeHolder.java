/*
 * Holds one BaseValue reference, null until setNode; getNode gives back that same object.
 */
package com.valroro.text;

public class NodeHolder
{
    private BaseValue node;

    public BaseValue getNode()
    {
        return node;
    }

    public void setNode(BaseValue node)
    {
        this.node = node;
    }
}
