package com.ralletec.utils;

/**
 * The invite link is INVITE_PRE followed by the invite code (the code is the promote id).
 */
public class GlobalConfig {
	public static String INVITE_PRE = ServerUrls.promoteDownloadPrefixUrl;
}
