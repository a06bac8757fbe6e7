// Stand-in for com.pelvaro.mdx.sdk.DataSAMLTokenResult (the device-management (MDX) SDK's SAML token answer,
// proprietary and not served by any registry): how the read went, and the token XML when it succeeded.
package com.pelvaro.mdx.sdk;

public class DataSAMLTokenResult {
    public enum LocalResult { Success, NoProvider, NoCursor, EmptyCursor, LocalException, RemoteException }

    public final LocalResult localResult;
    public final String token;

    DataSAMLTokenResult(LocalResult localResult, String token) {
        this.localResult = localResult;
        this.token = token;
    }
}
