/*
 * Holds a view model, a title and an icon resource id for one file open option; subclasses supply
 * the action itself, as ZipFileViewModel does by overriding execute.
 */
package com.bradarex.mvvm.file;

public abstract class BaseFileAction implements FileOpenOption {
    public final FileViewContract viewModel;
    private final String title;
    private final int labelResId;
    public BaseFileAction(FileViewContract viewModel, String title, int resId) {
        this.viewModel = viewModel;
        this.title = title;
        this.labelResId = resId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIconResId() {
        return labelResId;
    }
}
