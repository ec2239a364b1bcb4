/*
 * Shows and edits the signed-in user's profile: avatar, ID, nickname, phone, gender, birthday,
 * identity-check status and a cash-out entry. Displayed values come from the preference cache and
 * the user manager, while edits go out through the request manager, whose replies come back as
 * Message objects on mainHandler or profileHandler, keyed by msg.what. Avatar changes run from a
 * gallery pick through a square crop to a saved icon file. An SMS content observer lives from
 * onCreate to onDestroy, and two broadcast receivers live from onResume to onPause; both receivers
 * reload the whole profile when a nickname or gender change is broadcast.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.PayPasswordDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.BindDialog;
import com.ralletec.utils.BindingOptionsDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.GenderDialog;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.NicknameDialog;
import com.ralletec.utils.PhoneBindDialog;
import com.ralletec.view.ActionSheet;
import com.ralletec.view.AlertDialog2;
import com.ralletec.view.ScreenMetrics;
import com.ralletec.widget.BirthdayPicker;
import com.ralletec.widget.CircleImgHead;
import com.ralletec.widget.UserInfoItemView;
import com.ralletec.wifishareV2.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView settingsIcon;
	private TextView titleText;

	/**
	 * Timestamped target file in external storage, named once when the activity is constructed;
	 * request 380 in onActivityResult crops this file.
	 */
	File photoFile = new File(Environment.getExternalStorageDirectory(), this.buildPhotoFileName());
	/**
	 * Created only by the setpassword click; handlePasswordResult dismisses it on a success reply,
	 * so a code 25 reply assumes this field was set first.
	 */
	PayPasswordDialog passwordDialog;
	/**
	 * Set when the phone row is clicked; the SMS observer writes a found code into it only while
	 * it is non-null.
	 */
	PhoneBindDialog verifyCodeDialog;
	// / user ID
	private UserInfoItemView idItem;
	private View midLine;
	private View nicknameLine;
	private UserInfoItemView nicknameItem;
	private UserInfoItemView telItem;
	private UserInfoItemView sexItem;
	private UserInfoItemView birthdayItem;
	private LinearLayout identifyLayout;
	private LinearLayout pointExLayout;

	private BirthdayPicker birthdayPicker;
	SmsObserver smsObserver;
	private NicknameChangeReceiver nicknameReceiver;
	private GenderChangeReceiver genderReceiver;
	private CircleImgHead avatarImage;

	private Button logoutButton;

	/**
	 * Registered with AppManager in onCreate, so code outside this class can post to it; getGolds
	 * in onResume also replies here with code 23.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 23:
				// The status is cached in preferences first, and refreshProfileStatus then reads
				// that cache, so the order of these two calls matters.
				handleProfileStatusResponse(msg.obj);
				refreshProfileStatus();
				break;
			case 97:
				handleUserIconResult(msg.obj);
				break;
			case 98:
				// Uploads the icon file that ImageStorage writes under picDir, asking for the
				// reply under code 97.
				AppManager.getRequestManager().PostPersonImage(mainHandler, AppConstants.picDir + "/user_icon.jpg", "user_icon.jpg", 97);
				break;
			}
		}

	};

	/**
	 * Runs its onChange on mainHandler's thread, since that handler is passed to the super
	 * constructor.
	 */
	public class SmsObserver extends ContentObserver {
		private Context context;
		private Handler handler;
		/**
		 * Only inbox messages whose body contains this exact text are searched for a code; the
		 * match is case-sensitive.
		 */
		public String keyword = "Your WiFiShare Verification";

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			try {
				// Changes reported for the raw SMS table are skipped, so the inbox is read only
				// once the message has been stored there.
				if (!uri.toString().equals("content://sms/raw")) {

					Uri inboxUri = Uri.parse("content://sms/inbox");
					Cursor c = context.getContentResolver().query(inboxUri, null, null, null, "date desc");// 按照日期排序取数组,降序
					if (c != null) {// 按照日期排序，并按照降序排序，这样,最新一条短信就是数据库的第一条数据
						if (c.moveToFirst()) {
							String smsAddress = c.getString(c.getColumnIndex("address"));// 短信来源
							String smsBody = c.getString(c.getColumnIndex("body"));// 短信正文

							Logger.log("address = " + smsAddress);
							if (smsBody != null && smsBody.contains(keyword)) {
								// Takes the first run of six digits; a body holding 1234567 yields
								// 123456, and a body with only five digits in a row yields no
								// code.
								Pattern continuousNumberPattern = Pattern.compile("(\\d{6})");
								Matcher m = continuousNumberPattern.matcher(smsBody);
								if (m.find()) {
									String code = m.group(0);
									Logger.log(" code received");
									if (verifyCodeDialog != null) {
										verifyCodeDialog.setCode(code);
									}
								}
							}
						}
						c.close();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Passed to NicknameDialog so a saved nickname shows in its row right away, without waiting
	 * for a reload.
	 */
	NicknameDialog.NicknameListener nicknameCallback = new NicknameDialog.NicknameListener() {

		@Override
		public void onNicknameSaved(String nickname) {
			nicknameItem.setItemInfoDetails(nickname);

		}

	};

	/**
	 * Compared against the cached gender string in loadGender; these are public, non-final
	 * statics, so another class could change the mapping.
	 */
	public static String genderMaleCode = "1";
	public static String genderFemaleCode = "0";

	/**
	 * Handed to the password, nickname, gender, birthday and phone dialogs and to the birthday
	 * request; it turns their replies into toasts or cache updates.
	 */
	Handler profileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 25:
				handlePasswordResult(msg.obj);
				break;
			case 26:
				showResultToast(msg.obj, R.string.nickname_success, R.string.nickname_fail);
				break;
			case 27:
				showResultToast(msg.obj, R.string.birthday_success, R.string.birthday_fail);
				break;
			case 28:
				showResultToast(msg.obj, R.string.gender_success, R.string.gender_fail);
				break;
			case 213:
				// A 213 message carries no payload here; the phone row is simply re-read from
				// preferences.
				refreshPhone();
				break;
			case 211111:
				handleGoldsResponse(msg.obj);
				break;
			}
		}

	};

	/**
	 * Requests a square crop of size by size pixels; with 300 from onActivityResult, the result is
	 * a 300x300 bitmap.
	 */
	private void startCrop(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data set, the cropped bitmap comes back inside the result extras under
		// "data", which request 3 in onActivityResult reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	/**
	 * The reply must be a JSON string whose success field equals the success code; a missing
	 * field, bad JSON or a non-String object all fall into the catch and show the network toast.
	 */
	private void showResultToast(Object response, int successMessage, int failureMessage) {
		String responseData = (String) response;
		try {
			JSONObject jo = new JSONObject(responseData);
			String result = jo.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, failureMessage, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after setContentView, because every findViewById here depends on that layout; the
	 * receivers are only created here and are registered in onResume.
	 */
	private void initViews() {

		avatarImage = (CircleImgHead) findViewById(R.id.settings_imgUser);
		avatarImage.setIcon(R.drawable.selector_bg_uinfo_cinema);
		avatarImage.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);

		settingsIcon = (ImageView) findViewById(R.id.title_imgSetting);
		settingsIcon.setVisibility(View.GONE);

		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.userinfo_title);

		midLine = (View) findViewById(R.id.mid_line);
		idItem = (UserInfoItemView) findViewById(R.id.mid_linear);
		// The ID label is a literal, not a resource, so it is not localized.
		idItem.setItemInfo("ID");

		idItem.hideRightIcon();

		nicknameItem = (UserInfoItemView) findViewById(R.id.userInfo_linearNickname);
		nicknameLine = (View) findViewById(R.id.nickname_line);

		nicknameItem.hideRightIcon();

		birthdayItem = (UserInfoItemView) findViewById(R.id.userInfo_linearBirthday);
		sexItem = (UserInfoItemView) findViewById(R.id.userInfo_linearSex);

		nicknameItem.setItemInfo(R.string.userinfo_nickname);
		birthdayItem.setItemInfo(R.string.userinfo_birthday);
		sexItem.setItemInfo(R.string.userinfo_sex);

		telItem = (UserInfoItemView) findViewById(R.id.userInfo_linearTel);
		telItem.setItemInfo(R.string.email_telephone); 

		logoutButton = (Button) findViewById(R.id.userInfo_btnLogout);
		identifyLayout = (LinearLayout) findViewById(R.id.userInfo_linearIdentify);
		pointExLayout = (LinearLayout) findViewById(R.id.userInfo_linearPointEx);

		logoutButton.setOnClickListener(this);
		birthdayItem.setOnClickListener(this);
		sexItem.setOnClickListener(this);
		telItem.setOnClickListener(this);
		identifyLayout.setOnClickListener(this);
		pointExLayout.setOnClickListener(this);

		nicknameReceiver = new NicknameChangeReceiver();
		genderReceiver = new GenderChangeReceiver();
		// The logout button shows only when the user manager reports a session at the time the
		// views are built.
		if (AppManager.getUserManager().isLoggedIn()) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * On success it stores the success code under the secondary-password key as a flag, then
	 * closes the dialog; parse errors are silently ignored, and no toast is shown for them.
	 */
	private void handlePasswordResult(Object response) {
		String responseData = (String) response;
		try {
			JSONObject jo = new JSONObject(responseData);
			String result = jo.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				// The cached flag is the success code itself, not the password.
				AppManager.getPreferences().putString(CommitMessage.M_SECPASSWORD, CommitMessage.M_SUCCESSCODE);
				Toast.makeText(this, R.string.password_mod_success, Toast.LENGTH_SHORT).show();
				passwordDialog.dismiss();
			} else {
				Toast.makeText(this, R.string.password_mod_fail, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Reads only local state (preferences, user manager and the icon file) and makes no network
	 * call, so it can run on every resume and on every broadcast.
	 */
	private void loadAllProfile() {
		loadAvatar();
		loadGender();
		loadBirthday();
		loadNickname();
		loadReserved1();
		loadReserved2();
		refreshPhone();
		showUserId();
	}

	private void showUserId() {
		String userId = AppManager.getUserManager().getUserId();
		// The literal string "null" is treated like a missing ID, which covers a null that was
		// stored as text.
		if (userId == null || userId.equals("null")) {
			idItem.setVisibility(View.GONE);
		} else {
			idItem.setItemInfoDetails(userId);
		}

	}

	/**
	 * Only one sheet item exists: a gallery pick returning under request 381, which then leads to
	 * the crop.
	 */
	private void showPhotoPicker() {
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.build().setCancelable(true).setCanceledOnTouchOutside(true)
				.addItem(R.string.photo, ActionSheet.ActionSheetColor.Orange, new ActionSheet.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						Intent i = new Intent(Intent.ACTION_PICK, null);
						i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(i, 381);
					}
				}).show();
	}

	private void showBirthdayPicker() {
		View birthdayView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);

		ScreenMetrics screenMetrics = new ScreenMetrics(this);
		birthdayPicker = new BirthdayPicker(birthdayView);
		birthdayPicker.screenHeight = screenMetrics.getHeightPixels();
		String tempBirth = AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY);
		// A cached birthday is expected as year-month-day separated by hyphens; the text before
		// the first hyphen is the year, the text between the hyphens minus one is the month, and
		// the rest is the day. A month part of 5 becomes 4, which matches Calendar's zero-based
		// months that setDate receives in the fallback branch.
		int mYear = 0, mMonth = 0, mDay = 0;
		if (tempBirth != null)
		{
			mYear = Integer.valueOf(tempBirth.substring(0, tempBirth.indexOf("-")));
			mMonth = Integer.valueOf(tempBirth.substring(tempBirth.indexOf("-") + 1, tempBirth.lastIndexOf("-"))) - 1;
			mDay = Integer.valueOf(tempBirth.substring(tempBirth.lastIndexOf("-") + 1, tempBirth.length()));
		} else {
			// With no cached birthday, the picker opens on today's date.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		birthdayPicker.setDate(mYear, mMonth, mDay);

		new AlertDialog2(this).build().setContentView(birthdayView)
				.setPositiveButton(R.string.userinfo_save, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both the picked date and today's date are split the same way, so their
						// months are compared on the same zero-based scale.
						String newBirth = birthdayPicker.getDate();

						int newmYear = Integer.valueOf(newBirth.substring(0, newBirth.indexOf("-")));
						int newmMonth = Integer.valueOf(newBirth.substring(newBirth.indexOf("-") + 1, newBirth.lastIndexOf("-"))) - 1;
						int newmDay = Integer.valueOf(newBirth.substring(newBirth.lastIndexOf("-") + 1, newBirth.length()));

						String nowTime = AppManager.getCommonUtils().getToday();

						int nowYear = Integer.valueOf(nowTime.substring(0, nowTime.indexOf("-")));
						int nowMonth = Integer.valueOf(nowTime.substring(nowTime.indexOf("-") + 1, nowTime.lastIndexOf("-"))) - 1;
						int nowDay = Integer.valueOf(nowTime.substring(nowTime.lastIndexOf("-") + 1, nowTime.length()));

						// Accepts any date up to and including today, comparing year, then month,
						// then day; a later date only shows a toast and changes nothing. Accepting
						// it updates the row and the cache before the server reply arrives as code
						// 27.
						if (newmYear < nowYear) {

							birthdayItem.setItemInfoDetails(birthdayPicker.getDate());
							AppManager.getPreferences().putString(CommitMessage.M_BIRTHDAY, birthdayPicker.getDate());

							AppManager.getRequestManager().CommitPersonBirthdayMessage(profileHandler, birthdayPicker.getDate());
						} else if (newmYear == nowYear) {
							if (newmMonth < nowMonth) {
								birthdayItem.setItemInfoDetails(birthdayPicker.getDate());
								AppManager.getPreferences().putString(CommitMessage.M_BIRTHDAY, birthdayPicker.getDate());
								AppManager.getRequestManager().CommitPersonBirthdayMessage(profileHandler, birthdayPicker.getDate());
							} else if (newmMonth == nowMonth) {
								if (newmDay <= nowDay) {
									birthdayItem.setItemInfoDetails(birthdayPicker.getDate());
									AppManager.getPreferences().putString(CommitMessage.M_BIRTHDAY, birthdayPicker.getDate());
									AppManager.getRequestManager().CommitPersonBirthdayMessage(profileHandler, birthdayPicker.getDate());

								} else {
									Toast.makeText(UserInfoActivity.this, R.string.birthday_not_large_now, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(UserInfoActivity.this, R.string.birthday_not_large_now, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UserInfoActivity.this, R.string.birthday_not_large_now, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * Produces names of the form IMG_yyyyMMdd_HHmmss.jpg; it reads no instance fields, which is
	 * why it works inside a field initializer.
	 */
	private String buildPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The cached icon is decoded only if the pictures directory exists; both a failed decode and
	 * an exception fall back to the default avatar.
	 */
	private void loadAvatar() {
		boolean isExist_ = ImageStorage.fileExists(AppConstants.picDir);
		if (isExist_) {
			if (true) {
				try {
					Bitmap avatarImage_ = BitmapFactory.decodeFile(AppConstants.picDir + "/user_icon.jpg");
					if (avatarImage_ != null) {
						this.avatarImage.setImgHead(avatarImage_);
					} else {
						// A null decode with less than 200 KB of free storage also shows a
						// storage-full toast before the fallback.
						if (AppManager.getCommonUtils().getAvailableStorageKb() < 200L) {
							Toast.makeText(this, R.string.memory_is_full, Toast.LENGTH_SHORT).show();
						}

						this.avatarImage.setImgHead(R.drawable.default_avatar);
					}
				} catch (Exception e) {
					this.avatarImage.setImgHead(R.drawable.default_avatar);
					e.printStackTrace();
				}
			}
		} else {
			this.avatarImage.setImgHead(R.drawable.default_avatar);
		}
	}

	/**
	 * Any cached value other than genderMaleCode, including genderFemaleCode or unexpected text,
	 * is shown as woman; a null value leaves the row unchanged.
	 */
	private void loadGender() {
		String userSex = AppManager.getPreferences().getString(CommitMessage.M_GENDER);
		String userBirthday = AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY);
		if (userSex == null) {
			return;
		} else {
			if (userSex.equals(genderMaleCode)) {
				sexItem.setItemInfoDetails(R.string.userinfo_man);
			} else {
				sexItem.setItemInfoDetails(R.string.userinfo_woman);
			}
		}
	}

	private void loadNickname() {
		String nickname = AppManager.getUserManager().getNickname();
		// A missing or "null" nickname hides the row, and a present one shows the row's divider
		// line.
		if (nickname == null || nickname.equals("null")) {
			nicknameItem.setVisibility(View.GONE);
		} else {
			nicknameItem.setItemInfoDetails(nickname);
			this.nicknameLine.setVisibility(View.VISIBLE);
		}
	}

	private void loadBirthday() {
		String userBirthday = AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY);
		// A missing birthday clears the row text, so a stale value from an earlier load does not
		// linger.
		if (userBirthday == null) {
			birthdayItem.setItemInfoDetails("");
		} else {
			birthdayItem.setItemInfoDetails(userBirthday);
		}
	}

	private void loadReserved1() {

	}

	private void loadReserved2() {

	}

	/**
	 * notifyForDescendants is true, so changes under any sms sub-URI, such as the inbox or raw,
	 * reach onChange, which then filters them.
	 */
	public void registerSmsObserver() {
		smsObserver = new SmsObserver(this, mainHandler);
		Uri uri = Uri.parse("content://sms");
		this.getContentResolver().registerContentObserver(uri, true, smsObserver);
	}

	/**
	 * Parses the upload reply but takes no action on either outcome, and it ignores parse errors.
	 */
	public void handleUserIconResult(Object response) {
		String result = (String) response;
		Logger.log("userIcon--" + result);
		try {
			JSONObject jo = new JSONObject(result);
			String success = jo.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
			} else {

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Status codes map as 0 not finished, 1 pending in red, 2 passed in blue and 3 failed; any
	 * other value leaves the text empty in the default grey.
	 */
	public void refreshProfileStatus() {
		try {
			TextView personStatus = (TextView) this.findViewById(R.id.person_id_info);
			int cur_status = AppManager.getPreferences().getInt(CommitMessage.M_PROFILESTATUS, 0);
			String STR_infoText = "";
			String STR_infoColor = "#333333";
			LinearLayout pointEx = (LinearLayout) this.findViewById(R.id.userInfo_linearPointEx);
			if (cur_status == 0) {
				STR_infoText = this.getResources().getString(R.string.uid_not_finish);
			} else if (cur_status == 1) {
				STR_infoText = this.getResources().getString(R.string.uid_pending_approval);

				STR_infoColor = "#ff8383";
			} else if (cur_status == 2) {
				STR_infoText = this.getResources().getString(R.string.pass);

				STR_infoColor = "#288dff";
			} else if (cur_status == 3) {
				STR_infoText = this.getResources().getString(R.string.fail);
			}
			// Color.parseColor accepts these #RRGGBB strings; a failure anywhere in this method is
			// only logged.
			int color = Color.parseColor(STR_infoColor);

			personStatus.setText(STR_infoText);

			personStatus.setTextColor(color);

			// A cash-out flag of 0 hides the exchange row and 1 shows it; any other value keeps
			// its current visibility.
			int cashout_status = AppManager.getPreferences().getInt(CommitMessage.M_CASHOUTSTATUS, 0);
			if (cashout_status == 0) {
				pointEx.setVisibility(View.GONE);
			} else if (cashout_status == 1) {
				pointEx.setVisibility(View.VISIBLE);
			} else {

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only a success reply updates the cached status; a failure reply or bad JSON leaves the old
	 * value in place for refreshProfileStatus.
	 */
	public void handleProfileStatusResponse(Object response) {

		try {
			JSONObject jo = new JSONObject((String) response);
			JSONObject jRetObj;

			String result = jo.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				// The result object arrives as a JSON string nested inside the reply, so it is
				// parsed a second time.
				jRetObj = new JSONObject(jo.getString(CommitMessage.M_RETOBJ));
				int cur_status = jRetObj.getInt(CommitMessage.M_PROFILESTATUS);
				AppManager.getPreferences().putInt(CommitMessage.M_PROFILESTATUS, cur_status);
			} else {

			}
		} catch (Exception e) {

		}
	}

	/**
	 * A missing number clears the row text; 213 replies and loadAllProfile both land here.
	 */
	public void refreshPhone() {
		try {
			String phonenum = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			if (phonenum != null) {
				telItem.setItemInfoDetails(phonenum);
			} else {
				telItem.setItemInfoDetails("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On success the whole result-object field is cached as the golds value, as a string.
	 */
	public void handleGoldsResponse(Object response) {
		JSONObject jo;
		try {
			jo = new JSONObject((String) response);
			String result = jo.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				String golds = jo.getString(CommitMessage.M_RETOBJ);
				AppManager.getPreferences().putString(CommitMessage.M_GOLDS, golds);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK results are handled, and super is called only for them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 380:
				// This check repeats the outer RESULT_OK condition, so it always holds when
				// reached.
				if (resultCode != RESULT_CANCELED) {
					this.startCrop(Uri.fromFile(this.photoFile), 300);
				}
				break;
			case 381:
				if (data != null) {
					// The gallery result URI is passed straight to the crop, whose result returns
					// as request 3.
					this.startCrop(data.getData(), 300);
				}
				break;
			case 3:
				if (data != null) {
					// Reads the bitmap placed in the extras by the crop's return-data option; it
					// is shown even if saving it to storage throws.
					Bitmap avatarBitmap = (Bitmap) data.getExtras().getParcelable("data");
					try {
						ImageStorage.saveUserIcon(avatarBitmap);
					} catch (IOException e) {

						e.printStackTrace();
					}
					this.avatarImage.setImgHead(avatarBitmap);
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Dispatches by view ID; only the IDs given listeners in initViews can reach this method from
	 * this layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			this.finish();
			break;
		case R.id.setpassword:

			String email = AppManager.getPreferences().getString(CommitMessage.M_EMAIL);
			String tel = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			// With neither an email nor a phone cached, a binding prompt is shown in place of the
			// password dialog.
			if (email == null && tel == null) {
				BindDialog bindemailAlertDialog = new BindDialog(this, "12");
				bindemailAlertDialog.build().show();
			} else {
				passwordDialog = new PayPasswordDialog(this, R.style.ActionSheetDialogStyle,profileHandler);
				passwordDialog.show();
			}
			break;
		case R.id.userInfo_linearNickname:
			NicknameDialog nickDialog = new NicknameDialog(this, profileHandler);
			nickDialog.setTitle(R.string.userinfo_change_nickname);
			nickDialog.setListener(nicknameCallback);
			nickDialog.show();
			break;
		case R.id.userInfo_linearSex:
			GenderDialog gender = new GenderDialog(profileHandler, this);
			gender.build().show();
			break;
		case R.id.userInfo_linearBirthday:
			showBirthdayPicker();
			break;
		case R.id.userInfo_linearEmail:
			String cur_email = AppManager.getPreferences().getString(CommitMessage.M_EMAIL);
			// An empty string counts as no email, so the email entry screen opens rather than the
			// options dialog.
			if (cur_email == null || cur_email.length() == 0) {
				AppManager.getCommonUtils().openActivity(this, EmailActivity.class);
			} else {
				BindingOptionsDialog emailAlertDialog = new BindingOptionsDialog(this);
				emailAlertDialog.build().show();
			}
			break;
		case R.id.userInfo_linearTelephone:
			String cur_tel = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			if (cur_tel == null || cur_tel.length() == 0) {
				AppManager.getCommonUtils().openActivity(this, TelephoneActivity.class);
			} else {
				// A cached number of six or more characters counts as bound and shows the options
				// dialog; a shorter one reopens phone entry, as an empty or missing number does.
				if (cur_tel.length() > 5) {
					BindingOptionsDialog telephoneAlertDialog = new BindingOptionsDialog(this);
					telephoneAlertDialog.build().show();
				} else {
					AppManager.getCommonUtils().openActivity(this, TelephoneActivity.class);
				}
			}
			break;
		case R.id.userInfo_linearReset:
			AppManager.getCommonUtils().openActivity(this, ResetEmailAndPhoneActivity.class);
			break;
		case R.id.userInfo_btnLogout:
			// Logs out through the user manager and closes the screen without any confirmation.
			AppManager.getUserManager().logout();
			this.finish();
			break;
		case R.id.settings_imgUser:
			this.showPhotoPicker();
			break;
		case R.id.userInfo_linearTel:
			verifyCodeDialog = new PhoneBindDialog(this, profileHandler);
			verifyCodeDialog.show();
			break;
		case R.id.userInfo_linearIdentify:
			// Requires a user ID before identity checks; status 0 starts the flow at the address
			// step, and any other status opens the review screen.
			if (AppManager.getUserManager().getUserId() == null) {
				Toast.makeText(this,R.string.login_pre, Toast.LENGTH_LONG).show();
				return;
			} else {
				int cur_status = AppManager.getPreferences().getInt(CommitMessage.M_PROFILESTATUS, 0);
				if (cur_status == 0) {
					AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UidProgressFirstAddressActivity.class);
				} else {
					AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UidReviewPersonMessage.class);
				}
			}
			break;
		case R.id.userInfo_linearPointEx:
			AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointCashCenterActivity.class);
			break;
		}
	}

	/**
	 * Registers mainHandler and the SMS observer before building views; refreshProfileStatus here
	 * uses whatever status is cached, before onResume requests a fresh one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uer_info_change_new);
		AppManager.setUserInfoHandler(mainHandler);
		this.registerSmsObserver();
		this.initViews();
		this.refreshProfileStatus();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the observer stops reading the inbox once
		// the screen is gone.
		this.getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// These unregister calls match the registrations in onResume; each receiver is registered
		// exactly once per visible period.
		this.unregisterReceiver(nicknameReceiver);
		this.unregisterReceiver(genderReceiver);

	}

	@Override
	protected void onResume() {
		// Marks this activity as current before the resume work, which includes the network
		// request below.
		AppManager.getCommonUtils().setCurrentActivity(this);
		super.onResume();
		this.registerReceiver(nicknameReceiver, new IntentFilter(CommitMessage.M_NICKNAME));
		this.registerReceiver(genderReceiver, new IntentFilter(CommitMessage.M_GENDER));
		// The reply comes back on mainHandler under code 23, which updates the cached profile
		// status and refreshes the status row.
		AppManager.getRequestManager().getGolds(mainHandler,23);
		this.loadAllProfile();

		boolean exists = AppManager.getCommonUtils().isNetworkAvailable(this);
		if (!exists) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
		// Refreshes from the cache at once; the value fetched by the request above is applied
		// later, when code 23 arrives.
		this.refreshProfileStatus();
	}

	/**
	 * Listens for the nickname action registered in onResume and reloads every row, not only the
	 * nickname.
	 */
	class NicknameChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			// Reloads every item from the updated cache.
			if (data.getAction().equals(CommitMessage.M_NICKNAME)) {
				loadAllProfile();
			}
		}

	}

	/**
	 * Listens for the gender action registered in onResume; any matching broadcast reloads the
	 * whole profile.
	 */
	class GenderChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			if (data.getAction().equals(CommitMessage.M_GENDER)) {
				loadAllProfile();
			}
		}

	}

}
