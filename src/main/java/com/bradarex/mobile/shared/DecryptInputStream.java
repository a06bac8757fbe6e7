package com.bradarex.mobile.shared;

import com.bradarex.core.log.Log2;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Wrapper class for using Cipher with an InputStream
 *
 */
public class DecryptInputStream extends InputStream {

    private final InputStream source;
    private final Cipher cipher;
    private byte buffer[] = new byte[1024];
    private boolean pending;

    public DecryptInputStream(InputStream input, Cipher cipher) throws Exception {
        source = input;
        this.cipher = cipher;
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
        if (c > 0 || (c < 0 && pending)) {
            try {
                byte[] dec;
                if(c == this.buffer.length){
                	//A full buffer may be followed by more data, so the cipher is not finalized yet.
                	dec = cipher.update(this.buffer);
                	pending = true;
                }
                else
                {
                	//The source has ended, so the cipher is finalized, with what a full buffer left.
                	pending = false;
                	dec = (c > 0) ? cipher.doFinal(this.buffer, 0, c) : cipher.doFinal();
                }               
                if (dec.length > buffer.length) throw new IOException("insufficient destination");
                System.arraycopy(dec, 0, buffer, 0, dec.length);
                count = (c < 0 && dec.length == 0) ? -1 : dec.length;
            }catch(Exception e){
                Log2.error("DecryptInputStream", "Cipher Block Size: " + cipher.getBlockSize() + ", count=" + c, e);
                throw new IOException("decryption failed", e);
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

    @Override
    public void close() throws IOException {
        source.close();
    }
}
