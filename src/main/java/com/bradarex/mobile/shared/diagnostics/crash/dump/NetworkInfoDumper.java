/*
 * Stores a text description of the active network connection as the named dump.
 */
package com.bradarex.mobile.shared.diagnostics.crash.dump;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;

import java.io.IOException;

/**
 * Dumps the state of the active network connection.
 */
public class NetworkInfoDumper {

    public static void dump(Context context, LogSource source, String name) throws IOException, ServiceException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the case of no active network both lead to the text
        // "No active network", so a dump is written in every case.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        DumpFiles.write(source, name, info == null ? "No active network" : info.toString());
    }
}
