/*
 * Keeps the stored connector folders for one account in line with a connector list:
 * updateConnectorFolders saves a folder for each connector, and deleteUnavailableConnectorFolders
 * removes stored folders whose connector ID is not in the list. Both key the records by
 * accountModel.getId3().
 */
package com.bradarex.mobile.mdxConnectors;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility helper class to manage connectors functionality
 *
 */
public class MDXUtils {

	public static void updateConnectorFolders(AccountModel accountModel, ArrayList<? extends ISFConnector> connectors) {
		for (ISFConnector connector : connectors) {
            // Any type other than 2, for example 1 or 3, is saved under networkshareconnectors.
            int connType = ShareFileUtils.getConnectorType(connector.getURL());

            // type 2 is a SharePoint connector
            if (connType == 2) {
				ServiceLocator2.getFolderService().saveConnectorFolder(accountModel.getId3(),
						connector.getID(), connector.getURL(), connector.getName(), "sharepointconnectors"
				);
            }
            else
            {
				ServiceLocator2.getFolderService().saveConnectorFolder(accountModel.getId3(),
						connector.getID(), connector.getURL(), connector.getName(), "networkshareconnectors"
				);
            }
		}
	}

	public static void deleteUnavailableConnectorFolders(AccountModel accountModel, ArrayList<? extends ISFConnector> connectors) {
        ArrayList<ConnectorRecord> connectorsFolders = ServiceLocator2.getFolderService().getConnectorFolders(accountModel.getId3());
        // With nothing stored, the method returns without reading connectors; otherwise an empty
        // connectors list removes every stored folder for the account.
        if (connectorsFolders != null && !connectorsFolders.isEmpty()) {
            // A set makes each membership check constant time and collapses duplicate IDs.
            Set<String> availableConnectorIds = new HashSet<>();
            for (ISFConnector connector : connectors) {
                availableConnectorIds.add(connector.getID());
            }
            for (ConnectorRecord connectorsFolder : connectorsFolders) {
                if (!availableConnectorIds.contains(connectorsFolder.connectorId)) {
					ServiceLocator2.getFolderService().removeConnectorFolder(accountModel.getId3(), connectorsFolder.connectorId);
                }
            }
        }
    }

}
