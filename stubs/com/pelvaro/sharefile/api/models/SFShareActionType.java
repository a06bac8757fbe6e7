// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: enum "ShareActionType"; the JSON text of a value is its name.

package com.pelvaro.sharefile.api.models;

public enum SFShareActionType {
    Email
}
