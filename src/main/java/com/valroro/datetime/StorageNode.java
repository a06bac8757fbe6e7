package com.valroro.datetime;

import com.valroro.text.MutableString;

/** A storage (directory) in a compound-file tree; its children hang from firstChild. */
public class StorageNode extends ZipTreeNode
{
    public StorageNode(MutableString name, boolean black)
    {
        super(name, true);
        this.black = black;
    }
}
