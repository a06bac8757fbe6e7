/*
 * Decrypts a ciphertext stream with an AES key from CryptoUtil.getDeviceKey and, as each chunk is
 * read, re-encrypts the plaintext with a caller-supplied cipher into a target stream. Only
 * read(byte[]) works: it pulls up to 1 MiB, keeps the decrypt cipher open while chunks come back
 * full, and finalizes it on the first short chunk or at end of input. The caller must read until
 * -1 and then close, which finalizes the encrypt cipher, flushes, and closes both streams.
 */
package com.bradarex.mobile.shared;

import android.content.Context;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.crypto.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper class for using Cipher with an InputStream
 *
 */
public class ReEncryptInputStream extends InputStream {

    private InputStream source=null;
    private OutputStream target = null;
    private Cipher decryptCipher = null;
    private Cipher encryptCipher = null;
    private Context context = null;
        
    /**
     * Ciphertext chunk of 1 MiB; the caller's array must hold each decrypted chunk, or read
     * throws.
     */
    private byte buffer[] = new byte[1024*1024];
    private boolean decryptPending = false;

    public ReEncryptInputStream(InputStream input, Context context, OutputStream dest, Cipher encCipher) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        source = input;
        // The context must be stored before initDecryptCipher, which reads it to fetch the key.
        this.context = context;
        initDecryptCipher();
        target = dest;
        encryptCipher = encCipher;
    }
    
    private void initDecryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
    {
        SecretKeySpec skeySpec = new SecretKeySpec(CryptoUtil.getDeviceKey(this.context), "AES");
        decryptCipher = Cipher.getInstance("AES");
        decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec);
    } 
    
    @Override
    public int read(byte[] buffer) throws IOException {
        int count = -1;
        int c = source.read(this.buffer);
        //A short read before the end is topped up, so only the last chunk is short.
        int more;
        while (c > 0 && c < this.buffer.length
                && (more = source.read(this.buffer, c, this.buffer.length - c)) > 0) {
            c += more;
        }
        // For example, with 2.5 MiB of input, two full reads go through update and set pending,
        // the 0.5 MiB remainder goes through doFinal, and the next read returns -1. With exactly 1
        // MiB, the second read sees end of input with pending set and calls doFinal with no input.
        if (c > 0 || (c < 0 && decryptPending)) {
            try {
                byte[] dec;
                if(c == this.buffer.length){
                    //A full buffer may be followed by more data, so the cipher is not finalized yet.
                    dec = decryptCipher.update(this.buffer);
                    decryptPending = true;
                }
                else
                {
                    //The source has ended, so the cipher is finalized, with what a full buffer left.
                    decryptPending = false;
                    dec = (c > 0) ? decryptCipher.doFinal(this.buffer, 0, c) : decryptCipher.doFinal();
                }
                if (dec.length > buffer.length) throw new IOException("insufficient destination");
                System.arraycopy(dec, 0, buffer, 0, dec.length);
                count = dec.length;
                // A finalization that yields no plaintext still reports end of stream.
                if (c < 0 && count == 0) count = -1;
                
                //Re-encrypt the decrypted data into the target
                if (dec.length > 0) {
                    byte[] enc = encryptCipher.update(dec);
                    // update may return null while it buffers input, so nothing is written in that
                    // case.
                    if (enc != null) target.write(enc);
                }
                
               
            }catch(IllegalBlockSizeException bsE){
                Log2.errorWithThrowable("ReEncryptInputStream", bsE);
                throw new IOException(bsE.getMessage());
            } 
            catch (BadPaddingException pE) {
                Log2.errorWithThrowable("ReEncryptInputStream", pE);
                throw new IOException(pE.getMessage());
            }
                
        }
        return count;
    }

    @Override
    public int read() throws IOException {
        throw new IOException("unsupported");
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        throw new IOException("unsupported");
    }

    public void finishEncryption() throws IOException 
    {
        try {
            // Writes the encrypt cipher's last block, which the reads never produce because they
            // call only update.
            byte[] enc = encryptCipher.doFinal();
            target.write(enc);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        target.flush();
    }
    
    @Override
    public void close() throws IOException {
        //This will encrypt what is in the cipher buffer and close the target.
        //This also flushes.
        try {
            finishEncryption();
        } finally {
            // Nested finally blocks close both streams even when finishing or closing the source
            // fails.
            try {
                source.close();
            } finally {
                target.close();
            }
        }
    }
}
