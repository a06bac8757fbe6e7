// Stand-in for com.pelvaro.mdx.sdk.MDXActivity (the device-management (MDX) SDK's request for a SAML token
// through the MDX management app, proprietary and not served by any registry). On this device no MDX
// management app exists to answer, so the request fails with RemoteException.
package com.pelvaro.mdx.sdk;

import android.app.Activity;
import android.os.RemoteException;

public class MDXActivity {

    public static void getDataSAMLToken(Activity activity, int requestCode, String unused) throws RemoteException {
        throw new RemoteException("No MDX management app to fetch the SAML token from");
    }
}
