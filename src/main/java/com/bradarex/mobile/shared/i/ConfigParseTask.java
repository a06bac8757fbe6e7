package com.bradarex.mobile.shared.i;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonSyntaxException;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.mdxConnectors.MDXConnectorsParser;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mobile.shared.connectors.ConnectorListReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a config Uri as SFConfig XML first, then as MDX connector JSON. Result codes: 1 loaded,
 * -1 I/O error or null Uri, -3 JSON syntax error, -4 SecurityException. -2 is used internally to
 * mean not XML.
 */
public class ConfigParseTask extends ExecutorAsyncTask<Uri, Integer, Integer> {

    private Context context = null;
    private ConfigCallback callback;
    private ConnectorListReader sfConfig = null;
    private MDXConnectors connectors = null;

    public ConfigParseTask(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Parses the config on the thread pool; the result comes through the callback. */
    public void parseConfig(Uri... uris) {
        executeAsync(uris);
    }

    @Override
    protected final Integer doInBackground(Uri... params) {
        // Stays null when the task is already cancelled, in which case onCancelled runs instead of
        // onPostExecute.
        Integer result = null;

        if (!isCancelled()) {
            if (context == null) {
                // Cancelling routes completion to onCancelled, so onPostExecute never sees the
                // null result.
                cancel(false);
            } else {
                // Begin actual task
                result = -1;

                // Only the first Uri is used.
                Uri configFile = params[0];

                if (configFile != null) {
                    try {
                        result = parseSfXml(context, configFile);
                        if (result == -2) {
                            // -2 result from SFConfig parser means NOT an SFConfig so try MDX Connector JSON parsing
                            result = parseJsonConnectors(context, configFile);
                        }
                    } catch (IOException e) {
                        result = -1;
                        Log2.error("ParseSFConfigFileTask", "SFConfig Parse Error: ", e);
                    } catch (SecurityException se) {
                        result = -4;
                        Log2.error("ParseSFConfigFileTask", "SFConfig SecurityException: ", se);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Delivers the result of the task to the callback object specified in the constructor for
     * this object.
     *
     * @param result Result of the config parsing task. Will contain any errors that may have
     *               occurred while performing the {@link #doInBackground(Uri...)} operation.
     */
    @Override
    protected final void onPostExecute(Integer result) {

        if (callback != null) {
            // Reached only after doInBackground set a non-null code, so the unboxing has a value.
            if (result == 1) {
                if (sfConfig != null) {
                    callback.onSfConfigLoaded(sfConfig);
                } else if (connectors != null) {
                    callback.onConnectorsLoaded(connectors);
                } else {
                    // Fallback if 1 arrives with neither result stored.
                    callback.onResult(result);
                }
            } else {
                callback.onResult(result);
            }
        }
    }

    /**
     * Notify the callback that the onCancelled event has fired.
     */
    @Override
    protected void onCancelled(Integer result) {

        super.onCancelled(result);

        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * Returns 1 with sfConfig stored, or -2 when the content is not valid XML.
     */
    private Integer parseSfXml(Context applicationContext, Uri configUri) throws IOException {
        Integer result = -1;

        if (configUri != null) {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            InputStream fileStream = contentResolver.openInputStream(configUri);

            ConnectorListReader sfConfigParser = new ConnectorListReader(false,
                    fileStream);
            try {
                sfConfigParser.parse();
            } catch (XmlPullParserException e) {
                // Try to parse with JSON parser
                result = -2;
                Log2.debugWithError("ParseSFConfigFileTask", "XML Parse Error: ", e);
                return result;
            } finally {
                if (fileStream != null) {
                    fileStream.close();
                }
            }

            sfConfigParser.logConnectors();

            // Stored before returning 1 so onPostExecute can hand it to the callback.
            this.sfConfig = sfConfigParser;
            result = 1;
        }

        return result;
    }

    /**
     * Parses the config file as MDX connector JSON.
     *
     * @param applicationContext Context used to open the config file
     * @param configUri          Uri of the config file to parse
     */
    private Integer parseJsonConnectors(Context applicationContext, Uri configUri) throws IOException {
        Integer result = -1;

        if (configUri != null) {

            ContentResolver contentResolver = applicationContext.getContentResolver();
            // A fresh stream is opened because the XML attempt already read from the first one.
            InputStream fileStream = contentResolver.openInputStream(configUri);
            InputStreamReader inReader = new InputStreamReader(fileStream);

            MDXConnectors connectors;
            try {
                connectors = MDXConnectorsParser.parseConnectors(inReader);
            } catch (JsonSyntaxException e) {
                result = -3;
                Log2.debugWithError("ParseSFConfigFileTask", "JSON Parse Error: ", e);
                return result;
            } finally {
                inReader.close();
            }

            connectors.debugDumpList();

            this.connectors = connectors;
            result = 1;
        }

        return result;
    }
}
