package com.bradarex.mobile.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileKeyStoreTest {

    @Test
    public void savedKeyLoadsBackAndDecryptsWithTheSharedIv() throws Exception {
        FileKeyStore store = new FileKeyStore(RuntimeEnvironment.getApplication());
        assertFalse(store.hasKeyFile("user1"));
        AesKeyParams saved = new AesKeyParams(new RandomKeyGenerator().generateKey(), store.getIv(), "user1");
        store.saveKeyFile(saved);

        assertTrue(store.hasKeyFile("user1"));
        AesKeyParams loaded = store.loadKey("user1");
        assertEquals(saved, loaded);

        byte[] plain = "twenty bytes of text".getBytes("UTF-8");
        byte[] sealed = saved.getEncryptCipher().doFinal(plain);
        assertEquals(32, sealed.length);
        Cipher decrypt = loaded.getDecryptCipher();
        assertArrayEquals(plain, decrypt.doFinal(sealed));
    }
}
