// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the item-type filter of a children listing.
package com.pelvaro.sharefile.api.e;

public enum d_2 {
    Folder, File
}
