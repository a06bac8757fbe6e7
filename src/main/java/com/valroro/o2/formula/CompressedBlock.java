package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteTransformer;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * A {@link ByteTransformer} that transforms blocks through {@link XlsFormat}
 * and derives block keys from a password.
 *
 * <p>{@link #transferBytes} delegates to {@link XlsFormat#transformBytes}, and
 * {@link #readBytes} derives the key through {@link OfficeCrypt} when
 * {@link #compressed} is true, otherwise through {@link ArchiveCodec}.
 *
 * @see XlsFormat
 * @see ArchiveCodec
 */
class CompressedBlock extends ByteTransformer {


    /** Key source data. */
    public byte[] data = null;

    /** Length passed along with {@link #data}. */
    public int length = 0;

    /** Selects {@link OfficeCrypt} over {@link ArchiveCodec} for key derivation. */
    public boolean compressed = false;

    /** Initial value of the size holder handed to {@link OfficeCrypt}. */
    public int uncompressedSize = 0;

    /**
     * Creates a block transformer.
     *
     * @param data key source data
     * @param length key data length
     * @param compressed whether to derive keys through {@link OfficeCrypt}
     * @param size initial size value for {@link OfficeCrypt}
     */
    public CompressedBlock(
        byte[] data,
        int length,
        boolean compressed,
        int size
    ) {
        // The key data array is stored as given, not copied, so later changes by the caller are
        // seen here.
        this.data = data;
        this.length = length;
        this.compressed = compressed;
        this.uncompressedSize = size;
    }

    @Override
    public void transferBytes(
        byte[] source,
        int sourceOffset,
        int count,
        byte[] buffer,
        int bufferOffset,
        byte[] data,
        int dataOffset,
        int length
    ) {
        // The final length argument is not forwarded.
        XlsFormat.transformBytes(
            source,
            sourceOffset,
            count,
            buffer,
            bufferOffset,
            data,
            dataOffset
        );
    }

    @Override
    public byte[] readBytes(MutableString password, int offset, ByteBuf size){
        byte[] out;
        if (this.compressed) {
            // The holder starts at uncompressedSize. OfficeCrypt may change it, and its final
            // value is what the caller receives.
            ByteBuf inner = new ByteBuf(this.uncompressedSize);
            out = OfficeCrypt.deriveBlockKey(
                password,
                this.data,
                this.length,
                offset,
                inner);
            if (size != null) {
                size.setValue(inner.getValue());
            }
        } else {
            // This path always reports a fixed key size of 16 bytes. The size holder may be null
            // when the caller does not need it.
            out = ArchiveCodec.deriveKey(password, data, offset);
            if (size != null) {
                size.setValue(16);
            }
        }
        return out;
    }
}
