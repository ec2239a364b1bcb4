/*
 * Shows the user's invite code with a QR code and a share link, and lets the user copy the link,
 * send it by SMS or open a share dialog. onCreate builds the views and then calls loadInviteInfo.
 * loadInviteInfo fills the screen from a stored code when there is one, and in either case
 * requests a code with request id 70. Replies arrive on messageHandler: id 70 goes to
 * handleInviteCodeResult, which stores the code, refreshes the link and QR, and then asks for the
 * invitee list with id 72. handleInviteList handles that list. shareUrl is state shared by the
 * load path and the reply path, and the copy, SMS and share actions read it.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.zxing.WriterException;
import com.ralletec.model.InviteRecord;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.BasicShareDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.GlobalConfig;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;
import com.zxing.encoding.QrCodeEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends Activity implements OnClickListener
{
	private ImageView settingButton;
	private TextView titleText;
	
	private ImageView backButton;
	
	private LinearLayout inviteCodeLayout;
	private LinearLayout inviteLinkLayout;
	private LinearLayout inviteShareLayout;
	
	private RelativeLayout topLayout;
	
	private TextView friendCountText;
	private TextView inviteCodeText;
	
	private TextView myInviteText;
	
	/**
	 * Cleared and rebuilt on each successful list reply; only its size is shown on this screen.
	 */
	private List<InviteRecord> invitees = new ArrayList<InviteRecord>();
	
	private ImageView qrCodeImage;
	
	/**
	 * Null until a stored or received code exists. A short URL saved in preferences is preferred;
	 * otherwise it is INVITE_PRE followed by the code. Only the share button checks it for null.
	 */
	private String shareUrl;
	
	/**
	 * Built lazily on the first share with the shareUrl of that moment and then reused, so a later
	 * change to shareUrl does not reach an existing dialog.
	 */
	BasicShareDialog shareDialog;

	private void initViews()
	{
		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.mine_share);
		settingButton.setOnClickListener(this);
		settingButton.setImageResource(R.drawable.selector_bg_online_time_instruction_settings);

		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);

		inviteCodeLayout = (LinearLayout) findViewById(R.id.invite_code);
		inviteLinkLayout = (LinearLayout) findViewById(R.id.invite_link);
		inviteShareLayout = (LinearLayout) findViewById(R.id.invite_share);
		topLayout = (RelativeLayout) findViewById(R.id.invite_relativeTop);

		inviteCodeLayout.setOnClickListener(this);
		inviteLinkLayout.setOnClickListener(this);
		inviteShareLayout.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		
		friendCountText = (TextView) findViewById(R.id.invite_myInviteFriends);
		
		inviteCodeText = (TextView) findViewById(R.id.invite_myInviteCode);
		
		myInviteText = (TextView) findViewById(R.id.inviteMyInvite);
		myInviteText.setOnClickListener(this);
		
		qrCodeImage = (ImageView) findViewById(R.id.urlsccode);
	}
	
	public void loadInviteInfo()
	{
		// A null result means no invite code has been stored yet.
		String code = AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID);
		if(code == null)
		{   
			AppManager.getRequestManager().applySpread(messageHandler,70);
		}
		else
		{
			
			// The code is requested even when one is cached, because the reply handler is also the
			// step that asks for the invitee list (id 72).
			AppManager.getRequestManager().applySpread(messageHandler,70);
			
			String urlshort = AppManager.getPreferences().getString(CommitMessage.M_SHORTURL);
			Logger.log("---------------------------------------"+urlshort);
			if(urlshort!=null)
			{
				shareUrl = urlshort;
			}
			else
			{
				shareUrl = GlobalConfig.INVITE_PRE;
				shareUrl += code;
			}
			
			// The QR always encodes INVITE_PRE plus the code, not the short URL, so the QR and
			// shareUrl can differ when a short URL is stored.
			showQrCode(GlobalConfig.INVITE_PRE+code);
			
			inviteCodeText.setText(code);

		}
	}
	
	/**
	 * Parses the id 72 reply, a JSON string, and on the success code turns each retObj entry into
	 * a record with a nickname and gender. Any exception, such as malformed JSON, a missing field
	 * or a non-string msg.obj, is swallowed. Because the list is cleared before the loop, a
	 * failure partway through leaves a partial list while the count keeps its old value.
	 */
	public void handleInviteList(Object result)
	{
		try
		{
			JSONObject jsonObject;

			jsonObject = new JSONObject((String) result);
			String statusString=jsonObject.getString(CommitMessage.M_SUCCESS);
			if (statusString.equals(CommitMessage.M_SUCCESSCODE))
			{
				JSONArray array=jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
				if(array!=null)
				{
					InviteRecord ivRecord;
					invitees.clear();
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject obj = (JSONObject) array.get(i);
						ivRecord = new InviteRecord();
						ivRecord.nickname = obj.getString(CommitMessage.M_NICKNAME);
						ivRecord.gender = obj.getString(CommitMessage.M_GENDER);
						invitees.add(ivRecord);
					}
					// For example, three entries in the array show "3".
					friendCountText.setText(String.valueOf(invitees.size()));
				}
			}

		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Encodes str into a QR bitmap of size 350 and shows it. An empty string is skipped, and only
	 * WriterException is caught, so other failures propagate to the caller.
	 */
	public void showQrCode(String str)
	{
		try 
		{
			if(!str.equals(""))
			{
				Bitmap qrBitmap = QrCodeEncoder.createQrCode(str,350);
				qrCodeImage.setImageBitmap(qrBitmap);
			}
        } 
		catch (WriterException e) 
		{
            e.printStackTrace();
        }
	}

	/**
	 * Checks the stored code again and shows the check_network toast if there is none. The
	 * clipboard receives the invite_link_title text followed directly by shareUrl.
	 */
	public void copyInviteLink()
	{
		String code = AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID);
		
		if(code == null)
		{
			Toast.makeText(InviteActivity.this, R.string.check_network,
					Toast.LENGTH_LONG).show();
		}
		else
		{
			String copy_pre=AppManager.getAppContext().getString(R.string.copy_code_pre);
			String copy_end=AppManager.getAppContext().getString(R.string.copy_code_end);
			
			String code_text = copy_pre+code+" "+copy_end;
			
			ClipboardManager cbm = (ClipboardManager) InviteActivity.this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText(
					"simple text", getResources()
							.getText(R.string.invite_link_title)
							+ shareUrl);
			cbm.setPrimaryClip(cd);
			Toast.makeText(InviteActivity.this, R.string.copy_success,
					Toast.LENGTH_SHORT).show();
		}
			
	}

	/**
	 * Handles the id 70 reply. The success code and error 1021 are both treated as carrying a code
	 * in retObj, and a value of a single space is treated as no code. A received code is saved to
	 * preferences and then drives the text, shareUrl and QR in the same way as loadInviteInfo.
	 */
	public void handleInviteCodeResult(Object result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject((String) result);
			String statusString = jsonObject
					.getString(CommitMessage.M_SUCCESS);
			
			if (statusString.equals(CommitMessage.M_SUCCESSCODE)||statusString.equals(CommitMessage.M_SUCCESSCODE_ERROR_1021))
			{

				String code = jsonObject
						.getString(CommitMessage.M_RETOBJ);
				
				if(code != null && !code.equals(" "))
				{
					AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_ID, code);
					
					inviteCodeText.setText(code);
					
					String urlshort = AppManager.getPreferences().getString(CommitMessage.M_SHORTURL);
					Logger.log("---------------------------------------"+urlshort);
					if(urlshort!=null)
					{
						shareUrl = urlshort;
					}
					else
					{
						shareUrl = GlobalConfig.INVITE_PRE;
						shareUrl += code;
					}
					
					showQrCode(GlobalConfig.INVITE_PRE+code);
				}
			}
			// Runs whenever the reply parses, whatever its status. If an exception occurs, the
			// list is never requested and only the network_error toast shows.
			AppManager.getRequestManager().seletSpreadMessage(messageHandler,72);
		}
		catch (Exception e)
		{
			Logger.log("invite code reply error " + e);
			Toast.makeText(InviteActivity.this, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens an SMS composer with no recipient and the invite text prefilled. Any failure to start
	 * it, for example when no app handles smsto:, is silently ignored.
	 */
	public void sendInviteSms()
	{
		try
		{
			Uri uri=Uri.parse("smsto:");
			Intent it=new Intent(Intent.ACTION_SENDTO,uri);
			String sms_body = getResources().getText(R.string.invite_link_title)+ shareUrl;
			it.putExtra("sms_body",sms_body);
			startActivity(it);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * The copy and SMS actions require a network connection, while sharing requires only that
	 * shareUrl has been set.
	 */
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.inviteMyInvite:
			{
				AppManager.getAppHelper().openActivity(InviteActivity.this, MyInvitedActivity.class);
			}
				break;
			case R.id.title_imgSetting:
			{
				AppManager.getAppHelper().openActivity(InviteActivity.this, InviteHelpInstructionActivity.class);
			}
				break;
			case R.id.title_imgEvent:
			{
				finish();
			}
				break;
			case R.id.invite_code:
			{
				if (AppManager.getAppHelper().isNetworkAvailable(InviteActivity.this))
				{
					copyInviteLink();
				}
				else
				{
					Toast.makeText(InviteActivity.this, R.string.check_network,
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.invite_link:
			{
				if (AppManager.getAppHelper().isNetworkAvailable(InviteActivity.this))
				{
					sendInviteSms();
				}
				else
				{
					Toast.makeText(InviteActivity.this, R.string.check_network,
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.invite_share:
			{
				if(shareUrl != null)
				{
					if(shareDialog == null)
					{
						// emptyHandler is passed in to receive the dialog's messages, and it
						// ignores all of them.
						shareDialog = new BasicShareDialog(InviteActivity.this,shareUrl,emptyHandler);
					}
					shareDialog.show();
				}
				else
				{
					Toast.makeText(InviteActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
		
		}
	}
	
	/**
	 * Acts as a callback target that does nothing for any message.
	 */
	private Handler emptyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
				break;
			}
		}
	};


	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. The ids 70 and 72
	 * must match those passed to the request manager.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Logger.log("handlemessage " + msg.what);
			switch (msg.what)
			{
				// result of applying for an invite code
				case 70:
				{
					handleInviteCodeResult(msg.obj);
				}
				break;
				// result of querying the invited friends
				case 72:
				{
					handleInviteList(msg.obj);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Initialises ShareSDK before the share dialog can be opened.
		ShareSDK.initSDK(this);
		
		setContentView(R.layout.activity_invite);
		initViews();
		
		// Must run after initViews because it writes inviteCodeText and qrCodeImage.
		loadInviteInfo();
	}



	@Override
	protected void onResume()
	{
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
		// Only warns the user; nothing is requested again here.
		if (!AppManager.getAppHelper().isNetworkAvailable(this))
		{
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	

}
