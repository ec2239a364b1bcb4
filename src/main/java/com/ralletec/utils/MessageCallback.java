package com.ralletec.utils;

/**
 * Receives a text to show, such as the points result of a check-in reward.
 */
public interface MessageCallback {
	void onMessage(String text);
}
