/*
 * Checks a server-side version file and, when it lists a newer build, walks the user through
 * updating the app. checkForUpdate runs hasNewVersion on a worker thread; that downloads the
 * version XML for the app's channel, parses it into updateInfo and compares its version with the
 * installed versionCode, then the UI thread shows UpdateDialog or an optional toast. Confirming
 * either opens the store or, for other download types, installs an already cached APK of the right
 * version or starts DownloadThread behind ProgressDialog. The download thread reports back through
 * handler messages 1 (progress), 2 (install) and 3 (network error). updateInfo, progress and the
 * progress views are shared between these steps, so hasNewVersion must have filled updateInfo
 * before any dialog action runs.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.wifishareV2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateChecker {
	
	/**
	 * Two spellings of one folder: the slash-ended one is joined to file names by plain
	 * concatenation, the other is used when creating the folder.
	 */
	public static String storageDirPath = Environment.getExternalStorageDirectory()+"/appdata/";
	public static String storageDir = Environment.getExternalStorageDirectory()+"/appdata";
	
	private Context context;
	//保存解析的XML信息  
	HashMap<String, String> updateInfo;
	// 下载保存路径  
	private String downloadDir = storageDirPath;
	
	/**
	 * Percentage written by the download thread and read on the handler's thread when message 1
	 * arrives.
	 */
	private int progress;
	/**
	 * When true, the download loop skips the progress messages.
	 */
	private boolean progressHidden = false;
	/**
	 * Set by ProgressDialog.initViews, so the progress dialog has to be built before the download
	 * posts message 1.
	 */
	private ProgressBar progressBar;
	private TextView progressText;
	
	ProgressDialog progressDialog;
	UpdateDialog apkDialog;
	
	/**
	 * Appended to the channel's base URL to fetch the version file, and also used as its local
	 * file name.
	 */
	public String versionFileName = "version_v2.xml";
	public String updateNotes = "";
	
	public UpdateChecker(Context context) {
		
		this.context = context;
			
	}
	
	/**
	 * Built without an explicit Looper, so messages are handled on the thread that constructs
	 * UpdateChecker; message 2 installs the APK and message 3 shows the network toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				// 更新进度  
				progressBar.setProgress(progress);
				progressText.setText(progress+"%");
				break;
			case 2:
				// 下载完成  
				installApk();
				break;
			case 3:
				Toast.makeText(context, R.string.check_network, Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	
	/**
	 * Yields 0 when the package lookup fails, so any server version above 0 then counts as newer.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode  
			versionCode = context.getPackageManager().getPackageInfo(
					AppServices.getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	/**
	 * Channel "google" or "default" (any case) reads the version file from apkUploadUrl; any other
	 * channel, say "xyz", reads it from apkBaseUrl + "xyz/". An update is reported only when the
	 * server version is strictly greater; a missing or non-numeric version throws inside the try
	 * and gives false.
	 */
	private boolean hasNewVersion() {
		
		int localVersion = this.getVersionCode(context);
		File apkFile;
		
		if(AppServices.getAppInfo().getChannel().equalsIgnoreCase("google") || AppServices.getAppInfo().getChannel().equalsIgnoreCase("default")) {
			apkFile = downloadFile(context, ServerUrls.apkUploadUrl, versionFileName);
		} else {
			apkFile = downloadFile(context, ServerUrls.apkBaseUrl+AppServices.getAppInfo().getChannel()+"/", versionFileName);
		}
		
		// downloadFile returns its File even when the download failed, so existence is what
		// decides whether there is anything to parse.
		if(apkFile.exists()) {

            try{
                InputStream inStream = new FileInputStream(apkFile);
                //解析获取到的XML文件  
                this.updateInfo = new XmlParser().parse(inStream);
                if(updateInfo != null){
                    int serverVersion  =  Integer.valueOf(updateInfo.get("version"));
                    if(updateInfo.containsKey(AppConstants.describeKey)){
                        updateNotes = updateInfo.get(AppConstants.describeKey);
                    }
                    if(serverVersion > localVersion) {
                        return true;
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }



		}
		
		return false;
	}
	
	/**
	 * The dialog is created once and reused, so its text comes from the updateNotes present at
	 * first creation; failures while showing, such as a window that has already gone, are
	 * swallowed.
	 */
	private void showUpdateDialog() {
		
		try{
			if (this.apkDialog == null){
				this.apkDialog = new UpdateDialog(context, updateNotes, R.style.ActionSheetDialogStyle);
			}
			this.apkDialog.show();
		}catch(Exception e){
			
		}

	}
	
	/**
	 * Resolves a server-supplied name inside downloadDir and rejects anything whose canonical path
	 * falls outside it: "app.apk" is accepted, "../app.apk" gives null, and so does an IOException
	 * while resolving.
	 */
	private File apkFileFor(String name) {
		File base = new File(downloadDir);
		File file = new File(base, name);
		try {
			if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
	
	/**
	 * A cached APK counts only if the version code read from the file matches the server's
	 * "version" string exactly; a bad name, an unreadable file or a missing key all give false.
	 */
	private boolean isApkDownloaded() {
		
		boolean apkDownloaded = false;
		try{
			File apkFile = apkFileFor(updateInfo.get("name"));
			if (apkFile == null) {
				return false;
			}
			int downloadVersion = AppServices.getApkHelper().getApkVersionCode(AppServices.getAppContext(), apkFile.getPath());
			apkDownloaded = updateInfo.get("version").equals(String.valueOf(downloadVersion));
		}catch(Exception e){
			
		}

		return apkDownloaded;
	}
	
	/**
	 * Shows the progress dialog before starting the thread, so the progress views exist before the
	 * first progress message arrives.
	 */
	private void showProgressAndDownload() {
		
		try{
			if (this.progressDialog == null){
				this.progressDialog = new ProgressDialog(context, R.style.ActionSheetDialogStyle);
			}
			this.progressDialog.show();
			this.startDownload();
		}catch(Exception e){
			
		}
		
	}

	/** 
     * 下载apk,使用线程。 
     */  
    private void startDownload(){
    	 new DownloadThread().start();
    }
    
    /**  
     * 下载线程  
     */   
    private class DownloadThread extends Thread {   
    	  
        /**
         * Downloads from updateInfo "url" into the checked file name, but only while external
         * storage is mounted. Progress is count / length * 100; for example, 512000 of 1024000
         * bytes gives 50. An IOException posts message 3, and whatever the outcome the progress
         * dialog is dismissed at the end.
         */
        @Override  
        public void run() {   
            try {  
                // 判断SD卡是否存在，并且是否具有读写权限  
                if (Environment.getExternalStorageState().equals(   
                        Environment.MEDIA_MOUNTED)){   
                    File apkFile = apkFileFor(updateInfo.get("name"));
                    if (apkFile == null) {
                        throw new IOException("Invalid file name");
                    }
                    URL url = new URL(updateInfo.get("url"));  
                    // 创建连接  
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
                    conn.connect();  
                    // 获取文件大小  
                    int length = conn.getContentLength();  
                    // 创建输入流  
                    InputStream is = conn.getInputStream();   
                    FileOutputStream fos = null;
                    try {

                    
                    File file = new File(downloadDir);   
                    // 判断文件目录是否存在  
                    if (!file.exists()) {   
                        file.mkdir();   
                    }   
                    fos = new FileOutputStream(apkFile);   
                    int count = 0;  
                    // 缓存  
                    byte buf[] = new byte[1024];  
                    // 写入到文件中  
                    do{
                    	int numread = is.read(buf);   
                        count += numread;   
                        // 计算进度条位置 
                        progress = (int) (((float) count / length) * 100);   
                        // 更新进度 
                        if(!progressHidden)
                        	handler.sendEmptyMessage(1);
                        // A read of zero or fewer bytes marks the end of the stream, so install is
                        // requested only after every earlier chunk has been written.
                        if(numread <= 0){     
                            // 下载完成  
                            handler.sendEmptyMessage(2);
                            fos.close();   
                            is.close(); 
                            break;  
                        }
                        // 写入文件  
                        fos.write(buf,0,numread);   
                    }while(true);                
                    } finally {
                        closeDownload(fos, is, conn);
                    }
                }   
                  
            } catch (MalformedURLException e) {   
               e.printStackTrace();   
               
            } catch (IOException e) {   
               e.printStackTrace();   
               handler.sendEmptyMessage(3);
            } 
           
            if (progressDialog != null){
            	progressDialog.dismiss();
            }
           
        }
            
    }
    
    /**
     * Inner (non-static) class, so initViews stores its bar and label in the outer checker where
     * the handler updates them; its button only closes the dialog and leaves the download running.
     */
    public class ProgressDialog extends Dialog  {

		Button confirmButton;
		public ProgressDialog(final Context context, final int theme) {
			super(context, theme);
			setContentView(R.layout.layout_dialog_update_progess);
			this.initViews(context);
		}

		public void initViews(final Context context) {
			this.confirmButton = (Button) findViewById(R.id.disconnect_btnConfirm);
			progressBar = (ProgressBar)findViewById(R.id.progressBar);
			progressText = (TextView)findViewById(R.id.progressText);

			final WindowManager windowManager = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE));
			final Display defaultDisplay = windowManager.getDefaultDisplay();
			final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// Stretches the dialog to the full display width.
			layoutParams.width = defaultDisplay.getWidth();
			getWindow().setAttributes(layoutParams);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
    }
    
    /**
     * Shows the update notes, with each ';' turned into a line break ("Fix A;Fix B" shows as two
     * lines), and offers confirm and cancel; both buttons log an analytics event.
     */
    public class UpdateDialog extends Dialog {

		Button confirmButton;
		Button cancelButton;
		TextView descriptionText;


		public UpdateDialog(final Context context, final String describeText, final int theme) {
			super(context, theme);
			setContentView(R.layout.layout_dialog_update_apk);
			this.initViews(context, describeText);
		}

		public void initViews(final Context context, final String describeText) {
			this.confirmButton = (Button) findViewById(R.id.disconnect_btnConfirm);
			this.cancelButton = (Button) findViewById(R.id.disconnect_btnCancel);
			this.descriptionText = (TextView) findViewById(R.id.describe_context);
			
			if (describeText != null) {
				final String stringTemp = describeText.replace(";", "\n");
				this.descriptionText.setText(stringTemp);
			}


			final WindowManager windowManager = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE));
			final Display defaultDisplay = windowManager.getDefaultDisplay();
			final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.width = defaultDisplay.getWidth();
			getWindow().setAttributes(layoutParams);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					AppServices.trackEvent("Analytics", "click_update_apk", "Analytics");
					
					// With no downloadType key in the version file, the update goes through the
					// store.
					String downloadType = "googleplay";
					
					if(updateInfo.containsKey("downloadType")){
						downloadType = updateInfo.get("downloadType");
					}
					
					//Google Play downloads go through the store, others download the APK directly
					if("googleplay".equalsIgnoreCase(downloadType)) {
						dismiss();
						AppServices.getAppInfo().openMarket();
					} else {
						dismiss();
						// Reuses a matching APK already in the download folder instead of fetching
						// it again.
						if(isApkDownloaded()){
				            handler.sendEmptyMessage(2);
				        } else {
				        	showProgressAndDownload();
				        }
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppServices.trackEvent("Analytics", "cancel_update_apk", "Analytics");
					dismiss();
				}
			});
		}
    }

	/* 安装下载好的apk文件 
	 * */
	private void installApk() {
		// apk文件的本地路径  
		File apkfile = apkFileFor(updateInfo.get("name"));
		// Returns without effect when the name is rejected by apkFileFor or the file is not there.
		if (apkfile == null || !apkfile.exists()) {
			return;
		}

		// 通过Intent安装APK文件  
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file: Uri with the package-archive MIME type hands the APK to the system installer.
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/* 下载文件
	 * */
	public File downloadFile(final Context context, String url,
			String fileName) {
		// Saves url + fileName as storageDirPath + fileName and returns that File whatever
		// happens; a response code of 400 or above writes nothing, and errors are only printed.
		File folder = new File(storageDir);
		if (!folder.exists()){
			folder.mkdir();
		}
		File file = new File(storageDirPath + fileName);
		try {
			URL myFileUrl = new URL(url + fileName);
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = null;
				try {
				fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() < 400) {
					while (count <= 100 && null != is) {
						int numread = is.read(buf);
						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0, numread);
					}
				}
				} finally {
					closeDownload(fos, is, conn);
				}

			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}
	
	/** 
     * 检测软件更新。在子线程中作 
     * @param showNoUpdateToast 是否显示提示消息 
     */  
	public void checkForUpdate(final boolean showNoUpdateToast) {

		// 在子线程中进行新版本版本检测操作
		if(AppServices.getCommonUtils().isNetworkAvailable(AppServices.getAppContext())) {
			//在有网的情况下检查更新
			new Thread() {
				@Override
				public void run() {
					// The network request runs on this worker thread; the result is posted to the
					// activity's UI thread because dialogs and toasts have to be shown there.
					final Boolean hasUpdate = hasNewVersion();
					// 在主Ui线程中响应界面动作
					AppServices.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (hasUpdate) {
								showUpdateDialog();
							} else {
								if(showNoUpdateToast) {
									Toast.makeText(context, R.string.soft_update_no,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				}
			}.start();
		} else {
			// Without a network the toast is skipped when the checker was built with the
			// application context, which keeps that check silent.
			if(context != AppServices.getAppContext()){
				Toast.makeText(context, R.string.check_network,
						Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/** Closes the file, then the download stream, then the connection, each even when an earlier close throws. */
	private static void closeDownload(FileOutputStream fos, InputStream is, HttpURLConnection conn) throws IOException {
		// fos may be null if the output file never opened, but is and conn must be non-null; the
		// nested finally blocks still disconnect after a failed close.
		try {
			if (fos != null) {
				fos.close();
			}
		} finally {
			try {
				is.close();
			} finally {
				conn.disconnect();
			}
		}
	}
    
}
