/*
 * Checks two manifest declarations the way the system finds them, then binds the authenticator
 * service, calls addAccount on its binder interface, and runs the activity the returned intent
 * names. The declared helper resolves a service by action with its meta-data and insists on
 * exactly one match; attribute loads that service's meta-data XML and reads one attribute of the
 * root element. The test keeps no state between steps beyond local variables, so there is no
 * teardown.
 */
package com.bradarex.mobile.sync3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Android's account settings adds an account of the app's type: the system finds the authenticator service the
 * manifest declares for the type, binds it and calls addAccount; the screen the returned intent opens tells the user to
 * add accounts from within the app, and its OK closes it. The sync adapter is declared for the same type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddAccountFromSettingsTest {

    @Test
    public void addAccountOpensTheCantAddScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the authenticator and the sync adapter declarations must carry this exact account
        // type.
        String type = app.getString(R.string.strAccountType);
        ServiceInfo service = declared(app, "android.accounts.AccountAuthenticator");
        assertEquals(AccountAuthenticatorService.class.getName(), service.name);
        assertEquals(type, attribute(app, service, "android.accounts.AccountAuthenticator", android.R.attr.accountType));
        ServiceInfo sync = declared(app, "android.content.SyncAdapter");
        assertEquals(type, attribute(app, sync, "android.content.SyncAdapter", android.R.attr.accountType));
        // The adapter's authority must equal the app's sync authority string, or sync requests for
        // it would not reach this adapter.
        assertEquals(app.getString(R.string.syncContentProvider),
                attribute(app, sync, "android.content.SyncAdapter", android.R.attr.contentAuthority));

        // Setting the class found in the manifest makes this bind target the same service the
        // system would bind.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setClassName(app, service.name);
        // In the same process asInterface returns the service's local binder object, so addAccount
        // runs directly on it.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
        // The framework's authenticator transport checks that the caller holds ACCOUNT_MANAGER
        // before forwarding calls.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // A one-element array lets the anonymous callback store its result, since a local captured
        // by an inner class must be effectively final.
        Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error from the authenticator fails the test with the authenticator's own
                // message.
                throw new AssertionError(errorMessage);
            }
        }, type, null, null, new Bundle());
        // Non-null only if onResult ran before addAccount returned.
        assertNotNull(result[0]);
        // KEY_INTENT holds the intent the system would start to let the user add the account.
        Intent open = result[0].getParcelable(AccountManager.KEY_INTENT);

        CantAddAccountActivity screen = Robolectric.buildActivity(CantAddAccountActivity.class, open).setup().get();
        // The activity shows its dialog during setup, so the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pleaseUseSFToAddAnotherAccount),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before checking that the
        // activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** The service the manifest declares in the app for the action, with its meta-data. */
    private static ServiceInfo declared(Application app, String action) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // Zero matches and duplicate declarations both fail here.
        assertEquals(1, found.size());
        return found.get(0).serviceInfo;
    }

    /** An attribute of the root element of the service's meta-data XML, read as the system reads it. */
    private static String attribute(Application app, ServiceInfo service, String name, int attr) throws Exception {
        // loadXmlMetaData returns null when the service has no meta-data under that name; the
        // parser is closed on leaving the block.
        try (XmlResourceParser parser = service.loadXmlMetaData(app.getPackageManager(), name)) {
            assertNotNull(name + " has no XML", parser);
            // Skips the document start and anything before the first start tag, which is the root
            // element.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // obtainAttributes resolves resource references, so an attribute written as a string
            // reference comes back as its text and compares equal to getString.
            TypedArray values = app.getResources().obtainAttributes(attrs, new int[]{attr});
            try {
                return values.getString(0);
            } finally {
                // Recycled in finally so the TypedArray goes back even if getString throws.
                values.recycle();
            }
        }
    }
}
