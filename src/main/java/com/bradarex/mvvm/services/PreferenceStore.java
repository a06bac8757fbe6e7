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

    /** Same as {@link #putString}. */
    default boolean saveString(String keyPrefix, String key, String preference) {
        return putString(keyPrefix, key, preference);
    }

    /** Same as {@link #getString}. */
    default String loadString(String keyPrefix, String key, String dv) {
        return getString(keyPrefix, key, dv);
    }

    /** Same as {@link #putBoolean}. */
    default boolean saveBoolean(String keyPrefix, String key, Boolean preference) {
        return putBoolean(keyPrefix, key, preference);
    }

    /** Same as {@link #getBoolean}. */
    default boolean loadBoolean(String keyPrefix, String key, Boolean dv) {
        return getBoolean(keyPrefix, key, dv);
    }

    /** Same as {@link #putInt}. */
    default boolean saveInt(String keyPrefix, String key, int preference) {
        return putInt(keyPrefix, key, preference);
    }

    /** Same as {@link #getInt}. */
    default int loadInt(String keyPrefix, String key, int dv) {
        return getInt(keyPrefix, key, dv);
    }

    /** Same as {@link #containsKey}. */
    default boolean contains(String keyPrefix, String key) {
        return containsKey(keyPrefix, key);
    }

    /**
     * The id of the account selected last, as the account store saves it (file "UserInfo", key
     * "sfuserid"); empty when none.
     */
    default String getLastAccountId() {
        return getString("UserInfo", "sfuserid", "");
    }
}
