/*
 * Turns a folder backed by FileBoxViewModel into a list row that has no title line, is never
 * hidden or openable, and is selectable only while isFileBoxActive is true.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.filebox.FileBoxViewModel;

public class FolderItemViewModel extends FileBoxViewModel implements ItemViewModel {
    
    /**
     * Starts false; it is public and mutable, and it is the same object that getChecked() returns.
     */
    public Settable<Boolean> checked = new MutableValue<Boolean>(false);

    public FolderItemViewModel(AccountModel account, SFFolder folder) {
        super(account, folder);
    }
    
    @Override
    public Observable<Boolean> getSelectable() {
        return isFileBoxActive;
    }
    
    @Override
    public Settable<Boolean> getChecked() {
        return checked;
    }
    
    @Override
    protected boolean isSyncRestricted() {
        // Always true for this folder type, replacing whatever the base class would decide.
        return true;
    }
    
    @Override
    public String getTitle() {
        return null;
    }
    
    @Override
    public boolean isHidden2() {
        return false;
    }
    
    @Override
    public boolean isOpenable() {
        return false;
    }

}
