/*
 * Receives the outcome of ConfigParseTask: a parsed SFConfig reader, parsed MDX connectors, a
 * numeric result code, or cancellation.
 */
package com.bradarex.mobile.shared.i;

import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.shared.connectors.ConnectorListReader;

public interface ConfigCallback {

    void onSfConfigLoaded(ConnectorListReader reader);

    void onConnectorsLoaded(MDXConnectors connectors);

    void onResult(Integer result);

    void onCancelled();
}
