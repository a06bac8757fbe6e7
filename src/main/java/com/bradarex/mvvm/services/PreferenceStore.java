package com.bradarex.mvvm.services;

/**
 * Every key is scoped by keyPrefix, and clear acts on a whole prefix. Each put reports success as
 * a boolean.
 */
public interface PreferenceStore {
    boolean putBoolean(String keyPrefix, String key, boolean preference);

    /**
     * The default is a boxed Long, so null can be passed as the default.
     */
    Long getLong(String keyPrefix, String key, Long dv);

    boolean putLong(String keyPrefix, String key, Long preference);

    int getInt(String keyPrefix, String key, int dv);

    boolean putInt(String keyPrefix, String key, int preference);

    String getString(String keyPrefix, String key, String dv);

    boolean putString(String keyPrefix, String key, String preference);

    boolean containsKey(String keyPrefix, String key);

    boolean remove(String keyPrefix, String key);

    boolean getBoolean(String keyPrefix, String entitlementBreadcrumbs,
            boolean defaultEnabledValue);

    void clearPreferences(String keyPrefix);
}
