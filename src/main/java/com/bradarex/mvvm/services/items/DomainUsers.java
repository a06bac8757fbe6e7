package com.bradarex.mvvm.services.items;

import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.identity.DomainUser;

/**
 * The domain user a file is reached as: the user of the credentials kept for its connector.
 */
public class DomainUsers {

    public DomainUser findDomainUser(FileViewContract file) {
        return ServiceLocator2.getCredentialStore().getFileCredentials(file);
    }
}
