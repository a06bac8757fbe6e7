package com.bradarex.mvvm.services;

import android.graphics.drawable.Drawable;

/**
 * App resources with the connector and file icons. ConnectorResources provides this through
 * getMessages in ServiceLocator3.
 */
public interface ConnectorResourceProvider extends AppResources {
    String getErrorMessage(MessageKey key);
    int getConnectorIcon(NavigationSection type);
    int getFileIcon(String extension);
    Drawable getDrawable(int resource);
    int getScreenHeight();
    int getScreenWidth();
    int getConnectorIconFor(String folderId);
}
