/*
 * Copies an account's network share and SharePoint connector records from the old sync store into
 * the offline store, keyed by the account's id. Each record passes its old id, URL, name and new
 * id.
 */
package com.bradarex.mobile.mirgrate.schema;

import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

 public class ConnectorMigrationUtil {

   public static void  migrateConnectors(AccountModel account){
        // Both lists are read with the same trailing argument 0. A null or empty list just skips
        // its loop.
        ArrayList<SyncMapItem> networkconnectors= DataManager.getSyncStore().getItemsByType(account.getId3(), "networkshareconnectors",0);
        ArrayList<SyncMapItem> sharepointconnectors= DataManager.getSyncStore().getItemsByType(account.getId3(), "sharepointconnectors",0);

       if(networkconnectors!=null && networkconnectors.size()>0) {
           for (SyncMapItem connector : networkconnectors) {
               // Both loops make the same addConnector call, so the two connector kinds are stored
               // alike.
               ServiceLocator2.getOfflineStore().addConnector(account.getId3(), connector.getOldItemId(), connector.getUrl(), connector.getName(), connector.getNewItemId());
           }
       }

       if(sharepointconnectors!=null && sharepointconnectors.size()>0) {
           for (SyncMapItem connector : sharepointconnectors) {
               ServiceLocator2.getOfflineStore().addConnector(account.getId3(), connector.getOldItemId(), connector.getUrl(), connector.getName(), connector.getNewItemId());
           }
       }

    }
}
