package com.ralletec.model;

import java.io.Serializable;

/**
 * One invited friend, or one day's group of them in MyInviteDateActivity. Passed as the
 * Serializable extra "listobj".
 */
public class InviteRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nickname;
	// "1" = male
	public String gender;
	public long createTime;
	// invites on the same day, counted by MyInviteDateActivity
	public int count = 0;
}
