package com.bradarex.mvvm.browse;

import com.bradarex.mvvm.links.LinkedProvider;

import java.net.URI;

public class SymbolicLinkFolder extends FolderBase
{
    private final LinkedProvider linkItem;

    protected SymbolicLinkFolder(FolderItem item)
    {
        super(item);
        // Throws ClassCastException unless the item also implements LinkedProvider.
        this.linkItem = (LinkedProvider)item;
    }

    @Override
    public URI getTargetUri()
    {
        return linkItem.getLinkUri();
    }

}
