/*
 * Plain holder of public, mutable byte and item counters with fixed index constants and no
 * behaviour.
 */
package com.ralletec.counter;

public class ByteCounter {
	public long bytesPerSecond = 0;
	public long bytesRead = 0;
	public long totalBytes = 1024;
	public int pendingCount = 0;
	public int errorCount = 0;
	public final int invalidIndex = -1;
	public final int firstIndex = 1;
	public final int emptyIndex = 0;

}
