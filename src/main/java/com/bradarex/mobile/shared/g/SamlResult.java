package com.bradarex.mobile.shared.g;

import com.pelvaro.mdx.sdk.DataSAMLTokenResult;
import com.bradarex.core.log.Log2;

/**
 * Outcome of a SAML token read. Each toString returns the same text as name().
 */
public enum SamlResult {
    /**
     * The call to read the SAML token succeeded
     */
    Success {
        @Override
        public String toString() {
            return "Success";
        }
    },
    /**
     * The provider for retrieving the SAML token was unavailable
     */
    NoProvider {
        @Override
        public String toString() {
            return "NoProvider";
        }
    },
    /**
     * The provider for retrieving the SAML token returned no cursor
     */
    NoCursor {
        @Override
        public String toString() {
            return "NoCursor";
        }
    },
    /**
     * The provider for retrieving the SAML token returned an empty cursor
     */
    EmptyCursor {
        @Override
        public String toString() {
            return "EmptyCursor";
        }
    },
    /**
     * The SAML token was not read due to a local exception.
     */
    MDXLocalException {
        @Override
        public String toString() {
            return "MDXLocalException";
        }
    },
    /**
     * The SAML token was not read due to a remote exception.
     */
    MDXRemoteException {
        @Override
        public String toString() {
            return "MDXRemoteException";
        }
    },
    /**
     * The maximum number of attempts was exceeded
     */
    RetriesExceeded {
        @Override
        public String toString() {
            return "RetriesExceeded";
        }
    },
    /**
     * MDX Activity timeout.
     */
    MDXActivityTimeOut {
        @Override
        public String toString() {
            return "MDXActivityTimeOut";
        }
    },
    /**
     * The SAML Token request failure
     */
    ShareFileSAMLFailure {
        @Override
        public String toString() {
            return "ShareFileSAMLFailure";
        }
    },
    /**
     * The user is not logged in to Worx Home
     */
    UserNotLoggedInWorxHome {
        @Override
        public String toString() {
            return "UserNotLoggedInWorxHome";
        }
    };

    /**
     * Translates the MDX SDK result. A null result counts as NoCursor, and any localResult not
     * listed maps to ShareFileSAMLFailure. RetriesExceeded, MDXActivityTimeOut and
     * UserNotLoggedInWorxHome are never produced here.
     */
    public static final SamlResult fromMdxResult(DataSAMLTokenResult result) {
        // Logs before the null check, so the ternary guards the dereference.
        Log2.debug("MDX", "Convert From MDX Result: " + (result != null ? result.localResult : null));

        if (result == null) return NoCursor;

        // Always overwritten by the switch.
        SamlResult ret = Success;
        switch(result.localResult) {
            case Success:
                ret = Success;
                break;
            case NoProvider:
                ret = NoProvider;
                break;
            case NoCursor:
                ret = NoCursor;
                break;
            case EmptyCursor:
                ret = EmptyCursor;
                break;
            case LocalException:
                ret = MDXLocalException;
                break;
            case RemoteException:
                ret = MDXRemoteException;
                break;
            default:
                ret = ShareFileSAMLFailure;
                break;
        }
        return ret;
    }
}
