/*
 * Exposes the app's files to documents clients by forwarding each documents-provider callback to a
 * SafDocumentsAdapter backend. The backend is built lazily on first use, and only once the app
 * view model exists; until then every query, open or create fails with FileNotFoundException. The
 * most recently constructed provider is kept in a static field so static helpers can push account
 * changes to it. Finished uploads come back through the launch callback of a receiver that is
 * registered when the backend is built.
 */
package com.bradarex.saf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFDocumentProvider;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.IntentLauncher;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.saf.cache.SafDocumentsAdapter;
import com.bradarex.saf.cache.SafProvider;

import java.io.FileNotFoundException;

public class SAFProvider extends SFDocumentProvider implements IntentLauncher {

    /**
     * Set by the constructor, so it stays null until the platform creates the provider.
     */
    private static SAFProvider instance = null;

    /**
     * Bound to the looper of the thread that constructs the provider, and passed to the backend.
     */
    private final Handler handler = new Handler();
    private SafDocumentsAdapter backend = null;
    public SFEntryPointActivity.SFUploadProgressListener uploadProgressListener = null;

    public SAFProvider() {
        instance = this;
    }

    /**
     * Does nothing when no provider has been created yet or the backend can't be built yet.
     */
    public static void notifyAccountChanged(AccountModel accountModel) {
        if (instance != null) {
            SafProvider backend = instance.getBackend();
            if (backend != null) {
                backend.addAccount(accountModel);
            }
        }
    }
    /**
     * Synchronized so that concurrent callbacks build at most one backend. The upload receiver is
     * registered together with the first backend, with this provider as its launcher, so
     * upload-complete broadcasts arrive in launch.
     */
    private synchronized SafProvider getBackend() {
        if (backend == null && AppViewModel.getInstance()!=null) {
            AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
            backend = new SafDocumentsAdapter(getContext(), handler, getAuthority(getContext()));
            if (uploadProgressListener==null) {
                uploadProgressListener = new SFEntryPointActivity.SFUploadProgressListener(getContext(),this);
                getContext().registerReceiver(uploadProgressListener, SFEntryPointActivity.SFUploadProgressListener.uploadCompleteFilter);
            }
        }
        return backend;
    }

    @Override
    public void launch(Context context, Intent intent) {
        String action = intent.getAction();
        Log2.debug("SAF", "upload progress action: " + action);
        // Only upload-complete intents are handled; other actions are logged and dropped.
        if ("com.bradarex.mobile.sfsync.uploadcomplete".equals(action)) {
            //handle upload completion
            Bundle bundle = intent.getExtras();
            QueueItem queueItem = bundle.getParcelable("queueItem");
            // An intent without a queue item is ignored.
            if (queueItem != null) {
                getBackend().enqueueUpload(queueItem);
            }
        }
    }

    @Override
    public boolean onCreateProvider() {
        Log2.debug("SAF", "onCreate");
        return true;
    }

    @Override
    public Cursor onQueryRoots(String[] projection) throws FileNotFoundException {
        Log2.debug("SAF","queryRoots: " + formatArray(projection));
        // When the app reports itself as wrapped, null is returned instead of a roots cursor.
        if (MDXProvider.isThisAppWrapped(getContext())) {
            return null;
        } else {
            return getBackendOrThrow().queryRoots(projection);
        }
    }

    @Override
    public Cursor onQueryDocument(String documentId, String[] projection) throws FileNotFoundException {
        Log2.debug("SAF","queryDocument: " + documentId + formatArray(projection));
        return getBackendOrThrow().queryDocument(documentId, projection);
    }

    /**
     * Turns a backend that isn't ready into FileNotFoundException, the checked exception these
     * callbacks are allowed to throw.
     */
    private SafProvider getBackendOrThrow() throws FileNotFoundException {
        SafProvider backend = getBackend();
        if (backend == null) {
            throw new FileNotFoundException("Not initialized");
        } else {
            return backend;
        }
    }

    @Override
    public Cursor onQueryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        Log2.debug("SAF","queryChildDocuments: " + parentDocumentId + ", " + formatArray(projection) +", sort: " + sortOrder );
        return getBackendOrThrow().queryChildren(parentDocumentId, projection,sortOrder);
    }

    @Override
    public ParcelFileDescriptor onOpenDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        Log2.debug("SAF","openDocument: " + documentId + ", mode: " + mode);
        return getBackendOrThrow().openDocument(documentId, mode, signal);
    }

    @Override
    public String onCreateDocument(String documentId, String mimeType, String displayName) throws FileNotFoundException {
        Log2.debug("SAF","createDocument: " + documentId + ", mimeType: " + mimeType + ", displayName: " + displayName);
        return getBackendOrThrow().createDocument(documentId, mimeType, displayName);
    }

    /**
     * Formats a projection for logging: {"a", "b"} gives " [a, b]" and null gives " [NULL]"; the
     * leading space separates it from the text before it.
     */
    private static String formatArray(String[] elements) {
        String formatted;
        if (elements == null) {
            formatted = " [NULL]";
        } else {
            StringBuilder builder = new StringBuilder(" [");
            for (int i = 0; i < elements.length ; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(elements[i]);
            }
            builder.append("]");
            formatted = builder.toString();
        }
        return formatted;
    }
    /**
     * Notifies observers of the roots URI for this provider's authority, such as clients showing
     * the root list.
     */
    public static void notifyRootsChanged(Context context) {
        DataManager.getApplication()
                .getContentResolver()
                .notifyChange(DocumentsContract.buildRootsUri(getAuthority(context)), null);
    }

    public static void notifyChange(Uri uri) {
        DataManager.getApplication()
                .getContentResolver()
                .notifyChange(uri, null);
    }

    /**
     * The same string resource supplies the authority to the backend and to notifyRootsChanged, so
     * both use one value.
     */
    private static String getAuthority(Context context) {
        return context.getString(R.string.strSAFAuthority);
    }

}
