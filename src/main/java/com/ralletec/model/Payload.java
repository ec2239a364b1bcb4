package com.ralletec.model;

/**
 * One line of the winners ticker in the Wi-Fi tab header.
 */
public class Payload {

	public String text;
}
