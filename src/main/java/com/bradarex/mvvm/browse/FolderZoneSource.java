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
    Observable<String> getZoneName();
    Settable<SFZone> getZone();
    ItemType getItemType();

    AsyncValidator<String> getNameValidator();
    AsyncValidator<String> getDetailValidator();

    AccountModel getAccount();

    /** The folder the new item goes into: same as {@link #getUri()}. */
    default URI getParentUri() {
        return getUri();
    }

    /** Same as {@link #getNameValidator()}. */
    default Observable<String> getName() {
        return getNameValidator();
    }

    /** Same as {@link #getDetailValidator()}. */
    default Observable<String> getDescription() {
        return getDetailValidator();
    }

    /** Same as {@link #getNameValidator()}. */
    default AsyncValidator<String> nameField() {
        return getNameValidator();
    }

    /** Same as {@link #getDetailValidator()}. */
    default AsyncValidator<String> detailsField() {
        return getDetailValidator();
    }

    /** Same as {@link #getZone()}. */
    default Settable<SFZone> selectedZone() {
        return getZone();
    }

    /** Same as {@link #getZones()}. */
    default Observable<ArrayList<SFZone>> zones() {
        return getZones();
    }

    /** Same as {@link #getZoneName()}. */
    default Observable<String> zoneName() {
        return getZoneName();
    }
}
