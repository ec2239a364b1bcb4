package com.ralletec.model;

/**
 * One account bound to the same Facebook id, as listed by the server (CommitMessage.M_DEVICEID,
 * M_PHONEMODEL, M_GOLDS, M_MID, M_FBUSERID) and shown by DeviceChoiceDialog.
 */
public class DeviceAccount {

	public String deviceId;
	public String phoneModel;
	public String golds;
	public String mid;
	public String fbUserId;

	// the row picked in DeviceChoiceDialog
	public boolean checked = false;
}
