// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the map from OData type names ("odata.type") to model classes.
package com.pelvaro.sharefile.api.models;

import java.util.HashMap;
import java.util.Map;

public class SFEntityTypeMap {
    /** The namespace of the OData type names. */
    public static final String PREFIX = "ShareFile.Api.Models.";

    private static final Class<?>[] TYPES = {
            SFAccessControl.class, SFAccount.class, SFAccountPreferences.class, SFAccountUser.class,
            SFCapability.class, SFContact.class, SFContentViewerLinkRequest.class, SFCreateWorkflowParams.class,
            SFDevice.class, SFDeviceLogEntry.class, SFDeviceStatus.class, SFDeviceUser.class, SFDeviceUserWipe.class,
            SFDeviceWipeReport.class, SFFavorite.class, SFFavoriteFolder.class, SFFile.class, SFFileLock.class,
            SFFolder.class, SFGroup.class, SFItem.class, SFItemInfo.class, SFItemProtocolLink.class, SFLink.class,
            SFMetadata.class, SFMetadataTag.class, SFMobileSecuritySettings.class, SFNote.class, SFODataFeed.class,
            SFPrincipal.class, SFRedirection.class, SFSearchResult.class, SFSearchResults.class, SFSession.class,
            SFShare.class, SFShareAccessRight.class, SFShareAlias.class, SFShareRequestParams.class,
            SFShareSendParams.class, SFStorageCenter.class, SFSymbolicLink.class, SFUser.class, SFWorkflow.class,
            SFWorkflowParticipant.class, SFZone.class};

    private static Map<String, Class<?>> map;

    /** Type name without namespace ("Folder") to model class. */
    public static synchronized Map<String, Class<?>> getEntityTypeMap() {
        if (map == null) {
            Map<String, Class<?>> m = new HashMap<String, Class<?>>();
            for (Class<?> c : TYPES) {
                m.put(c.getSimpleName().substring(2), c);
            }
            map = m;
        }
        return map;
    }

    /** The model class of an "odata.type" value, or null. */
    public static Class<?> find(String odataType) {
        if (odataType == null) {
            return null;
        }
        String name = odataType.substring(odataType.lastIndexOf('.') + 1);
        if (name.startsWith("#")) {
            name = name.substring(1);
        }
        return getEntityTypeMap().get(name);
    }

    /** The "odata.type" value of a model class. */
    public static String nameOf(Class<?> type) {
        return PREFIX + type.getSimpleName().substring(2);
    }
}
