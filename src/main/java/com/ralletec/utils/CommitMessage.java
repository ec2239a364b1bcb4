package com.ralletec.utils;

/**
 * Names shared with the backend: reply keys, result codes, login types and the preference keys
 * the app stores replies under. Every reply is one JSON object
 * {M_SUCCESS: code, M_MESSAGE: text or session id, M_RETOBJ: payload}.
 */
public class CommitMessage
{
	// login types handed to UserSession.saveLoginResponse
	public static final int QUICKLOGIN = 1;
	public static final int FACEBOOKLOGIN = 2;

	// reply envelope and result codes
	public static final String M_SUCCESS = "code";
	public static final String M_MESSAGE = "message";
	public static final String M_RETOBJ = "retObj";
	public static final String M_SUCCESSCODE = "0";
	public static final String M_SUCCESSCODE_ERROR2 = "2";
	public static final String M_SUCCESSCODE_2009 = "2009";
	public static final String M_SUCCESSCODE_ERROR_1009 = "1009";
	public static final String M_SUCCESSCODE_ERROR_1013 = "1013";
	public static final String M_SUCCESSCODE_ERROR_1018 = "1018";
	public static final String M_SUCCESSCODE_ERROR_1020 = "1020";
	public static final String M_SUCCESSCODE_ERROR_1021 = "1021";
	public static final String M_SUCCESSCODE_ERROR_1026 = "1026";
	public static final String M_SUCCESSCODE_ERROR_1028 = "1028";
	public static final String M_SUCCESSCODE_ERROR_4002 = "4002";
	public static final String M_SUCCESSCODE_ERROR_7005 = "7005";
	public static final String M_SUCCESSCODE_ERROR_7009 = "7009";
	public static final String M_SUCCESSCODE_ERROR_7010 = "7010";
	public static final String M_SUCCESSCODE_ERROR_7011 = "7011";

	// user object (also preference keys)
	public static final String M_MID = "mid";
	public static final String M_SESSIONID = "sessionId";
	public static final String M_SECPASSWORD = "secPassword";
	public static final String M_BIRTHDAY = "birthday";
	public static final String M_NICKNAME = "nickname";
	public static final String M_GENDER = "gender";
	public static final String M_EMAIL = "email";
	public static final String M_MOBILE = "mobile";
	public static final String M_LEVEL = "level";
	public static final String M_SHORTURL = "shortUrl";
	public static final String M_TIMEBALANCE = "timeBalance";
	public static final String M_VOLUMEBALANCE = "volumeBalance";
	public static final String M_PUBLIC_WIFI_CHANNEL = "publicWifiChannel";
	public static final String M_GOLDS = "golds";
	public static final String M_ADDRESS = "address";
	public static final String M_REALNAME = "realName";
	public static final String M_CITY = "city";
	public static final String M_IDCARDPATH = "idCardPath";
	public static final String M_CASHOUTSTATUS = "cashOutStatus";
	public static final String M_PROFILESTATUS = "profileStatus";
	public static final String M_PROMOTE_ID = "promoteId";
	public static final String M_PROMOTE_PARENT = "promoteParent";
	public static final String M_DEVICEID = "deviceId";
	public static final String M_PHONEMODEL = "phoneModel";
	public static final String M_FBUSERID = "fbUserId";

	// channel value that enables the pooled wifi.id accounts
	public static final String M_MD = "md";

	// history rows, rewards, payments
	public static final String M_ACTION = "action";
	public static final String M_REMARK = "remark";
	public static final String M_LOGTIME = "logTime";
	public static final String M_VOLUME = "volume";
	public static final String M_TIMES = "times";
	public static final String M_CREATE_TIME = "createTime";
	public static final String M_CHARGE_URL = "chargeUrl";
	public static final String M_TYPE = "type";
	public static final String M_VALUE = "value";
	public static final String M_BONUS = "bonus";
	public static final String M_BONUSTYPE = "bonusType";
	public static final String M_CAN_BE_MONEY = "canBeMoney";
	public static final String M_HAVE_BANK_MSG = "haveBankMsg";

	// shared Wi-Fi
	public static final String M_SSID = "ssid";
	public static final String m_ssid = "ssid";
	public static final String M_PASSWORD = "password";
	public static final String M_MACADDRESS = "macAddress";
	public static final String M_LATITUDE = "latitude";
	public static final String M_LONGITUDE = "longitude";

	// start-up ads
	public static final String M_AD = "adList";
	public static final String M_AD_ID = "adId";
	public static final String M_AD_FILE_URI = "adFileUri";
	public static final String M_AD_ACTION_TYPE = "adActionType";
	public static final String M_AD_URL = "adUrl";
	public static final String M_AD_EXPIRE_TIME = "adExpireTime";

	// hotspot shop ads
	public static final String M_USED_WIFI_IS_DEFAULT = "isDefault";
	public static final String M_USED_WIFI_TITLE = "title";
	public static final String M_USED_WIFI_MAD_ID = "madId";
	public static final String M_USED_WIFI_AD_URL = "url";
	public static final String M_USED_WIFI_AD_IMAGE_URL = "adImage";
	public static final String M_USED_WIFI_MERCHANT_LOGO = "merchantLogo";

	// pooled wifi.id accounts and cards
	public static final String M_USERNAME = "userName";
	public static final String M_USERPASSWORD = "userPassword";
	public static final String M_USERSPNAME = "userSpName";
	public static final String M_SEND_TIME = "sendTime";
	public static final String M_CARDPWD = "cardPwd";
	public static final String M_CARD_SN = "cardSn";
	public static final String M_SENTTIME = "sentTime";
	public static final String M_WIFI_ID = "@wifi.id";
	public static final String M_WIFI_ID_ALL_MESSAGE = "wifiIdAllMessage";
	public static final String M_DELETE_WIFIID = "deleteWifiId";
	public static final String M_CARDID = "cardId";
	public static final String M_SAVE_CARDID = "saveCardId";
	public static final String M_CARDTIME = "cardTime";
	public static final String M_CARD_ISUSED = "cardIsUsed";
	public static final String M_CARD_USEDRET = "cardUsedRet";

	// events and notices
	public static final String M_FRISTSHOWDIALOG = "firstShowDialog";
	public static final String M_EVENT_CONTEXT = "eventContext";
	public static final String M_EVENT_CONTEXT_NOTIONCAT = "eventNoticeShown";
	public static final String M_NOTICEID = "noticeId";
	public static final String M_EVENTNAME = "eventName";
	public static final String M_OUTLINE = "outline";
}
