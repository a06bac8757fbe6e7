/*
 * An abstract icon whose picture and title are looked up through the app resources on each call,
 * from a navigation section and a message key fixed at construction; subclasses supply the
 * remaining flags.
 */
package com.bradarex.mvvm.icon;

import android.graphics.drawable.Drawable;

import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public abstract class ServiceIcon implements DrawableIcon {

    private final AppResources.NavigationSection imageRef;

    private final AppResources.MessageKey textRef;

    public ServiceIcon(AppResources.NavigationSection imageRef, AppResources.MessageKey textRef) {
        this.imageRef = imageRef;
        this.textRef = textRef;
    }

    @Override
    public Drawable getDrawable() {
        AppResources res = ServiceLocator2.getAppResources();
        // The section is first mapped to an icon reference, then that reference to a drawable.
        return res.getDrawable2(res.getSectionIcon(imageRef));
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getAppResources().getMessage(textRef);
    }

}
