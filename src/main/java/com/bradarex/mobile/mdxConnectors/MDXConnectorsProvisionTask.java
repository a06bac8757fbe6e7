/*
 * Fetches a data bundle for the given context on a background thread, reads the connector JSON
 * string stored under the ShareFileConnector key, and parses it into MDXConnectors. The result is
 * null when the context is null, the bundle is null, the key is absent, or parsing fails.
 */
package com.bradarex.mobile.mdxConnectors;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Async task that calls into MDX to asynchronously fetch connector data and deserializes it.
 *
 */
public class MDXConnectorsProvisionTask extends AsyncTask<Context, Void, MDXConnectors> {

    public static final String TAG = MDXConnectorsProvisionTask.class.getSimpleName();

    // Name of connector data element as provided by MDX
    public static final String MDX_AGENT_SHAREFILE_CONNECTOR = "ShareFileConnector";

    @Override
    protected MDXConnectors doInBackground(Context... params) {
        MDXConnectors connectors = null;
        String connectorsMessage = null;
        // Reads only the first argument, so execute must be given at least one Context; any extra
        // ones are ignored.
        Context context = params[0];
        // Requires 'Context' param.
        if (context != null) {
            Bundle bundle = ServiceLocator2.getInstance().getMdxData(context);

            String logMessage = "Connector data received from MDX: " + bundle;

            if (bundle != null) {
                connectorsMessage = bundle.getString(MDX_AGENT_SHAREFILE_CONNECTOR);
                // Appends every key and value in the bundle to one message, so a single debug
                // entry shows all the data received.
                for (String key : bundle.keySet()) {
                    logMessage += "\n - " + key + ": ";
                    logMessage += bundle.get(key);
                }
            }
            Log2.debug(TAG, logMessage);

        } else {
            Log2.errorWithThrowable(TAG, new Exception("Called with no context."));
        }

        // De-serialize, if data was retrieved.
        if (connectorsMessage != null) {
            try {
                connectors = MDXConnectorsParser.parseConnectors(connectorsMessage);
            } catch (JsonSyntaxException e) {
                Log2.warn(TAG, "Connectors parse error: " + e);
            }
        }

        return connectors;
    }
}
