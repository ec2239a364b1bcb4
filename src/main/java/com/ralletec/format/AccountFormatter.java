package com.ralletec.format;

/**
 * Masks a bank account number for display.
 */
public class AccountFormatter {

	/**
	 * Keeps the last four characters and replaces the others with '*'. Null gives null, and a
	 * number of four characters or fewer is returned as it is.
	 */
	public static String mask(String accountNumber) {
		if (accountNumber == null || accountNumber.length() <= 4) {
			return accountNumber;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < accountNumber.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(accountNumber.substring(accountNumber.length() - 4)).toString();
	}
}
