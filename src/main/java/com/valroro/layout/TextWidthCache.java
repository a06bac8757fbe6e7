/*
 * Caches text widths keyed by a substring's characters plus a flags value, in 2048 chained
 * buckets. measure hashes the substring and scans its bucket for an entry with the same hash,
 * flags and characters. On a miss it measures through the renderer and stores the result. Once
 * 2048 entries exist, each new entry reuses one taken from the head of the first non-empty bucket
 * at or after evictCursor.
 */
package com.valroro.layout;

public class TextWidthCache
{
    private static class CacheEntry
	{
		public CacheEntry	next;
		public int			start;
		public int			hash;
		public int			flags;
		public float		width;
		public String		text;
	}

	private static final int	BUCKET_COUNT = 2048;
	private static final int	BUCKET_MASK = BUCKET_COUNT - 1;

	private CacheEntry[]	buckets = new CacheEntry[BUCKET_COUNT];
	private int				size;
	private int				evictCursor;

	private static int hash(String text, int start, int finish, int flags)
	{
		for (int i = start; i < finish; i++)
			flags = flags * 31 + text.charAt(i);
		flags ^= flags >> 16;
		// The substring length sits above bit 16, so equal hashes mean equal lengths and
		// regionMatches compares like with like. Bucket selection uses only the low 11 bits.
		return (finish - start) << 16 | (flags ^ (flags >> 8)) & 0x0000ffff;
	}

	private CacheEntry obtainEntry(String text, int start, int hash, int style_flags)
	{
		CacheEntry entry;
		if (size >= BUCKET_COUNT)
		{
			for (;;)
			{
				entry = buckets[evictCursor & BUCKET_MASK];
				if (entry != null)
					break;
				evictCursor++;
			}

			buckets[evictCursor & BUCKET_MASK] = entry.next;
			entry.next = null;
		}
		else
		{
			size++;
			entry = new CacheEntry();
		}

		entry.text = text;
		entry.start = start;
		entry.hash = hash;
		entry.flags = style_flags;
		return entry;
	}

	public float measure(String text, int start, int finish, int flags, TextRenderer renderer)
	{
		int i = hash(text, start, finish, flags);
		int j = i & BUCKET_MASK;

		CacheEntry	entry;

		for (entry = buckets[j]; entry != null; entry = entry.next)
		{
			if (entry.hash == i && entry.flags == flags)
			{
				if (text.regionMatches(start, entry.text, entry.start, finish-start))
					break;
			}
		}

		if (entry == null)
		{
			entry = obtainEntry(text, start, i, flags);
			entry.next = buckets[j];
			buckets[j] = entry;

			// measured at a scale of 14400 and scaled back down
			float totalWidth = renderer.measureWithSize(text, start, finish, 14400.0f);
			// 6.9444446e-05 is 1/14400, so the stored width is the measurement divided by 14400.
			entry.width = totalWidth * 6.9444446e-05f;
		}

		return entry.width;
	}
}
