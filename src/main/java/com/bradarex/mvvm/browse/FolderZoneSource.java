package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFZone;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account.ItemTypeMessage.ItemType;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;
import java.util.ArrayList;

/**
 * Exposes the zones to choose from, the selected zone, and validated name and description inputs
 * for creating an item under an account.
 */
public interface FolderZoneSource extends DateFormats {
    URI getUri();
    Observable<ArrayList<SFZone>> getZones();
    Observable<String> getErrorMessage();
    Settable<SFZone> getSelectedZone();
    ItemType getItemType();

    AsyncValidator<String> getNameInput();
    AsyncValidator<String> getDescriptionInput();

    AccountModel getAccount();
}
