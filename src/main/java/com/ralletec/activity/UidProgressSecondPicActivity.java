/*
 * Lets the user pick an ID-card photo from the camera or the gallery, shrinks it, stores it as
 * idcard.jpg under AppConstants.adDir and uploads it. onActivityResult loads the chosen image with
 * loadRotatedBitmap, or with loadBitmapFromUri when that returns null, then passes it through
 * downscaleBitmap and compressToLimit, saves it and enables the next button. Rotate taps keep a
 * rotated copy in cachedBitmap, and the next button saves that copy before posting the file. The
 * upload reply comes back on resultHandler as message 24 and reaches onIdcardPosted, which opens
 * the finish step on success. A FinishReceiver registered in initViews and unregistered in
 * onDestroy closes this screen when the finish step broadcasts "finish_one_two_three".
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.Logger;
import com.ralletec.view.ActionSheet;
import com.ralletec.widget.UPointView;
import com.ralletec.wifishareV2.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**Upload idcard image*/
public class UidProgressSecondPicActivity extends Activity implements View.OnClickListener{	
	
	  /**
	   * Created on each next-button tap; dismissed by onIdcardPosted, by a failed save or by an
	   * exception in onClick.
	   */
	  LoadingDialog progressDialog;
	  private ImageView titleSettingView;
	  private TextView titleText;
	  private ImageView titleBackView;	
	  private UPointView progressView;
	  private Button picButton;
	  private Button nextButton;
	  private ImageView rotateView;
	  private ImageView picView;
	  boolean photoMissing = true;
	  /**
	   * Rotated image shown but not yet written to disk; null means idcard.jpg already matches the
	   * view. It is cleared after a new photo is saved and after a cancelled pick.
	   */
	  private Bitmap cachedBitmap = null;
	  private FinishReceiver finishReceiver;
	  /**
	   * Built once, when the activity object is constructed, so the timestamped name stays fixed
	   * for this screen's life. The camera writes here and request 380 reads it back.
	   */
	  File photoFile = new File (Environment.getExternalStorageDirectory(),
	  			createPhotoFileName());
  
	  /**
	   * Re-encodes as JPEG, lowering quality by 10 while the output is over 500 KB. The first pass
	   * inside the loop still uses 100, then 90, 80 and so on. The last pass possible is at
	   * quality 10, after which quality becomes 0 and the loop stops whatever the size.
	   */
	  private Bitmap compressToLimit(Bitmap bitmap) {
		  int quality = 100;

		  ByteArrayOutputStream stream = new ByteArrayOutputStream();
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		  while (stream.toByteArray().length / 1024 > 500 && quality >= 10) {
			  stream.reset();
			  bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			  quality -= 10;
		  }

		  // The bitmap is decoded again from the JPEG bytes, so the compression loss is carried in
		  // the returned pixels.
		  return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray())); 
	  }

	  /**
	   * Shrinks an image to about 800 px on its long side when landscape, or 480 px when portrait,
	   * then applies compressToLimit. Example: 3264x2448 gives (int)(3264/800)=4 and decodes to
	   * 816x612. A square image matches neither branch and keeps its full size.
	   */
	  private Bitmap downscaleBitmap(Bitmap bitmap) {
		  final float LIMIT_WIDTH_HEIGHT = (float) 800;
		  ByteArrayOutputStream stream = new ByteArrayOutputStream();
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		  // if larger than 1 MB, recompress at quality 50 first
		  if (stream.toByteArray().length / 1024 > 1024) {
			  stream.reset();
			  bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		  }

		  BitmapFactory.Options options = new BitmapFactory.Options();
		  // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight from the
		  // JPEG header.
		  options.inJustDecodeBounds = true;

		  BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, options);

		  // Determine how much to scale down the image
		  options.inJustDecodeBounds = false;
		  int width = options.outWidth;
		  int height = options.outHeight;
		  int scaleFactor = 1;
		  if (width> height && width > LIMIT_WIDTH_HEIGHT)
			  scaleFactor = (int) (options.outWidth / LIMIT_WIDTH_HEIGHT);
		  else if (width < height && height > 480)
			  scaleFactor = (int)(options.outHeight / 480f);
		  // BitmapFactory rounds inSampleSize down to a power of two. A portrait 2448x3264 gives
		  // (int)(3264/480)=6, which decodes as 4, to 612x816.
		  options.inSampleSize = scaleFactor > 0 ? scaleFactor : 1;

		  Bitmap scaled = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, options);

		  return compressToLimit(scaled);
	  }

	  /**
	   * Looks up the Uri's MediaStore row for the file path and the ORIENTATION column, decodes
	   * that file and rotates it by the stored angle. Returns null when the query gives no cursor
	   * or the path is null. Exceptions from an empty row or a missing column propagate to
	   * onActivityResult's catch.
	   */
	  private Bitmap loadRotatedBitmap(Uri imageUri) {
		  Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
		  int imageRotation = 0;
		  Bitmap bp = null;

		  if (cursor != null) {
			  String imageFilePath;
			  String rotate;
			  try {
				  cursor.moveToFirst();
				  imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				  rotate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)); 
			  } finally {
				  // The cursor is closed before decoding, so only the two strings read above are
				  // used afterwards.
				  cursor.close();
			  }

			  if (imageFilePath != null) {
				  bp = BitmapFactory.decodeFile(imageFilePath);
			  }
			  else return null;

			  // A null or empty orientation means no rotation. A value such as "90" is parsed and
			  // used as the rotation angle in degrees.
			  if (rotate != null && !"".equals(rotate))
				  imageRotation = Integer.parseInt(rotate);
			  else imageRotation = 0;

			  if (imageRotation != 0) {
				  Matrix matrix = new Matrix();	
				  int width = bp.getWidth();
				  int height = bp.getHeight();
				  matrix.setRotate(imageRotation);
				  Logger.log("http angle = " + imageRotation);
				  bp = Bitmap.createBitmap(bp, 0, 0, width, height, matrix, true);
			  }
		  }
		  else return null;
		  return bp;
  }
  
  /**Class for receiving the "finish_one_two_three" broadcast sent from the
   * last activity of this uploading process*/
  class FinishReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("finish_one_two_three")) {
			UidProgressSecondPicActivity.this.finish();
		}
	}
  }

  /**Dialog to pick photo, from camera or from gallery
   */
	  private void showPickDialog() 
	  {
		  // The camera item asks the capture app to write the full image to photoFile under
		  // request 380. The gallery item picks from external images under request 381. Both
		  // results arrive in onActivityResult.
		  new ActionSheet(UidProgressSecondPicActivity.this).build()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addItem(R.string.camera, ActionSheet.ActionSheetColor.Blue, new ActionSheet.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));  
					    
						startActivityForResult(cameraIntent, 380);
					}
				})
				.addItem(R.string.photo, ActionSheet.ActionSheetColor.Orange, new ActionSheet.OnSheetItemClickListener() {
					
					@Override
					public void onItemClick(int which) {
						Intent intent = new Intent (Intent.ACTION_PICK, null);
						intent.setDataAndType (android.provider.MediaStore.Images. Media.EXTERNAL_CONTENT_URI, "image/*" );
						startActivityForResult (intent, 381);
					}
				}).show();
	  }
	  
	 private String createPhotoFileName() {		  
		  // The name is "IMG_" followed by the current date and time to the second, plus ".jpg",
		  // formatted in the default locale and time zone.
		  Date date = new Date(System.currentTimeMillis());
		  SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		  String photoFileName = dateFormat.format(date) + ".jpg";
		  return photoFileName;
	}
  
	  /**Load Bitmap from Uri with default rotate 0 */
	public Bitmap loadBitmapFromUri(Uri uri)
	  {
		  // Decodes the whole image through MediaStore. The zero-angle matrix makes createBitmap
		  // return an unrotated image. Any exception is printed and null is returned.
		  Bitmap bitmap = null;
		  try {
		  	bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		  	if (bitmap != null) {
		  		Matrix matrix = new Matrix();	
		  		int width = bitmap.getWidth();
		  		int height = bitmap.getHeight();
		  		int angle = 0;
		  		matrix.setRotate(angle);
		  		
			  	bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		  	}
		  } catch (Exception e) {
			  e.printStackTrace();
			  bitmap = null;
		  }
		  return bitmap;
	  }
  
  /**
   * Create all views and enable nextButton if image already exists from last uploading
   *  */
  	private void initViews() {
	  	/**Init titles*/
	  	titleBackView = (ImageView) findViewById(R.id.title_imgEvent);
	  	titleBackView.setImageResource(R.drawable.selector_bg_btn_back_justin);
	  	titleBackView.setOnClickListener(this);
	  	titleSettingView = (ImageView) findViewById(R.id.title_imgSetting);
	  	titleSettingView.setVisibility(View.GONE);
	  	titleText = (TextView) findViewById(R.id.title_txtTitle);
	  	titleText.setText(R.string.uid_step1_uinfo);
	  	
	  	nextButton = (Button) findViewById(R.id.uidSecond_btnNext);
	  	picButton = (Button) findViewById(R.id.uidSecond_btnPic);
	  	picView = (ImageView) findViewById(R.id.uidSecond_imgPic);
	  	rotateView = (ImageView) findViewById(R.id.rotate);
	  	rotateView.setOnClickListener(this);
	  	picButton.setOnClickListener(this);
	  	nextButton.setOnClickListener(this);
	  	// Next stays unclickable until an image exists, either from a saved file below or from a
	  	// new pick.
	  	nextButton.setClickable(false);	  	
	  	progressView = (UPointView) findViewById(R.id.uidFirst_progress);
	  	progressView.showStep2();
	  	
	  	finishReceiver = new FinishReceiver();
	  	// An idcard.jpg left by an earlier visit is shown at once and counts as a picked photo.
	  	File image = new File (AppConstants.adDir + "idcard.jpg");
	   	 if (image.exists()) {
	   		 // Now we have image file in local storage
	   		  getContentResolver();
	   		  Bitmap bmp = BitmapFactory.decodeFile(AppConstants.adDir + "idcard.jpg");
	   		  picView.setImageBitmap(bmp);
	   		  enableNextButton();	   		  
	   	 }
	   	 
	   	IntentFilter filter = new IntentFilter();
	   	filter.addAction("finish_one_two_three");
	   	// Registered once per onCreate and unregistered in onDestroy, so the two calls stay
	   	// paired.
	   	registerReceiver(finishReceiver, filter);
  	}

  	/**
  	 * Marks the photo step done: sets photoMissing false and restyles and enables the next button.
  	 * Any exception is only printed.
  	 */
  	public void enableNextButton(){
  		try{
		  	progressView.showStep2();
		  	photoMissing = false;
		  	nextButton.setBackgroundResource(R.drawable.selector_bg_btn_setting_edit);
			nextButton.setClickable(true);
			nextButton.setTextColor(Color.parseColor("#ffffff"));
  		}catch(Exception e){
  			e.printStackTrace();
  		}
	  	}

  	/**
  	 * Handles the upload reply. The dialog is dismissed before parsing so error replies also clear
  	 * it. On the success code, progress is saved and the finish step opens. Otherwise the server
  	 * message is shown, and parse errors are only logged.
  	 */
  	public void onIdcardPosted(Object msg) {
  		String jsonstr = (String) msg;
  		try {
  			if (progressDialog != null) {
  				progressDialog.dismiss();
  			}
			JSONObject json;
		
			json = new JSONObject(jsonstr);
		  					
  			String returnCode = json.getString(CommitMessage.M_SUCCESS);
  			String returnMessage = json.getString(CommitMessage.M_MESSAGE);

  			if (returnCode.equals(CommitMessage.M_SUCCESSCODE)) {
  		  		AppManager.getUserManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
  		  		// The finish screen opens from AppManager's current activity, which onResume sets
  		  		// to this screen.
  		  		AppManager.getActivityManager().openActivity(AppManager.getCurrentActivity(), UidProgressTFinishActivity.class);
  			}else  {
  				Toast.makeText(this, returnMessage, Toast.LENGTH_LONG).show();
  			}
		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}

  	/**
  	 * Passed to PostIdcard with code 24. Only that code is acted on; other messages are just
  	 * logged. The Handler binds to the looper of the thread that builds the activity.
  	 */
  	public Handler resultHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			Logger.log("handlemessage "+msg.what);
  			switch (msg.what) {
  			case 24:
  				UidProgressSecondPicActivity.this.onIdcardPosted(msg.obj);
  				break;
  			}
  		}

  	};
  	
    /**
     * Rotates cachedBitmap if one exists, otherwise decodes path, and keeps the result in
     * cachedBitmap. Taps compound: each 90-degree tap turns the last result, so four taps return
     * to the start. With no cache and no idcard.jpg it does nothing. The rotation stays in memory
     * until next saves it.
     */
    public void rotatePhoto(String path, int angle) {
    	Bitmap bp = null;
  		try {
  			if (cachedBitmap == null) {
  				File f = new File (AppConstants.adDir + "idcard.jpg");
  				if (!f.exists()) {
  					return;
  				}else bp = BitmapFactory.decodeFile(path);
  			}else bp = cachedBitmap;

  			Matrix matrix = new Matrix();	
  			int width = bp.getWidth();
  			int height = bp.getHeight();
  			matrix.setRotate(angle);
  			Logger.log("http angle = " + angle);
  			Bitmap rotatedBitmap = Bitmap.createBitmap(bp, 0, 0, width, height, matrix, false);
  			picView.setImageBitmap(rotatedBitmap);
  			cachedBitmap = rotatedBitmap;
  			}catch (Exception e) {
  				e.printStackTrace();
  			}
    }
  	
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Check which request it is that we're responding to
  		if (resultCode == RESULT_OK) {
  			// Both requests run the same load, shrink and save pipeline. A new file replaces any
  			// pending rotation, so cachedBitmap is cleared only after a successful save.
  			switch (requestCode) {
  			case 381:
  				try {
  					// Get the Uri of the selected file 
  					Uri uri = data.getData();
  					Bitmap bm = loadRotatedBitmap(uri);
  					if (bm == null)
  						bm = loadBitmapFromUri(uri);
  					bm = downscaleBitmap(bm);
  					boolean saveAction = ImageStorage.saveImageToDirectory(bm, AppConstants.adDir, "idcard.jpg");
  					if(saveAction == true) {
  						cachedBitmap = null;
  						picView.setImageBitmap(bm);
  						enableNextButton();
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  				break;
  			case 380:
  				try {
  					// EXTRA_OUTPUT was given, so the photo is read from photoFile rather than from
  					// the result data.
  					Uri uri = Uri.fromFile(photoFile);
  					Bitmap bm = loadRotatedBitmap(uri);
  					if (bm == null)
  						bm = loadBitmapFromUri(uri);
  					bm = downscaleBitmap(bm);
  					boolean saveAction = ImageStorage.saveImageToDirectory(bm, AppConstants.adDir, "idcard.jpg");
  					if(saveAction == true) {
  						cachedBitmap = null;
  						picView.setImageBitmap(bm);
  						enableNextButton();
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  				break;
  			}
  			super.onActivityResult(requestCode, resultCode, data);
  		}
  		else {
			// On cancel or failure a pending rotation is discarded and the view reverts to the
			// saved file.
			if (cachedBitmap != null)
				picView.setImageBitmap(BitmapFactory.decodeFile(AppConstants.adDir + "idcard.jpg"));
			cachedBitmap = null;
		}
  	}
  	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.rotate:
			rotatePhoto(AppConstants.adDir  + "idcard.jpg", 90);
			break;
		case R.id.uidSecond_btnPic:
			showPickDialog();			
			break;
		case R.id.uidSecond_btnNext:
			try {
				progressDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
  		      	progressDialog.show();
  		      	// A pending rotation is saved first, so the uploaded file matches what is shown.
  		      	// If that save fails, the dialog closes and nothing is posted.
  		      	if (cachedBitmap != null) {
  		      		boolean saveAction = ImageStorage.saveImageToDirectory(cachedBitmap, AppConstants.adDir, "idcard.jpg");
  		      		if(saveAction == true)
  		      			AppManager.getApiClient().PostIdcard(resultHandler, AppConstants.adDir + "idcard.jpg", "idcard.jpg", 24);	
  		      		else progressDialog.dismiss();
  		      	}else AppManager.getApiClient().PostIdcard(resultHandler, AppConstants.adDir + "idcard.jpg", "idcard.jpg", 24);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uid_second_pic);
		initViews();
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initViews.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets AppManager.getCurrentActivity() resolve to this screen while it is in front.
		AppManager.getActivityManager().setCurrentActivity(this);
	}
}
