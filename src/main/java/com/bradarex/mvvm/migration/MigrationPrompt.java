/*
 * Supplies the text and the positive action of a migration dialog. Each call chooses among three
 * cases: the migration service is available; it is not available and the app came from the Play
 * Store; or neither. Every string is looked up through the resource provider, with the app name
 * filled into the title and into some messages.
 */
package com.bradarex.mvvm.migration;

import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class MigrationPrompt implements MigrationPromptContract {
    private final boolean fromPlayStore;

    public MigrationPrompt(boolean fromPlayStore) {
        this.fromPlayStore = fromPlayStore;
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationTitle, ServiceLocator2.getResourceProvider().getString(Resources2.Strings.app_name));
    }

    @Override
    public String getPositiveLabel() {
        // When migration is available the label is Uninstall. Otherwise a Play Store install gets
        // the Google Play download label, and any other install gets OK.
        return ServiceLocator2.getMigrationService().isAvailable() ? ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strUninstall) : (this.fromPlayStore ? ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationDownloadGooglePlay) : ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strOK));
    }

    @Override
    public String getMessage() {
        // Uses the same three cases as the label. The two unavailable cases insert the app name
        // into their message.
        return ServiceLocator2.getMigrationService().isAvailable() ? ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationUninstall) : (this.fromPlayStore ? ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationGooglePlayMessage, ServiceLocator2.getResourceProvider().getString(Resources2.Strings.app_name)) : ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationAdmin, ServiceLocator2.getResourceProvider().getString(Resources2.Strings.app_name)));
    }

    @Override
    public String getFooter() {
        // A footer appears only for a Play Store install when migration is unavailable. Otherwise
        // an empty string is returned, not null.
        return this.fromPlayStore && !ServiceLocator2.getMigrationService().isAvailable() ? ServiceLocator2.getResourceProvider().getString(Resources2.Strings.strMigrationFooter, ServiceLocator2.getResourceProvider().getString(Resources2.Strings.app_name)) : "";
    }

    @Override
    public void onPositiveClick() {
        // Availability is checked again at click time. In the third case, not from the Play Store
        // and unavailable, the click does nothing.
        if (ServiceLocator2.getMigrationService().isAvailable()) {
            ServiceLocator2.getMigrationService().reset();
        } else if (this.fromPlayStore) {
            ServiceLocator2.getMigrationService().openSettings();
        }

    }
}
