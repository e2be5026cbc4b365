// Stands in for the native download engine com.fenribex.jni, which can't be had: the arrays the
// engine fills with torrent readouts. Each thread gets its own arrays, so the download slot threads
// never overwrite each other's readouts.
package com.fenribex.jni;

public class Buffers {
	/** Room for one torrent file name record, in bytes. */
	private static final int NAME_BYTES = 256;

	private static final Buffers INSTANCE = new Buffers();

	private final ThreadLocal<byte[]> bytes = new ThreadLocal<byte[]>();
	private final ThreadLocal<long[]> longs = new ThreadLocal<long[]>();

	public static Buffers getInstance() {
		return INSTANCE;
	}

	public byte[] getByteArrayBuffer() {
		fit(0);
		return bytes.get();
	}

	public long[] getLongArrayBuffer() {
		fit(0);
		return longs.get();
	}

	/** Grows this thread's arrays so that one entry and one name record per item fit. */
	void fit(int items) {
		int count = Math.max(items, 1024);
		if (longs.get() == null || longs.get().length < count) {
			longs.set(new long[count]);
		}
		if (bytes.get() == null || bytes.get().length < count * NAME_BYTES) {
			bytes.set(new byte[count * NAME_BYTES]);
		}
	}
}
