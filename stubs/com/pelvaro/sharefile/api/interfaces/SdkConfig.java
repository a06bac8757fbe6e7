// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the configuration handed to SessionFactory/OAuthSession; the
// credential hook i.j is one.
package com.pelvaro.sharefile.api.interfaces;

public interface SdkConfig {
}
