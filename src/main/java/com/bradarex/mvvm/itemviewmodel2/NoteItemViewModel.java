package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFNote;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

/**
 * Presents a note as a list row titled with the localized strNoteUppercase string; the row is
 * never hidden, always openable and never selectable.
 */
public class NoteItemViewModel extends NoteViewModel implements ItemViewModel {
    
    /**
     * Per-row checked state; it starts false, and getChecked() returns this same public field.
     */
    public Settable<Boolean> checked = new MutableValue<Boolean>(false);
    /**
     * Holds false for good, so the note row can never be selected and there is no change to
     * observe.
     */
    public ConstantValue<Boolean> selectable = new ConstantValue<Boolean>(false);

    public NoteItemViewModel(AccountModel account, SFNote note) {
        super(account, note);
    }

    @Override
    public Observable<Boolean> getSelectable() {
        return selectable;
    }
    
    @Override
    public Settable<Boolean> getChecked() {
        return checked;
    }
    
    @Override
    public String getTitle() {
        // Each call asks the localizer again rather than keeping the text in the row.
        return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strNoteUppercase);
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    @Override
    public boolean isOpenable() {
        return true;
    }

}
