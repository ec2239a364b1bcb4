package com.ralletec.event;

/**
 * One feedback question (thread) of the user.
 */
public class ShareItem {

	private String contactInfo;
	private String suggestion;
	private String logId;

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}
}
