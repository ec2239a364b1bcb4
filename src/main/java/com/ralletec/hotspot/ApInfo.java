package com.ralletec.hotspot;

/**
 * Snapshot taken when a hotspot session starts: the mobile RX byte count at that time.
 */
public class ApInfo {

	public Long rxBytes = Long.valueOf(0);
}
