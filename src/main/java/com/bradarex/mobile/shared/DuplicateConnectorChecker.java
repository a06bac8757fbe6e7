/*
 * Reports whether another account in the same domain already uses a given name, comparing the
 * trimmed input to stored names without regard to case. The account list is fetched once when the
 * checker is built and reused by every call.
 */
package com.bradarex.mobile.shared;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class DuplicateConnectorChecker {
    private final AccountModel[] connectors = ViewModels.getAccountManager().getAccountList().getAll();

    public boolean hasMatchingConnector(String name, AccountModel connector) {
        String connectorId;
        String domain;
        // names are only unique within a domain
        if (connector != null) {
            connectorId = connector.getId3();
            domain = connector.getDomain();
        } else {
            // the connector will be null if performing a save operation
            domain = ServiceLocator2.getAppResources().getString(AppResources.MessageKey.STAND_ALONE_CONNECTOR);
            // With a null id, equalsIgnoreCase never matches, so no stored account is skipped as
            // the one being edited.
            connectorId = null;
        }
        name = name.trim();

        // empty names are not allowed
        if (name.isEmpty()) {
            return false;
        }

        // For example, input " Work " becomes "Work" and matches a stored "work" in the same
        // domain under another id.
        for (AccountModel c : connectors) {
            if (!c.getId3().equalsIgnoreCase(connectorId) &&
                    !c.observeName().isNull() && // !null
                    !c.observeName().get().isEmpty() && // !""
                    name.equalsIgnoreCase(c.observeName().get()) &&
                    c.getDomain().equalsIgnoreCase(domain)) {

                return true;
            }
        }

        return false;
    }
}
