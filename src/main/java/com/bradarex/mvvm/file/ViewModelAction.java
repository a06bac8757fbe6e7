/*
 * Base for file open options that are also ActionItem entries; it passes the title, icon,
 * description and action key to ActionItem and keeps the view model.
 */
package com.bradarex.mvvm.file;

import com.bradarex.mvvm.actions.ActionItem;

public abstract class ViewModelAction extends ActionItem implements FileOpenOption {
    public final FileViewContract viewModel;
    public ViewModelAction(FileViewContract viewModel, String title, int iconResId, String description, String actionKey) {
        super(title,iconResId,description,actionKey);
        this.viewModel = viewModel;
    }
}
