/*
 * Zone folder for an item that is also a LinkedProvider, reporting the link target as its URI and
 * FOLDER as its type; other items fail the constructor's cast.
 */
package com.bradarex.mvvm.browse;

import com.bradarex.mvvm.account.ItemTypeMessage;
import com.bradarex.mvvm.links.LinkedProvider;

import java.net.URI;

public class SymbolicLinkFolder extends ZoneFolderViewModel
{
    private final LinkedProvider linkItem;

    protected SymbolicLinkFolder(FolderItem item)
    {
        super(item);
        this.linkItem = (LinkedProvider)item;
    }

    @Override
    public URI getUri()
    {
        return linkItem.getLinkUri();
    }

    @Override
    public ItemTypeMessage.ItemType getItemType()
    {
        return ItemTypeMessage.ItemType.FOLDER;
    }
}
