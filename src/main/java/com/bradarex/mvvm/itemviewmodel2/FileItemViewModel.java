/*
 * Presents a file as a list row whose title line is its formatted size; the row can always be
 * opened and is selectable only while the inherited isCached observable is true.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFFile;
import com.bradarex.common.FileUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewModel;

public class FileItemViewModel extends FileViewModel implements ItemViewModel {
    
	/**
	 * Starts unchecked; each row owns its checked state, which getChecked() hands to the list to
	 * set.
	 */
	protected Settable<Boolean> checked = new MutableValue<Boolean>(false);
    
	public FileItemViewModel(AccountModel account, SFFile file) {
		super(account, file);
	}

	@Override
	public String getTitle() {
	    return FileUtils.formatFileSize(getFileSizeBytes());
	}

	@Override
	public Observable<Boolean> getSelectable() {
		return isCached;
	}
	
	@Override
	public Settable<Boolean> getChecked() {
		return checked;
	}

	@Override
	public boolean isOpenable() {
		return true;
	}

}
