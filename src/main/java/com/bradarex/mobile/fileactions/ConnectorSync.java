/*
 * Keeps the connectors stored for the logged-in account in step with a given list. saveConnectors
 * inserts each connector under a storage category chosen by ShareFileUtils.getConnectorType, and
 * removeStaleConnectors deletes stored records whose id is missing from the list. Both key the
 * database by the account's getId3 value.
 */
package com.bradarex.mobile.fileactions;

import com.pelvaro.sharefile.api.b.b_2;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.mdxConnectors.ISFConnector;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ConnectorSync {

    /**
     * A fixed b_2 built from literals; its last string argument is the literal that
     * AppUtils.isStandAloneConnector matches against a URI host.
     */
    public static final b_2 STAND_ALONE_CONNECTOR =
            new b_2("[INVALID]",
                    "[INVALID]",
                    "[INVALID]",
                    "StandAloneConnector", "StandAloneConnector",
                    "Stand.Alone.Connector", 1048575L);

    public static void saveConnectors(AccountModel loggedInAccount, ArrayList<? extends ISFConnector> connectors) {
        // Every connector in the list is inserted, with no check against what is already stored.
        for (ISFConnector connector : connectors) {
            // SharePoint connectors are saved under their own type, all others as network shares
            if (ShareFileUtils.getConnectorType(connector.getURL()) == 2) {
                ServiceLocator2.getDatabase().insertConnector(loggedInAccount.getId3(),
                        connector.getID(), connector.getURL(), connector.getName(), "sharepointconnectors");
            } else {
                ServiceLocator2.getDatabase().insertConnector(loggedInAccount.getId3(),
                        connector.getID(), connector.getURL(), connector.getName(), "networkshareconnectors");
            }
        }
    }

    /**
     * Matching uses only the connector id, through a set of the given ids. An empty list removes
     * every stored connector for the account, and a null or empty store does nothing.
     */
    public static void removeStaleConnectors(AccountModel loggedInAccount, ArrayList<? extends ISFConnector> connectors) {
        // delete saved connectors that are no longer in the given list
        ArrayList<ConnectorRecord> connectorsStorageArray =
                ServiceLocator2.getDatabase().getConnectors(loggedInAccount.getId3());
        if ((connectorsStorageArray != null) && !connectorsStorageArray.isEmpty()) {
            Set<String> savedMap = new HashSet<>();
            for (ISFConnector connectorItem : connectors) {
                savedMap.add(connectorItem.getID());
            }
            for (ConnectorRecord connectorRecord : connectorsStorageArray) {
                if (!savedMap.contains(connectorRecord.connectorId)) {
                    ServiceLocator2.getDatabase().removeConnector(loggedInAccount.getId3(),
                            connectorRecord.connectorId);
                }
            }
        }
    }
}
