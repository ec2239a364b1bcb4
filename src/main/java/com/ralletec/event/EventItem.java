package com.ralletec.event;

/**
 * One message in a feedback thread.
 */
public class EventItem {

	private String content;
	private long time;
	// "2" = the user's own message, anything else a reply of the service
	private String type;
	private String logId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}
}
