package com.bradarex.mvvm.browse;

/**
 * The create-connector form, registered under this type for CreateConnectorFragment.
 * ConnectorFolderViewModel implements it.
 */
public interface CreateConnectorViewModel extends FolderStateSource {
}
