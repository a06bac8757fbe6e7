package com.bradarex.mvvm.services;

import com.pelvaro.sharefile.api.i.j;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.identity.DomainUser;

import java.net.URI;

/**
 * Credentials held per account and URI. CredentialsService provides this through
 * getDownloader in ServiceLocator3.
 */
public interface DownloadService extends j {
    void storeCredentialsInMemory(AccountModel account, URI urlObject, AccountPairSource accountPairSource);
    void removeCredentialsForAccount(AccountModel accountViewModel);
    AccountPairSource getCredentialsForUri(AccountModel account, URI urlObject);
    DomainUser getFileCredentials(FileViewContract file);
}
