package com.bradarex.mvvm.file;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.actions.ActionItem;

import java.util.ArrayList;

/**
 * Open actions for one file; callers treat a null first, second or third option as absent.
 */
public interface FileOpenOptions extends DateFormats {

    Observable<Boolean> getSyncState();

    FileOpenOption getFirstOption();

    /** Same as {@link #getFirstOption()}: the edit (or play) option the file menu runs. */
    default FileOpenOption getActiveTransfer() {
        return getFirstOption();
    }

    FileOpenOption getSecondOption();

    FileOpenOption getThirdOption();

    ArrayList<ActionItem> getAllOptions();

    boolean hasInternalEditor();

    boolean isExternalOnly();
}
