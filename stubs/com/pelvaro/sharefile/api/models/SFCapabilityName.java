// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: enum "CapabilityName"; the JSON text of a value is its name.

package com.pelvaro.sharefile.api.models;

public enum SFCapabilityName {
    AnonymousSharing, AnonymousSharingRequest, AnonymousSharingSend, CheckIn, CheckOut, Copy, DirectAnonymousSharingSend, DocumentApprovalWorkflow, Favorites, FileVersioning, HardLock, ItemDescription, ItemNote, ItemRename, MetadataTagging, Move, ScopedCopy, ScopedMove, ShareAccessRight, Sharing, SharingRequest, SharingSend, SoftLock, ThreadedUploadRaw, Thumbnails
}
