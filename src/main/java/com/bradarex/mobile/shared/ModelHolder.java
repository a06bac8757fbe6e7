package com.bradarex.mobile.shared;

import com.bradarex.mvvm.browse.FolderItem;

/**
 * Interface which indicates an object that can hold a model object.
 */
public interface ModelHolder
{
	/**
	 * Sets the model which can then be obtained using getModel.
	 */
    public void setModel(FolderItem model);
    
    /**
     * Returns the model set by setModel.
     */
    public FolderItem getModel();
    
}
