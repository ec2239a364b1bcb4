/*
 * Lets a signed-in user rebind the account's email or phone. A spinner picks which of the two is
 * the current identifier, a button requests a verification code, and the title bar's submit text
 * sends the new email and/or phone together with that code. Both requests pass mhandler to the
 * account object, and mhandler turns the JSON replies into toasts, stored preferences or closing
 * the screen. A picture captcha from CaptchaGenerator must match before submitting, and a
 * 60-second countdown on the code button blocks repeat requests. onCreate must build typeModels
 * before the type values and views read it.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CaptchaGenerator;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.CountryRepository;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResetEmailAndPhoneActivity extends Activity implements View.OnClickListener {

    private TextView titleTextView;
    private TextView submitText;
    private Spinner typeSpinner;
    private ImageView backImageView;
    private EditText tempPicEditText;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Expected captcha text. It is replaced whenever a new captcha image is drawn, and the submit
     * path compares the typed picture code against it.
     */
    String tempCode = null;
    private Button tempCodeButton;
    private ImageView picCodeImage;
    /**
     * emailType and phoneType hold the localized labels of spinner entries 0 and 1, filled by
     * initTypeValues. currentType is compared to them with equals to decide whether the account's
     * email or mobile is used.
     */
    private String emailType;
    private String phoneType;
    private String currentType = emailType;
    private ArrayList<String> typeModels;
    private ArrayAdapter<String> typeAdapter;
    /**
     * Dispatches server replies by msg.what. 33 and 35 show the has-phone or has-email toasts and
     * clear phoneAvailable or emailAvailable, 39 goes to handleResetResult, and 43 shows a generic
     * success or failure toast. Any other value is ignored, and msg.obj is read as the reply
     * string.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 33:
                    showOperationResult(msg.obj, R.string.email_has_phone, R.string.email_has_phone_fail);
                    // Once this is cleared, the phone path of the code button uses sendCodeAgain
                    // instead of SendSMSCode.
                    phoneAvailable = false;
                    break;

                case 35:
                    showRequestResult(msg.obj, R.string.email_has_email, R.string.email_has_email_fail);
                    emailAvailable = false;
                    break;

                case 39:
                    handleResetResult(msg.obj, R.string.operation_success, R.string.operation_failed);
                    break;

                case 43:
                    showRequestResult(msg.obj, R.string.operation_success, R.string.operation_failed);
                    break;
                default:
                    break;

            }
        }
    };
    private LinearLayout countryLinear;
    private ImageView countryIcon;
    private TextView countryName;
    private TextView countryCode;
    /**
     * Countdown state shared with updateThread. second holds the remaining seconds, and isCancle
     * is true only while no countdown is running, which is what lets the code button send a new
     * request.
     */
    private int second = 60;
    private boolean isCancle = true;
    /**
     * handler for countdown
     */
    private Handler mhandlerTimeRepet = new Handler();
    /**
     * Ticks once per second: each run decrements second, shows it, and reposts itself while the
     * result is still at least 0. Starting from 60, the button shows 59 down to 0 over 60 runs.
     * The 61st run takes second to -1, resets it to 60 and restores the type's label, background
     * and clickability in the same pass, so the -1 text is overwritten at once.
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {

            if (tempCodeButton != null) {

                //将倒计时的时间设置到text中
                second--;
                tempCodeButton.setText(String.format("%d", second));

                //判断倒计时是否完成
                if (second >= 0) {
                    //放入到队列中
                    mhandlerTimeRepet.postDelayed(this, 1000);
                } else {
                    //初始化second
                    second = 60;
                    // An IllegalStateException while restoring the button is caught and printed,
                    // so the runnable ends without rethrowing.
                    try {
                        //根据当前类型恢复按钮的文字
                        if (currentType.equals(emailType)) {
                            tempCodeButton.setText(R.string.email_goto_eamil);
                        } else {
                            tempCodeButton.setText(R.string.email_get_code);
                        }
                        tempCodeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_selector);
                        tempCodeButton.setClickable(true);
                        isCancle = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };
    /**
     * Dialing prefix put in front of the phone number on submit, and when storing it after a
     * successful reset. "62" is used until CCodeActivity returns another value through
     * onActivityResult.
     */
    private String countrycode = "62";
    private boolean emailAvailable = true;
    private boolean phoneAvailable = true;

    /**
     * Builds the two spinner labels in a fixed order, email at index 0 and phone at index 1.
     * initTypeValues depends on this order.
     */
    private List<String> initType() {
        typeModels = new ArrayList<String>();
        typeModels.add(getResources().getString(R.string.email_email));
        typeModels.add(getResources().getString(R.string.email_telephone));
        return typeModels;
    }

    /**
     * The success toast shows only when the reply's success field equals the success code. Any
     * other code, unparsable JSON or a missing field shows the failure toast.
     */
    private void showRequestResult(Object msgBody, int success, int Fail) {
        String result = (String) msgBody;
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString(CommitMessage.M_SUCCESS);
            if (code.equals(CommitMessage.M_SUCCESSCODE)) {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Makes the same decision as showRequestResult, used for message 33: the success toast shows
     * only when the success field equals M_SUCCESSCODE, and the failure toast shows for any other
     * code or an unparsable reply.
     */
    private void showOperationResult(Object msgBody, int success, int Fail) {
        String result = (String) msgBody;
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString(CommitMessage.M_SUCCESS);
            if (code.equals(CommitMessage.M_SUCCESSCODE)) {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads the labels back from typeModels so that currentType is compared against exactly the
     * strings the spinner shows. initType must have run first.
     */
    private void initTypeValues() {
        emailType = typeModels.get(0);
        phoneType = typeModels.get(1);
    }

    /**
     * Binds the title bar, country picker, code fields, captcha image and type spinner. It
     * registers this activity as the click listener for the back icon, submit text, code button,
     * captcha image and country row.
     */
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.title_imgBack);
        titleTextView = (TextView) findViewById(R.id.title_txtTitle);
        titleTextView.setText(R.string.rebind_phone_and_phone);
        titleTextView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        submitText = (TextView) findViewById(R.id.title_txtSetting);
        submitText.setText(R.string.feedback_submit);
        submitText.setVisibility(View.VISIBLE);
        submitText.setOnClickListener(this);
        submitText.setBackgroundResource(R.drawable.selector_btn_click_unclick);
        countryIcon = (ImageView) findViewById(R.id.county_imgFlag);
        countryName = (TextView) findViewById(R.id.county_txtCountryName);
        countryCode = (TextView) findViewById(R.id.county_txtCountryCode);
        typeSpinner = (Spinner) findViewById(R.id.rebind_emailORphone_spinner);
        tempCodeButton = (Button) findViewById(R.id.rebind_emailORphone_getCode);
        codeEdit = (EditText) findViewById(R.id.rebind_emailORphone_code);
        emailEdit = (EditText) findViewById(R.id.rebind_emailORphone_editNew_email);
        phoneEdit = (EditText) findViewById(R.id.rebind_emailORphone_editNew_phone);
        tempPicEditText = (EditText) findViewById(R.id.rebind_emailORphone_editpicCode);
        tempCodeButton.setOnClickListener(this);
        picCodeImage = (ImageView) findViewById(R.id.rebind_emailORphone_imgCode);
        // Draws the first captcha and stores its expected text in tempCode. The image is taken
        // before the code, the same order used on every refresh.
        picCodeImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
        tempCode = CaptchaGenerator.getInstance().getCode();
        picCodeImage.setOnClickListener(this);
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                typeModels);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        countryLinear = (LinearLayout) findViewById(R.id.bindEmail_linearCountry);
        countryLinear.setOnClickListener(this);
        // Switching the type changes which account identifier the code request and submit use, and
        // relabels the code button. This label is also what updateThread restores when a countdown
        // ends.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                {
                    if (typeModels.get(position).equals(emailType)) {
                        currentType = emailType;
                        tempCodeButton.setText(R.string.email_goto_eamil);
                    } else {
                        currentType = phoneType;
                        tempCodeButton.setText(R.string.email_get_code);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });
    }

    /**
     * On the success code, the new values from the edit fields are saved and the screen closes
     * after a toast. The phone is saved only when it is non-empty and, once the country code is
     * prefixed, longer than 5 characters: for example "62" + "812" gives "62812", which is 5
     * characters and is not saved. The email is saved only when non-empty. Codes "3002" and "3001"
     * show the code-error toast and keep the screen open. Other codes and any parse exception show
     * the failure toast.
     */
    private void handleResetResult(Object msgBody, int success, int Fail) {
        String result = (String) msgBody;
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString(CommitMessage.M_SUCCESS);
            if (code.equals(CommitMessage.M_SUCCESSCODE)) {
                String email_temp = emailEdit.getText().toString().trim();
                String mobile_temp = phoneEdit.getText().toString().trim();
                if (mobile_temp != null && !mobile_temp.equals("")) {
                    mobile_temp = countrycode + mobile_temp;
                    if (mobile_temp.length() > 5) {
                        AppManager.getPreferences().putString(CommitMessage.M_MOBILE, mobile_temp);
                    }
                }
                if (!email_temp.equals("") && email_temp != null) {
                    AppManager.getPreferences().putString(CommitMessage.M_EMAIL, email_temp);
                }
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
                this.finish();
            } else if (code.equals("3002") || code.equals("3001")) {
                Toast.makeText(this, R.string.email_code_error, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, Fail, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Handles the reply of the country picker started with request code 384. It replaces
     * countrycode and shows the returned code and name, and sets the flag only when
     * CountryRepository.loadFlag returns a bitmap. Other request codes and non-OK results change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 384:
                    String iconPath = data.getStringExtra("flag");
                    countrycode = data.getStringExtra("countrycode");
                    String countryStr = data.getStringExtra("countryname");
                    Bitmap bitmap = CountryRepository.loadFlag(iconPath);
                    if (bitmap != null) {
                        countryIcon.setImageBitmap(bitmap);
                    }
                    countryCode.setText(countrycode);
                    countryName.setText(countryStr);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgBack:
                this.finish();
                break;
            // Submit checks, in this order: the network, a non-empty email code, at least one new
            // email or phone (returning silently when both are empty), then the picture code. A
            // wrong picture code draws a new captcha and clears the field, so each attempt needs
            // the current image.
            case R.id.title_txtSetting:
                String email = emailEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String codeString = codeEdit.getText().toString().trim();
                String picCode = tempPicEditText.getText().toString().trim();
                if (!AppManager.getAppUtils().isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
                    return;
                }
                if (codeString == null || codeString.equals("")) {
                    Toast.makeText(this, R.string.code_not_be_null, Toast.LENGTH_LONG).show();
                    return;
                }
                if (email.length() == 0 && phone.length() == 0) {
                    return;
                }
                if (picCode == null || picCode.equals("")) {
                    Toast.makeText(this, R.string.code_pic_not_be_null, Toast.LENGTH_LONG).show();
                    return;
                } else if (!picCode.equals(tempCode)) {
                    Toast.makeText(this, R.string.code_pic_not_be_correct, Toast.LENGTH_LONG).show();
                    picCodeImage
                            .setImageBitmap(CaptchaGenerator.getInstance().getImage());
                    tempCode = CaptchaGenerator.getInstance().getCode();
                    tempPicEditText.setText("");
                    return;
                }
                String emailOrPhone = AppManager.getAccount().m_email;
                // The account's current email or mobile, chosen by the spinner type, identifies
                // which binding is being replaced.
                String currentEmailOrPhone = "";
                if (currentType.equals(emailType)) {
                    currentEmailOrPhone = AppManager.getAccount().m_email;
                } else {
                    currentEmailOrPhone = AppManager.getAccount().m_mobile;
                }
                // An empty phone is passed as null rather than an empty string. A non-empty one
                // gets the country prefix, so "62" and "81234" become "6281234". The email is
                // passed as typed, even when empty.
                if (phone != null && !phone.equals("")) {
                    phone = countrycode + phone;
                } else {
                    phone = null;
                }

                AppManager.getAccount().resetEmailOrPhone(mhandler, currentEmailOrPhone, codeString, phone, email);
                break;
            case R.id.bindEmail_linearCountry:
                Intent intentC = new Intent(ResetEmailAndPhoneActivity.this, CCodeActivity.class);
                // Request code 384 must match the case handled in onActivityResult.
                startActivityForResult(intentC, 384);
                break;
            case R.id.rebind_emailORphone_getCode:
                // The code target comes from the stored M_EMAIL or M_MOBILE preferences, not from
                // the edit fields. The account's current email or mobile, chosen by type, goes
                // along with it on the sendCodeAgain paths.
                String email_temp = AppManager.getPreferences()
                        .getString(CommitMessage.M_EMAIL);
                String mobile_temp = AppManager.getPreferences()
                        .getString(CommitMessage.M_MOBILE);
                String uri = AppManager.getAccount().m_email;
                String tempResetEmailOrPhone = "";
                if (!AppManager.getAppUtils().isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentType.equals(emailType)) {
                    tempResetEmailOrPhone = AppManager.getAccount().m_email;
                } else {
                    tempResetEmailOrPhone = AppManager.getAccount().m_mobile;
                }
                // A new code is requested only when isCancle is true, that is, when no countdown
                // is running.
                if (isCancle) {

                    if (currentType.equals(emailType)) {
                        if (email_temp == null || email_temp.length() == 0) {
                            Toast.makeText(this, R.string.email_email_not_null, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        AppManager.getAccount().sendCodeAgain(mhandler,
                                tempResetEmailOrPhone,
                                email_temp);
                    } else {
                        if (mobile_temp == null || mobile_temp.length() == 0) {
                            Toast.makeText(this, R.string.email_phone_not_null, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        // While phoneAvailable is still true, the phone path asks for an SMS code.
                        // After message 33 clears it, the phone path goes through sendCodeAgain
                        // with the account's current identifier.
                        if (phoneAvailable) {
                            AppManager.getAccount().SendSMSCode(mhandler, mobile_temp);
                        } else {
                            AppManager.getAccount().sendCodeAgain(mhandler, tempResetEmailOrPhone,
                                    mobile_temp);
                        }

                    }
                    // The button is disabled and the first tick is scheduled one second later.
                    // isCancle stays false until updateThread resets it, so clicks during the
                    // countdown do nothing.
                    tempCodeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_pressed);
                    tempCodeButton.setClickable(false);
                    mhandlerTimeRepet.postDelayed(updateThread, 1000);

                    isCancle = false;
                }
                break;
            case R.id.rebind_emailORphone_imgCode:
                // Tapping the captcha draws a new one and replaces the expected text, so a code
                // typed for the previous image no longer matches.
                picCodeImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
                tempCode = CaptchaGenerator.getInstance().getCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initType, initTypeValues and initView must run in this order, because the second reads
        // typeModels and the third builds the spinner adapter on it.
        setContentView(R.layout.activity_rebind_email_phone);
        //初始化类型数组，并且将类型添加到数组中
        this.initType();

        //初始化数据，主要是几个标志是的数据（email 电子邮箱，phone 电话）
        this.initTypeValues();

        //初始化组件
        this.initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity each time it comes back to the
        // foreground.
        AppManager.getAppUtils().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick, so updateThread stops rescheduling itself once the
        // activity is destroyed.
        mhandlerTimeRepet.removeCallbacks(updateThread);
        super.onDestroy();
    }
}
