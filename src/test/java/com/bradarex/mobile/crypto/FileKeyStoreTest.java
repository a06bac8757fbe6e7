/*
 * Tests the per-user key store under Robolectric in three independent cases, each building its own
 * store or in-memory database. A random AES key saved under a user id loads back equal, and using
 * the store's IV it decrypts what the saved key encrypted. A 1,010-byte payload goes through the
 * encrypting stream to 1,024 bytes and comes back whole through the decrypting stream. A key table
 * whose id column has lost uniqueness makes the IV lookup throw instead of answering that no IV
 * exists.
 */
package com.bradarex.mobile.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bradarex.mobile.data.access.StoredCryptoKey;
import com.bradarex.mobile.data.access.UserKeyTable;

import com.bradarex.mobile.shared.DecryptInputStream;
import com.bradarex.mobile.shared.EncryptOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileKeyStoreTest {

    @Test
    public void savedKeyLoadsBackAndDecryptsWithTheSharedIv() throws Exception {
        FileKeyStore store = new FileKeyStore(RuntimeEnvironment.getApplication());
        // The store starts with no key file for this user, so the save below is what creates it.
        assertFalse(store.hasKeyFile("user1"));
        // The params combine a fresh random key, the IV the store shares across keys, and the
        // owning user id.
        AesKeyParams saved = new AesKeyParams(new RandomKeyGenerator().generateKey(), store.getIv(), "user1");
        store.saveKeyFile(saved);

        assertTrue(store.hasKeyFile("user1"));
        AesKeyParams loaded = store.loadKey("user1");
        assertEquals(saved, loaded);

        byte[] plain = "twenty bytes of text".getBytes("UTF-8");
        byte[] sealed = saved.getEncryptCipher().doFinal(plain);
        // The 20 plaintext bytes come out as 32, the next multiple of the 16-byte AES block, so
        // the output carries no IV of its own and decryption depends on the loaded key's IV.
        assertEquals(32, sealed.length);
        Cipher decrypt = loaded.getDecryptCipher();
        // Decrypting with the loaded rather than the saved params proves that the persisted key
        // and IV reproduce the cipher.
        assertArrayEquals(plain, decrypt.doFinal(sealed));
    }

    @Test
    public void aFileWhoseCipherTextFillsTheReadBufferDecryptsWhole() throws Exception {
        FileKeyStore store = new FileKeyStore(RuntimeEnvironment.getApplication());
        AesKeyParams key = new AesKeyParams(new RandomKeyGenerator().generateKey(), store.getIv(), "user2");
        // 1,010 bytes are 1,024 once encrypted: the decrypting stream's buffer is full at its last read.
        byte[] plain = new byte[1010];
        Arrays.fill(plain, (byte) 'x');
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // Closing the stream is what writes the final padded block, so the size check runs only
        // after the try block.
        try (OutputStream out = new EncryptOutputStream(sealed, key.getEncryptCipher())) {
            out.write(plain, 0, plain.length);
        }
        assertEquals(1024, sealed.size());

        // read to the end of the stream, as the app opens a kept file
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        try (InputStream in = new DecryptInputStream(new ByteArrayInputStream(sealed.toByteArray()), key.getDecryptCipher())) {
            // The buffer is larger than the whole ciphertext, so a single read can take everything
            // the stream has.
            byte[] buffer = new byte[2048];
            for (int n; (n = in.read(buffer)) > 0; ) {
                opened.write(buffer, 0, n);
            }
        }
        // All 1,010 bytes must come back, including the last block decrypted at the full-buffer
        // read.
        assertArrayEquals(plain, opened.toByteArray());
    }

    @Test
    public void aKeyTableLookupThatFailsIsNotTakenForAMissingIv() throws Exception {
        // A key table that has lost its key column's uniqueness, as a damaged database holds it.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Removing the primary key clause from the table's own create statement lets two rows
        // share one id.
        db.execSQL(UserKeyTable.getInstance().createTableSql(true).replace("PRIMARY KEY", ""));
        StoredCryptoKey keys = new StoredCryptoKey(db);
        // On an empty table the lookup answers false rather than throwing.
        assertFalse(keys.hasIvParameter());

        // Two rows under the IV's id: the table can't be read as one entry, and the lookup fails.
        ContentValues row = new ContentValues();
        row.put("id", "[IvParameterSpec]");
        // The value is 16 bytes, the AES block length an IV needs.
        row.put("value", new byte[16]);
        db.insert("user_keys", null, row);
        db.insert("user_keys", null, row);
        // The duplicate id must surface as a CryptoException, not as the false an absent IV gives.
        assertThrows(CryptoException.class, keys::hasIvParameter);
    }
}
