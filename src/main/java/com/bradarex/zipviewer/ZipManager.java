/*
 * Holds one lazily created shared instance that forwards every call to a ZipReader supplied
 * through setReader, so until setReader runs each forwarding method throws NullPointerException.
 * The explorer uses it for row icons, extracted file names and opening non-archive entries.
 */
package com.bradarex.zipviewer;

public class ZipManager {

    private static ZipManager instance;
    private ZipReader reader;

    public static ZipManager getInstance() {
        if (instance == null) {
            instance = new ZipManager();
        }
        return instance;
    }

    public void setReader(ZipReader reader) {
        this.reader = reader;
    }

    public byte[] getKey() {
        return reader.getKey();
    }

    public int indexOf(String s) {
        return reader.indexOf(s);
    }

    public int getEntryCount() {
        return reader.getEntryCount();
    }

    public void extract(String filePath, String fileName) {
        reader.extract(filePath, fileName);
    }

    public interface ZipReader {
        public byte[] getKey();

        public void extract(String filePath, String fileName);

        public int indexOf(String s);

        public int getEntryCount();
    }
}
