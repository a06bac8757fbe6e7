package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * The 512-byte compound-file header: signature, class id, versions, sector sizes as powers of
 * two, sector counts and chain starts, and the first 109 DIFAT entries.
 */
public class ImageSurface extends BaseValue
{
    public byte[] signature = new byte[8];
    public Guid classId = new Guid();
    public char minorVersion;
    public char majorVersion;
    public char byteOrder;
    public char sectorShift;
    public char miniSectorShift;
    public char reserved1;
    public int reserved2;
    public int directorySectorCount;
    public int fatSectorCount;
    public int firstDirectorySector;
    public int transactionSignature;
    public int miniStreamCutoff;
    public int firstMiniFatSector;
    public int miniFatSectorCount;
    public int firstDifatSector;
    public int difatSectorCount;
    public int[] difat = new int[109];
}
