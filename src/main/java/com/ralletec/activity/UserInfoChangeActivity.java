/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, email, phone,
 * security password and logout. Field values are read from AppManager preferences by refreshAll.
 * onResume runs refreshAll each time the screen returns, and the two broadcast receivers rerun it
 * when a nickname or gender broadcast arrives. Edit dialogs are given messageHandler and post
 * server replies to it, where the message's what code picks the toast text. The avatar flow goes
 * from a gallery pick (request 381) to the system crop screen (request 3), whose bitmap is saved
 * through ImageStorage and shown. Receivers are registered in onResume and unregistered in
 * onPause, so those calls must stay paired.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.ralletec.utils.ImageCompressor;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.NicknameDialog;
import com.ralletec.view.ActionSheet;
import com.ralletec.widget.CircleImgHead;
import com.ralletec.wifishareV2.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UserInfoChangeActivity extends Activity implements View.OnClickListener {
	private ImageView backButton, sexImage, levelImage;
	private TextView hiddenTitleText, midTitleText, accountText,
			nicknameText, birthdayText, emailTitleText, emailText, idText,
			telephoneTitleText, telephoneNumberText, changePasswordText,memberLevelText;
	private CircleImgHead headImage;
	private Button headButton, logoutButton;
	private LinearLayout nicknameRow, birthdayRow, sexRow, emailRow, telephoneRow,resetRow,memberLevelRow,passwordRow;
	/**
	 * Gender codes as stored under CommitMessage.M_GENDER; loadGender compares against GENDER_MALE
	 * and treats any other non-null value as female.
	 */
	public static String GENDER_MALE = "1";
	public static String GENDER_FEMALE = "0";
	/**
	 * Both receivers are created in initViews and registered in onResume, so initViews must have
	 * run before the first onResume.
	 */
	private NicknameReceiver nicknameReceiver;
	private GenderReceiver genderReceiver;

	/**
	 * Binds views, points the click listeners at this activity and sets visibility from login
	 * state; it is called once from onCreate after setContentView, so every findViewById here
	 * needs the layout already inflated.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		hiddenTitleText = (TextView) findViewById(R.id.title_txtMidTitle);
		hiddenTitleText.setText(R.string.userinfo_title);
		hiddenTitleText.setVisibility(View.GONE);
		// Both title fields look up the same view id, so the GONE set above is overridden here and
		// the title ends up visible.
		midTitleText = (TextView) findViewById(R.id.title_txtMidTitle);
		midTitleText.setVisibility(View.VISIBLE);
		midTitleText.setText(R.string.userinfo_title);
		backButton.setOnClickListener(this);

		headImage = (CircleImgHead) findViewById(R.id.userInfo_imgHead);
		nicknameRow = (LinearLayout) findViewById(R.id.userInfo_linearNickname);
		birthdayRow = (LinearLayout) findViewById(R.id.userInfo_linearBirthday);
		sexRow = (LinearLayout) findViewById(R.id.userInfo_linearSex);
		headButton = (Button) findViewById(R.id.userInfo_btnHead);
		logoutButton = (Button) findViewById(R.id.userInfo_btnLogout);

		accountText = (TextView) findViewById(R.id.userInfo_txtAccount);
		nicknameText = (TextView) findViewById(R.id.userInfo_txtNickname);
		birthdayText = (TextView) findViewById(R.id.userInfo_txtBirthday);
		sexImage = (ImageView) findViewById(R.id.userInfo_txtSex);
		changePasswordText=(TextView)findViewById(R.id.userinfo_changepsd);
		passwordRow=(LinearLayout)findViewById(R.id.setpassword);
		passwordRow.setOnClickListener(this);

		emailRow = (LinearLayout) findViewById(R.id.userInfo_linearEmail);
		emailTitleText = (TextView) findViewById(R.id.userInfo_txtEmailTitle);
		emailText = (TextView) findViewById(R.id.userInfo_txtEmail);

		telephoneRow = (LinearLayout) findViewById(R.id.userInfo_linearTelephone);
		telephoneTitleText = (TextView) findViewById(R.id.userInfo_txtTelephone);
		telephoneNumberText = (TextView) findViewById(R.id.userInfo_txtTelephoneNumber);
		
        resetRow=(LinearLayout)findViewById(R.id.userInfo_linearReset);
        resetRow.setOnClickListener(this);
		
		memberLevelRow = (LinearLayout) findViewById(R.id.userInfo_linearMemberLevel);
		memberLevelText = (TextView) findViewById(R.id.userInfo_txtMemberLevel);
		// The member level title is read once at creation; refreshAll does not update it.
		memberLevelText.setText(AppManager.getUserManager().getCurrentLevelTitle());
		memberLevelRow.setOnClickListener(this);
	
		// The reset row is hidden only when neither phone nor email is stored as null; an empty
		// stored string still shows the row, unlike loadEmail and loadTelephone, which treat empty
		// as absent.
		if(AppManager.getPreferences().getString(CommitMessage.M_MOBILE)==null&&AppManager.getPreferences().getString(CommitMessage.M_EMAIL)==null){
			resetRow.setVisibility(View.GONE);
		}
		emailRow.setOnClickListener(this);
		telephoneRow.setOnClickListener(this);
		headButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		nicknameRow.setOnClickListener(this);
		birthdayRow.setOnClickListener(this);
		sexRow.setOnClickListener(this);
		

		nicknameReceiver = new NicknameReceiver();
		genderReceiver = new GenderReceiver();
		
		idText = (TextView) findViewById(R.id.userinfo_id);
		// The logout button and the ID line below both follow login state, checked only at
		// creation.
		if (AppManager.getUserManager().isLoggedIn()) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}

		// if user sign in , show their ID
		if (AppManager.getUserManager().isLoggedIn()) {
			idText.setVisibility(View.VISIBLE);
			idText.setText("ID:  " + AppManager.getUserManager().getUserId());
		} else {
			idText.setVisibility(View.GONE);
		}
		levelImage = (ImageView) findViewById(R.id.userInfo_imgLevel);
		levelImage.setImageResource(AppManager.getUserManager().getLevelIcon());	
		// The level icon is loaded but hidden at once.
		levelImage.setVisibility(View.GONE);
	}

	/**
	 * Sends the picked image to the system crop action with a 1:1 aspect and a square result of
	 * outputSize, e.g. 300 gives 300x300. return-data asks for the bitmap in the result extras,
	 * which onActivityResult reads under request code 3.
	 */
	private void startCrop(Uri uri, int outputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Updates the nickname text as soon as the dialog reports a save, independent of the server
	 * result toast that arrives through messageHandler.
	 */
	NicknameDialog.NicknameListener nicknameCallback = new NicknameDialog.NicknameListener() {

		@Override
		public void onNicknameSaved(String newNickname) {
			nicknameText.setText(newNickname);
		}
	};
	
	/**
	 * Assigned in onClick when the password dialog opens and dismissed by onPasswordResult on
	 * success, so a code 25 reply must follow that click.
	 */
	PayPasswordDialog passwordDialog;

	/**
	 * Receives replies posted by the dialogs; message.obj is expected to be the raw JSON reply
	 * string. Codes 26, 27 and 28 use the nickname, birthday and gender texts, 25 goes to
	 * onPasswordResult, and other codes are ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Logger.log("handlemessage " + message.what);
			switch (message.what) {			
				case 26:
					showResultToast(message.obj, R.string.nickname_success,
							R.string.nickname_fail);
					break;
				case 27:
					showResultToast(message.obj, R.string.birthday_success,
							R.string.birthday_fail);
					break;

				case 28:
					showResultToast(message.obj, R.string.gender_success,
							R.string.gender_fail);
					break;
				case 25:
					onPasswordResult(message.obj);
					break;
				default:
					break;
			}
		}

	};
	
	/**
	 * Compares the reply's M_SUCCESS field with M_SUCCESSCODE. On a match it stores that code
	 * under M_SECPASSWORD, toasts success and closes the dialog. On a mismatch the dialog stays
	 * open so the user can retry. Bad JSON or a missing key ends in the network toast.
	 */
	private void onPasswordResult(Object obj) {
		String result = (String) obj;
		try {
			JSONObject responseJson = new JSONObject(result);
			String success = responseJson.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				AppManager.getPreferences().putString(CommitMessage.M_SECPASSWORD,success);
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(UserInfoChangeActivity.this,
						R.string.password_mod_success, 0).show();
				passwordDialog.dismiss();
			} else {
				Toast.makeText(UserInfoChangeActivity.this,
						R.string.password_mod_fail, 0).show();
			}
		} catch (Exception e) {
			Toast.makeText(UserInfoChangeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same success test as onPasswordResult but only picks between the two given string
	 * resources; bad JSON or a missing M_SUCCESS key falls to the check_network toast.
	 */
	private void showResultToast(Object obj, int strSuccess, int strFail) {
		String result = (String) obj;
		try {
			JSONObject responseJson = new JSONObject(result);
			String success = responseJson.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE))
				Toast.makeText(UserInfoChangeActivity.this, strSuccess, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(UserInfoChangeActivity.this, strFail, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(UserInfoChangeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * load user's info
	 */
	private void refreshAll() {
		loadHeadImage();
		loadGender();
		loadBirthday();
		loadNickname();
		loadEmail();
		loadTelephone();
	}

	/**
	 * Offers one sheet item that opens the gallery picker; the picked image returns under request
	 * code 381, which onActivityResult passes to startCrop.
	 */
	private void showPhotoPicker() {
		new ActionSheet(UserInfoChangeActivity.this).build()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addItem(R.string.photo, ActionSheet.ActionSheetColor.Orange, new ActionSheet.OnSheetItemClickListener() {

					@Override
					public void onItemClick(int which) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								381);
					}
				}).show();
	}

	private void showBirthdayPicker() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A cancelled pick or crop leaves the current avatar,
		// and super.onActivityResult is reached only inside this branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// get photo
			case 380:
				// Reads a bitmap from the extras, shows it, then saves a compressed copy; save
				// failures are only logged, so the view can show an avatar that was not stored.
				Bitmap b = (Bitmap) data.getExtras().get("data");
				headImage.setImgHead(b);
				try {
					ImageStorage.saveUserIcon(ImageCompressor.compress(b));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 381:
				// 300 requests a 300x300 crop.
				if (data != null)
					startCrop(data.getData(), 300);
				break;

			case 3:
				// The cropped bitmap is saved before it is shown. A failed save only logs, so the
				// next loadHeadImage shows whatever file or default avatar is stored.
				if (data != null) {
					Bundle extras = data.getExtras();
					Bitmap headBitmap = (Bitmap) extras
							.getParcelable("data");
					try {
						ImageStorage.saveUserIcon(headBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					headImage.setImgHead(headBitmap);
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Built when the activity object is constructed, so the name carries the construction time.
	 */
	File photoFile = new File(Environment.getExternalStorageDirectory(),
			createPhotoFileName());

	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, giving IMG_, then the date as yyyyMMdd, an underscore
		// and HHmmss, with .jpg appended below.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String fileName = format.format(date) + ".jpg";

		return fileName;
	}

	/**
	 * Shows user_icon.jpg from AppConstants.picDir if the directory exists and the file decodes;
	 * otherwise it shows the default avatar. A decode that returns null also warns when
	 * getAvailableStorageKb reports under 200, e.g. 150 shows the memory-full toast and 250 does
	 * not.
	 */
	private void loadHeadImage() {
		if (ImageStorage.fileExists(AppConstants.picDir)) {
			try {
				Bitmap bm = BitmapFactory.decodeFile(AppConstants.picDir
						+ "/user_icon.jpg");
				if (bm != null) {
					headImage.setImgHead(bm);
				} else {
					if (AppManager.getUtils().getAvailableStorageKb() < 200) {
						Toast.makeText(UserInfoChangeActivity.this,
								R.string.memory_is_full, 0).show();
					}
					headImage.setImgHead(R.drawable.default_avatar);
				}
			} catch (Exception e) {
				headImage.setImgHead(R.drawable.default_avatar);
				e.printStackTrace();
			}

		} else {
			headImage.setImgHead(R.drawable.default_avatar);
		}
	}

	private void loadGender() {
		String gender = AppManager.getPreferences().getString(CommitMessage.M_GENDER);
		AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY);
		// A missing gender leaves the icon as it was; any stored value other than GENDER_MALE
		// shows the female icon.
		if (gender != null) {
			if (gender.equals(GENDER_MALE)) {
				sexImage.setImageResource(R.drawable.icon_male_tb);
			} else {
				sexImage.setImageResource(R.drawable.icon_female_tb);
			}
		}
	}

	private void loadNickname() {
		String nickname = AppManager.getPreferences().getString(CommitMessage.M_NICKNAME);
		// A missing nickname clears the field, so a stale value is not left after refresh.
		if(nickname==null){
			nicknameText.setText("");
		}else{
			nicknameText.setText(nickname);	
		}	
	}

	private void loadBirthday() {
		String birthday = AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY);
		if (birthday == null) {
			birthdayText.setText("");
		} else {
			birthdayText.setText(birthday);
		}
	}

	private void loadEmail() {
		String email = AppManager.getPreferences().getString(CommitMessage.M_EMAIL);
		// A null or empty email switches the row title to the bind prompt and clears the value;
		// loadTelephone follows the same rule.
		if (email == null || email.length() == 0) {
			emailTitleText.setText(R.string.email_bind_email);
			emailText.setText("");
		} else {
			emailTitleText.setText(R.string.email_email);
			emailText.setText(email);
		}
	}

	private void loadTelephone() {
		String telephone = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
		if (telephone == null || telephone.length() == 0) {
			telephoneTitleText.setText(R.string.email_bind_telephone);
			telephoneNumberText.setText("");
		} else {
			telephoneTitleText.setText(R.string.email_telephone);
			// The stored number is shown with a plus sign added in front.
			telephoneNumberText.setText("+" + telephone);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		case R.id.userInfo_btnHead:
			showPhotoPicker();
			break;
		// With neither email nor phone stored, the user is asked to bind one first; otherwise the
		// password dialog opens and reports to messageHandler. Only null counts as missing here,
		// so an empty stored string still opens the dialog.
		case R.id.setpassword:
			String email=AppManager.getPreferences().getString(CommitMessage.M_EMAIL);
			String phone=AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			if(email==null&&phone==null){
				new BindDialog(this, "12").build().show();
			}else {
				passwordDialog = new PayPasswordDialog(UserInfoChangeActivity.this,
						R.style.ActionSheetDialogStyle, messageHandler);
				passwordDialog.show();				
			}
	
			break;
		case R.id.userInfo_linearNickname:
			// The dialog posts its server reply to messageHandler and reports the saved name
			// through nicknameCallback.
			NicknameDialog dialog = new NicknameDialog(
					UserInfoChangeActivity.this, messageHandler);
			dialog.setListener(nicknameCallback);
			dialog.show();
			break;

		case R.id.userInfo_linearSex:
			new GenderDialog(messageHandler, UserInfoChangeActivity.this).build().show();
			break;

		case R.id.userInfo_linearBirthday:
			showBirthdayPicker();
			break;

		case R.id.userInfo_linearEmail:

			String currentEmail = AppManager.getPreferences().getString(CommitMessage.M_EMAIL);

			// A missing or empty email opens EmailActivity to add one; a stored email offers the
			// binding options dialog.
			if (currentEmail == null || currentEmail.length() == 0) {
				// no email let user to add
				AppManager.getUtils().openActivity(
						UserInfoChangeActivity.this, EmailActivity.class);
			} else {
				// email already bind , verify or change
				new BindingOptionsDialog(UserInfoChangeActivity.this).build().show();
			}
			break;

		case R.id.userInfo_linearTelephone:
			String currentTelephone = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			if (currentTelephone == null || currentTelephone.length() == 0) {
				AppManager.getUtils().openActivity(
						UserInfoChangeActivity.this, TelephoneActivity.class);
			} else {
				// A stored number longer than 5 characters shows the binding options; shorter
				// values open TelephoneActivity, e.g. "12345" goes to TelephoneActivity and
				// "123456" to the dialog.
				if (currentTelephone.length() > 5) {
					new BindingOptionsDialog(UserInfoChangeActivity.this).build().show();
				}
				else
					AppManager.getUtils().openActivity(
							UserInfoChangeActivity.this, TelephoneActivity.class);
			}

			break;

		case R.id.userInfo_linearReset:
			AppManager.getUtils().openActivity(
					UserInfoChangeActivity.this, ResetEmailAndPhoneActivity.class);
			break;

		case R.id.userInfo_btnLogout:
			AppManager.getUserManager().logout();
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uer_info_change);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registerReceiver calls in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so both sides must change together.
		unregisterReceiver(nicknameReceiver);
		unregisterReceiver(genderReceiver);
	}

	@Override
	protected void onResume() {
		AppManager.getUtils().setCurrentActivity(this);
		super.onResume();
		// Each receiver listens on an action named after its preference key, so broadcasting
		// M_NICKNAME or M_GENDER triggers refreshAll.
		registerReceiver(nicknameReceiver, new IntentFilter(
				CommitMessage.M_NICKNAME));
		registerReceiver(genderReceiver, new IntentFilter(
				CommitMessage.M_GENDER));
		// Reloads every field each time the screen returns, which picks up values changed in
		// EmailActivity, TelephoneActivity or the reset screen.
		refreshAll();
		if(!AppManager.getUtils().isNetworkAvailable(UserInfoChangeActivity.this))
		{
			Toast.makeText(UserInfoChangeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	class NicknameReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is rechecked here although the filter already limits it; either receiver
			// reloads every field, not only the one it is named for.
			if (intent.getAction().equals(CommitMessage.M_NICKNAME))
				refreshAll();
		}
	}

	class GenderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommitMessage.M_GENDER))
				refreshAll();
		}
	}
}
