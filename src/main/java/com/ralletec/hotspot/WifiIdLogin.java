package com.ralletec.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.HttpUtils2;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WifiIdLogin {
	String pageHtml;
	String loginUrl;
	InputStream inputStream;
	public String ipcValue;
	public String probeUrl=ServerUrls.googleUrl;
	public String debugLogPath=AppConstants.appDir+"/log_22.txt";
	public Handler handler;
	public static String logPath=AppConstants.appDir+"/log_0121.txt";
	public static String successLogPath=AppConstants.appDir+"/log_su.txt";
	public String cookies = null;
	String usernamePrefix="username_";
	String usernameKey="username";
	String landUrlKey="landURL";
	String userKey="user";
	String cookiesKey="wifiid_cookies";
	String ipcKey="wifiid_ipc";
	String passwordKey="password";
	String defaultSuffix="@sharespot";
	
	public int minBalance=1;
	
	int modeNormal=0;
	int modeAlternate=1;
	public static int loginMode;
	int loginState=0;
	int loginBusy=1;
	int loginIdle=0;
	public static String wifiIdSuffix="@wifi.id";
	// the network that a wifi.id voucher card is used on
	public static String cardSsid=wifiIdSuffix;
	public static void logDebug(String line){
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(logPath);
			f.createNewFile();
			if(f.exists()){
				fw =new FileWriter(f, true);
				pw =new PrintWriter(fw);
				String ss =AppServices.getUtils().getNowDateTime();
				pw.println(" ======================="+ss+line+"======================");
				pw.flush();
				fw.flush();
			}
			
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
	}
	
	public  static void logSuccess(String line){
		
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(successLogPath);
			f.createNewFile();
			
			if(!f.exists()){
				return ;
			}
			fw =new FileWriter(f, true);
			pw =new PrintWriter(fw);
			String ss =AppServices.getUtils().getTimestampName();
			pw.println(" ======================="+ss+line+"====================== ");
			pw.flush();
			fw.flush();
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
	}
	 
	public String fetchText(String httpPath) {
        String text = null;
        try {
            URL inputURL = new URL(httpPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) inputURL.openConnection();
            httpURLConnection.setRequestProperty("charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.connect();
            httpURLConnection.setConnectTimeout(9000);
            inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            Log.e("webview","ss cookies = "+stringBuilder.toString());
            if(inputStream!=null){
            	inputStream.close();
            }
            
            text = stringBuilder.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return text;
    }
	


	
	public void tryAutoLogin(Context ctx){
		if(AppServices.getUserStatus().isFlagSet()){
			List<ScanResult> list =AppServices.getWifiHelper().getScanResults(ctx);
			if(containsHotspot(list)){
				if(AppServices.getWifiHelper().isConnectedTo(wifiIdSuffix, AppServices.getContext())){
					MessageSender.send(AppServices.getWifiHandler(), 15, "");
				}
			}
		}
		
	}

	public void syncCookies(Context con,String url){
		CookieSyncManager.createInstance(con);
		CookieManager cookieManager =CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}
	

	
	public void logJson(JSONObject jso,String cookies,String url,int type){
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(logPath);
			f.createNewFile();
			if(f.exists()){
				fw =new FileWriter(f, true);
				pw =new PrintWriter(fw);
				String ss =AppServices.getUtils().getNowDateTime();
				pw.println(" ========================================"+ss);
				pw.println(ss+", type ="+type);
				pw.println("json ="+jso.toString());
				pw.println("cookies= "+cookies);
				pw.println("url ="+url);
				pw.println(" ========================================");
				pw.flush();
				fw.flush();
			}
			
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
	}
	
	public boolean hasTimeLeft(){
		Boolean permium = AppServices.getUserStatus().isFlagSet();
		String time=AppServices.getPreferences().getString(CommitMessage.M_TIMEBALANCE);
		logDebug("time = "+time);
		if(time==null||permium){
			return true;
		}else{
			int min = Integer.parseInt(time);
			return min>=minBalance;
		}
	}
	
	public void startLogin(Handler handler){
		if(this.hasTimeLeft()){
			Logger.info("wifi.id initParmers");
			fetchCookies();
			openLoginPage();
		}else{
			Toast.makeText(AppServices.getContext(), R.string.point_not_enough, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void saveHtml(String title,String html){
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(AppConstants.appDir+"/"+title+AppServices.getUtils().getTimestampName()+".html");
			f.createNewFile();
			if(f.exists()){
				f.createNewFile();
				fw =new FileWriter(f, true);
				pw =new PrintWriter(fw);
				String ss =AppServices.getUtils().getNowDateTime();
				pw.println(html);
				pw.flush();
				fw.flush();
			}
			
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
		}
	}
	
	
	public void logResult(String str,String cookies,String url,String ret,int type){
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(logPath);
			f.createNewFile();
			
			if(!f.exists()){
				return ;
			}
			fw =new FileWriter(f, true);
			pw =new PrintWriter(fw);
			String ss =AppServices.getUtils().getNowDateTime();
			if(type==1||type==3){
				pw.println(" Logerror  "+ss+", type ="+type);
			}
			
			pw.println(" ========================================"+ss);
			pw.println("param ="+str);
			pw.println("cookies= "+cookies);
			pw.println("url ="+url);
			pw.println("ret ="+ret);
			pw.println(" ========================================");
			pw.flush();
			fw.flush();
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
	}
	
	public boolean containsHotspot(List<ScanResult> rlist){
		if(rlist==null){
			return false;
		}
		for(int i=0;i<rlist.size();i++){
			ScanResult sr =rlist.get(i);
			
			String ssid =AppServices.getUtils().normalizeSsid(sr.SSID);
			if(wifiIdSuffix.equals(ssid)){
				return true;
			}
		}
		return false;
		
	}
	
	public void postForm(final List<NameValuePair > params, final int requestCode,final Handler handler){
		Thread t =new Thread(){
			public  void run(){
				String ret ="";
				try{
					Logger.debug("http retencode="+loginUrl);
					ret =HttpUtils2.httpPostWithCookie(loginUrl, params,cookies);
					Logger.debug("http res="+ret);
					logResult(params.toString(), cookies, loginUrl, ret, 2);
				}catch(Exception e){
					e.printStackTrace();
					
					try {
						Logger.debug("http out  retencode="+loginUrl);
						ret =HttpUtils2.httpPostWithCookie(loginUrl, params,cookies);
						Logger.debug("http  outres="+ret);
						logResult(params.toString(), cookies, loginUrl, ret, 2);

						AppServices.getUserStatus().clearFlag();

					} catch (Exception e1) {
						e1.printStackTrace();
						
					}
				}finally{
					if(handler!=null){
						MessageSender.send(handler, requestCode, ret);
					}
					
				}
				
				
			}
		};
		t.start();
	}
	

	public String resolveLoginUrl(String pageHtml){
		loginMode=modeNormal;
		String rs =extractRedirectUrl(pageHtml);
		if(rs==null){
			loginMode=modeAlternate;
			rs =extractLoginUrl(pageHtml);
		}
		return rs;
	}
	
	public void openLoginPage(){
		try{
			WebView webView =  (WebView)AppServices.getMainActivity().findViewById( R.id.wifiidhy);
			webView.loadUrl(probeUrl);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, final String url) {
					CookieManager cookieManager =CookieManager.getInstance();
					cookies = cookieManager.getCookie(url);
		                pageHtml =fetchText(url);
		                logJson(new JSONObject(), "curUrl_finish", url, 113);
		                saveHtml("connectwifiid_",pageHtml);
					Log.e("webview","cookies CookieStr =   "+cookies);
					if(cookies!=null&&loginUrl!=null){
						submitLogin();
						logJson(new JSONObject(), cookies, loginUrl, 4);
					}else{
						JSONObject jso =new JSONObject();
						logJson(jso, cookies, loginUrl, 1);
					}
					super.onPageFinished(view, url);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					 logJson(new JSONObject(), "curUrl", url, 113);
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("webview", "shouldOverrideUrlLoading");
					syncCookies(AppServices.getContext(),url);
					 logJson(new JSONObject(), "curUrl", url, 112);
					view.loadUrl(url);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					super.onProgressChanged(view, progress);
				}
			});
			new Thread(){
				public void run(){		
				    pageHtml =fetchText(probeUrl);
					loginUrl = resolveLoginUrl(pageHtml);
					ipcValue=extractIpc(loginUrl);
					saveHtml("html",pageHtml);
					if(loginUrl==null){
						if(AppServices.getWifiHelper().isWifiConnected(AppServices.getContext())){
						    String tips = AppServices.getContext().getResources().getString(R.string.network_problem);
						    MessageSender.send(AppServices.getTipsHandler(), 9999, tips);

						}
					}
					if(cookies!=null&&loginUrl!=null){
						submitLogin();
					}else{
						JSONObject jso =new JSONObject();
						logJson(jso, cookies, loginUrl, 3);
					}
				}
			}.start();
		}catch(Exception e){


		}
	}
	public String locationToken="window.location";
	public String httpToken="http";
	public String separatorToken=";";
	public String loginUrlToken ="login_url=";
	public String extractRedirectUrl(String html){
		
		String redirectUrl=null;
		try {
		int urlxIndex =html.indexOf("urlx");
		
		String rest = html.substring(urlxIndex,html.length());
		int httpIndex =rest.indexOf("http");
		String rawUrl = rest.substring(httpIndex,rest.indexOf(";"));
		
		redirectUrl=rawUrl.replaceAll("'","").replaceAll("\"","").trim();
		
		Log.e("webview","raw url = "+rawUrl);
		} catch (Exception e) {
		}
		return redirectUrl;
	}
	
	public void submitLogin(){
		if(loginState==loginBusy){
			return;
		}
		
		try{
			loginState=loginBusy;
		
		String username=null;
		String password=null;
		
		if(AppServices.getUserInfo().getUserId()==null){
			String random =AppServices.getDeviceInfo().getAdvertisingId(AppServices.getContext());
			if(random.length()>16){
				username=random.substring(0, 15)+defaultSuffix;
				password=random.substring(15,random.length());	
			}else{
				username=random+defaultSuffix;
				password=AppServices.getUtils().getVersionCode(AppServices.getContext())+"";
			}
			
		}else{
			String mid ="mid"+AppServices.getUserInfo().getUserId();
			String ti ="0";
			try{
				ti =System.currentTimeMillis()+"";
				if(ti!=null){
					ti =ti.substring(ti.length()-5,ti.length());
				}
			}catch(Exception e){
				
			}
			username =mid+"A"+ti+defaultSuffix;
			password=AppServices.getUtils().getVersionCode(AppServices.getContext())+"";
		}
		
		
		
		if(username!=null){

			username=username+"@hypernet@isp";
			
			List<NameValuePair> params =new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("buttonClicked", "0"));
			params.add(new BasicNameValuePair("redirect_url", ""));
			params.add(new BasicNameValuePair("err_flag", "0"));
			
			if(loginMode==modeNormal){
				params.add(new BasicNameValuePair(usernamePrefix, username));  
				params.add(new BasicNameValuePair(usernameKey, username));
				
			}else if(loginMode==modeAlternate){
				params.add(new BasicNameValuePair(usernameKey, username));
				params.add(new BasicNameValuePair(landUrlKey, "default"));
				params.add(new BasicNameValuePair("aggrement", "on"));
			}
				
			params.add(new BasicNameValuePair(passwordKey, password));
			
			postForm(params, 214, handler);
			saveCredentials();
			
		}
		}catch(Exception e){
			
		}finally{
			loginState=loginIdle;
		}
		
	}
	

 
	
	// Skips window.location occurrences until one is followed by a URL that ends before the next separator
	public String extractLoginUrl(String pageHtml){
		try{
		int tokenIndex =pageHtml.indexOf(locationToken);
		String rest = pageHtml.substring(tokenIndex+locationToken.length(),pageHtml.length());
		int httpIndex =0;
		int to =0;
		boolean validUrl=false;
		while(!validUrl){
			tokenIndex =rest.indexOf(locationToken);
			rest =rest.substring(tokenIndex+locationToken.length(),rest.length());
			httpIndex =rest.indexOf(httpToken);
			to = rest.indexOf(separatorToken);
			if(to>httpIndex){
				validUrl=true;
			}
		}
		String redirectUrl = rest.substring(httpIndex,to).replace("'","").replace("\"","").replace(" ", "").trim();
		String ipcUrl =redirectUrl.substring(redirectUrl.indexOf(loginUrlToken)+loginUrlToken.length(), redirectUrl.length()).replace("&ipc=", "?ipc=");
		return ipcUrl;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveCredentials(){
		AppServices.getPreferences().putString(cookiesKey, cookies);
		AppServices.getPreferences().putString(ipcKey, ipcValue);
		
	}
	
	public String fetchCookies(){
		Thread t =new Thread(){
			public  void run(){
				try{
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(probeUrl);
					client.execute(get);
					client.getCookieStore();
					StringBuffer setCookies=new StringBuffer();
					
					Logger.debug("getCookies = "+setCookies);
					JSONObject jso =new JSONObject();
					logJson(jso, cookies, loginUrl, 4);
					
				}catch(Exception e){
					logDebug("getcookies error");
					e.printStackTrace();
				}
				
			}
		};
		t.start();
		
		return "";
	}
	

	
	public String extractIpc(String loginUrl){
		String ipc ="";
		if(loginUrl==null){
			return ipc;
		}
		try {
			String temp =loginUrl.substring(loginUrl.indexOf("ipc="), loginUrl.length());
			if(temp.indexOf("&")==-1){
				ipc =temp.substring(temp.indexOf("=")+1,temp.length());
			}else{
				ipc =temp.substring(temp.indexOf("=")+1,temp.indexOf("&"));
			}
			
		} catch (Exception e) {}
		return ipc;
	}
	
	

	
}
