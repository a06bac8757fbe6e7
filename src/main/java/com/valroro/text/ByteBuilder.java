package com.valroro.text;

// Growable byte buffer that tracks its used length separately from its capacity
public class ByteBuilder extends BytesValue {

    /**
     * Number of bytes in use. data.length is the capacity, and bytes past length are leftovers.
     */
    private int length = 0;

    public ByteBuilder()
    {
        super();
        this.length = 0;
    }

    public static ByteBuilder create2()
    {
        return new ByteBuilder();
    }

    @Override
    public BytesValue setDataCopy(byte[] data, int len)
    {
        return this.setContent(data, len);
    }

    public ByteBuilder resetToZeros(int capacity)
    {
        // Discards the content and counts every new zero byte, so length equals capacity.
        super.reset();
        this.data = new byte[capacity];
        this.length = capacity;
        return this;
    }

    public ByteBuilder allocate(int length)
    {
        super.reset();
        this.data = new byte[length];
        this.length = 0;
        return this;
    }

    public void append(byte element)
    {
        int len = this.size();
        int n = len + 1;
        int size = this.capacity();
        if (n > size)
        {
            // Grows to at least double; for example, a full capacity 8 becomes 16, and capacity 0
            // becomes 1.
            size = MathUtil.max(n, size * 2);
            byte[] array = new byte[size];
            if (len > 0)
                System.arraycopy(this.data, 0, array, 0, len);
            this.data = array;
        }
        this.data[len] = element;
        this.length = n;
    }

    public void setByte(int i, byte b)
    {
        this.data[i] = b;
    }

    public void appendData(BytesValue other)
    {
        byte[] data = other.getData();
        int length = other.size();
        this.appendAll(data, length);
    }

    public void replace(Range range, byte[] data, int mid, int n)
    {
        int len = this.size();

        int from = range.start;
        int diff1 = range.length;
        int to = diff1 + from;

        int diff2 = len - to;
        // New length after swapping range.length bytes for n. Length 10, range (2, 3) and n 5 give
        // 12, with the 5-byte tail moved from offset 5 to 7.
        int n2 = len - diff1 + n;

        int size = this.capacity();
        if (n2 > size)
        {
            size = MathUtil.max(n2, size * 2);

            byte[] array = new byte[size];
            if (from > 0)
            {
                System.arraycopy(this.data, 0, array, 0, from);
            }
            if (diff2 > 0)
            {
                System.arraycopy(this.data, to, array, from + n, diff2);
            }
            this.data = array;
        }
        else if (n2 != len && diff2 > 0)
        {
            // arraycopy handles the overlap when source and target share one buffer.
            System.arraycopy(this.data, to, this.data, from + n, diff2);
        }

        if (n > 0)
        {
            // Written after the tail has moved, so the tail isn't overwritten.
            System.arraycopy(data, mid, this.data, from, n);
        }

        this.length = n2;
    }

    public void append(byte[] data, int mid, int len)
    {
        int from = this.size();

        int to = from + len;

        int capacity = this.capacity();
        if (to > capacity)
        {
            capacity = MathUtil.max(to, capacity * 2);
            byte[] array = new byte[capacity];
            if (from > 0)
            {
                System.arraycopy(this.data, 0, array, 0, from);
            }

            this.data = array;
        }

        System.arraycopy(data, mid, this.data, from, len);
        this.length = to;
    }

    @Override
    public BytesValue reset()
    {
        return this.resetInPlace();
    }

    public ByteBuilder setContent(byte[] data, int n)
    {
        super.setDataCopy(data, n);
        this.length = n;
        return this;
    }

    public void appendAll(byte[] data, int length)
    {
        this.append(data, 0, length);
    }

    @Override
    public BaseValue clear()
    {
        return this.resetInPlace();
    }

    public void setLength(int newLength)
    {
        int n = this.length;
        if (newLength < n)
        {
            // Shrinking only moves length, and bytes past it stay in the buffer. Growing appends
            // zeros.
            this.length = newLength;
        }
        else
        {
            if (newLength > n)
            {
                n = newLength - n;
                byte[] array = new byte[n];
                this.append(array, 0, n);
            }
        }
    }

    @Override
    public int size()
    {
        return this.length;
    }

    public int capacity()
    {
        return super.size();
    }

    public byte[] getData2()
    {
        return this.data;
    }

    public ByteBuilder resetInPlace()
    {
        // super.reset() is BytesValue.reset, so this doesn't recurse into the override.
        super.reset();
        return this;
    }

}
