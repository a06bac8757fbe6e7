package com.valroro.text;

// A byte array wrapped in a value object
public class BytesValue extends BaseValue
{
    protected byte[] data = null;

    public BytesValue()
    {
        super();
        this.data = null;
    }

    public static BytesValue create() {
        return new BytesValue();
    }

    /**
     * Keeps the caller's array itself, so later writes to it show through. setDataCopy makes its
     * own copy.
     */
    public BytesValue setData(byte[] data)
    {
        super.clear();
        this.data = data;
        return this;
    }

    public BytesValue setDataCopy(byte[] data, int len)
    {
        super.clear();

        // len 0 gives an empty array rather than null.
        this.data = new byte[len];
        if (len > 0) {
            System.arraycopy(data, 0, this.data, 0, len);
        }

        return this;
    }

    // len and flip are not used
    public BytesValue setDataWithFlag(byte[] data, int len, boolean flip)
    {
        super.clear();

        this.data = data;
        return this;
    }

    public BytesValue reset()
    {
        super.clear();
        return this;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public int size()
    {
        return this.data != null ? this.data.length : 0;
    }

    public void copyTo(byte[] data, int len)
    {
        // Copies min(size, len) bytes; for example, 10 bytes held and len 4 copies 4.
        int size = this.size();
        if (size > len) {
            size = len;
        }
        if (size > 0) {
            System.arraycopy(this.data, 0, data, 0, size);
        }
    }

    @Override
    public BaseValue clear()
    {
        return this.reset();
    }
}
