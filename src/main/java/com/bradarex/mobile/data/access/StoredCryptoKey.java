/*
 * Keeps one process-wide StoredCryptoKey bound to a SQLiteDatabase and reads and writes byte
 * values by string id through UserKeyTable. initialize must run before getInstance, which
 * otherwise throws CryptoException. Only the first initialize call sets the database; later calls
 * are ignored. The IV helpers reuse getKey and storeKey with the fixed id "[IvParameterSpec]", so
 * the IV and the keys share one table.
 */
package com.bradarex.mobile.data.access;

import android.database.sqlite.SQLiteDatabase;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.orm.OrmException;

public class StoredCryptoKey {

    private SQLiteDatabase database;
    /**
     * Set by the first initialize call and never replaced afterwards.
     */
    private static StoredCryptoKey instance;

    public StoredCryptoKey(SQLiteDatabase db) {
        database = db;
    }

    public static void initialize(SQLiteDatabase db) {
        if (instance == null) {
            instance = new StoredCryptoKey(db);
            Log2.debug("StoredCryptoKey", "initialized the StoredCryptoKey");
        }
    }

    public static StoredCryptoKey getInstance() throws CryptoException {
        if (instance == null) {
            throw new CryptoException("Stored Key instance not initialized");
        }

        return instance;
    }

    /**
     * Returns null when no entry exists; a failed lookup surfaces as CryptoException.
     */
    public byte[] getKey(String id) throws CryptoException {

        Log2.verbose("StoredCryptoKey", "get key for id: " + id);

        byte[] result = null;

        try {
            UserKeyTable table = UserKeyTable.getInstance();

            UserKeyEntry entry = table.findById(database, id);

            if (entry != null) {
                result = entry.getValue();
            }
        } catch (OrmException ex) {
            Log2.errorWithThrowable("StoredCryptoKey", ex);
            throw new CryptoException(ex);
        }

        return result;
    }

    /**
     * As in getKey, a failure here surfaces as CryptoException.
     */
    public void storeKey(String id, byte[] value) throws CryptoException {
        try {

            Log2.verbose("StoredCryptoKey", "Store key for id: " + id);

            UserKeyTable table = UserKeyTable.getInstance();

            UserKeyEntry entry = new UserKeyEntry(id, value);

            table.save(database, entry);

            Log2.verbose("StoredCryptoKey", "Stored successfully bytes = : " + value.length);

        } catch (OrmException ex) {
            Log2.errorWithThrowable("StoredCryptoKey", ex);
            throw new CryptoException(ex);
        }
    }

    public void storeIvParameter(byte[] value) throws CryptoException {
        // The IV lives under a reserved id, so no key may use "[IvParameterSpec]" as its id
        // without sharing the IV's entry.
        storeKey("[IvParameterSpec]", value);
    }

    public byte[] getIvParameter() throws CryptoException {
        return getKey("[IvParameterSpec]");
    }

    public boolean hasIvParameter() throws CryptoException {
        // Performs a full lookup; false covers both a missing entry and an entry whose value is
        // null.
        return getKey("[IvParameterSpec]") !=  null;
    }
}
