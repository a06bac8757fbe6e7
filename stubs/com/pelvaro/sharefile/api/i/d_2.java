// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the API client interface (entity getters, run a request).
package com.pelvaro.sharefile.api.i;

import com.pelvaro.sharefile.api.AccessControlsEntity;
import com.pelvaro.sharefile.api.CapabilitiesEntity;
import com.pelvaro.sharefile.api.ContactsEntity;
import com.pelvaro.sharefile.api.FavoriteFoldersEntity;
import com.pelvaro.sharefile.api.FileLocksEntity;
import com.pelvaro.sharefile.api.ItemsEntity;
import com.pelvaro.sharefile.api.SessionsEntity;
import com.pelvaro.sharefile.api.SharesEntity;
import com.pelvaro.sharefile.api.StorageCentersEntity;
import com.pelvaro.sharefile.api.UsersEntity;
import com.pelvaro.sharefile.api.WorkflowsEntity;
import com.pelvaro.sharefile.api.ZonesEntity;
import com.pelvaro.sharefile.api.f.m;

import java.net.URI;

public interface d_2 {
    /** The id of the signed-in user the client works for (null when unknown). */
    String f();

    <T> T a(i<T> query) throws m;

    URI g();

    CapabilitiesEntity h();

    SessionsEntity i();

    UsersEntity j();

    FavoriteFoldersEntity k();

    WorkflowsEntity l();

    FileLocksEntity m();

    AccessControlsEntity n();

    ContactsEntity o();

    ItemsEntity p();

    SharesEntity q();

    StorageCentersEntity r();

    ZonesEntity s();
}
