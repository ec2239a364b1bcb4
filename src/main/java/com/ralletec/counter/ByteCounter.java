package com.ralletec.counter;

public class ByteCounter {
	public long position = 0;
	public long offset = 0;
	public long capacity = 1024;
	public int pendingCount = 0;
	public int errorCount = 0;
	/**
	 * Sentinel index values; final, unlike the mutable counters above.
	 */
	public final int invalidIndex = -1;
	public final int firstIndex = 1;
	public final int emptyIndex = 0;

}
