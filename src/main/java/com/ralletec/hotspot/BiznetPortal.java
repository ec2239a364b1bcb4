package com.ralletec.hotspot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BiznetPortal {
	static WebView webView;
	public static String cookies = null;
	public static String loginUrl;
	public static String logFilePath=AppConstants.appDir+"/Biznet.txt";
	public String pageContent,logMessage;
 
	public String probeUrl=ServerUrls.microsoftUrl;
	
	int loadState=0;
	int busyState=1;
	int idleState=0;
	
	public static Handler handler=new Handler(){
		public void handleMessage(Message message){
			Logger.debug("handlemessage "+message.what);
			switch(message.what){
			case 57:
				BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 11);
				BiznetPortal.reloadLoginPage();
			}
		}
	};
	
 
	public String hotspotSsid="BiznetHotspot";
 
 
	public void start(){
		if(canRun()){
			loadPortal();
		}
	}
	
	public static void reloadLoginPage() {
		if(webView!=null){
			BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 12);
			webView.loadUrl(loginUrl);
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
	
	public static void logJson(JSONObject jso,String cookies,String url,int type){
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			
			File f =new File(logFilePath);
			f.createNewFile();
			if(f.exists()){
				fw =new FileWriter(f, true);
				pw =new PrintWriter(fw);
				String ss =AppServices.getUtils().getNowDateTime();
				if(type==1||type==3){
					pw.println(" Logerror  "+ss+", type ="+type);
				}
				pw.println(" ========================================"+ss);
				pw.println("json2 ="+jso.toString());
				pw.println("cookies= "+cookies);
				pw.println("url ="+url);
				pw.println(" ========================================");
				pw.flush();
				fw.flush();
				pw.close();
			}
			
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
	}
	
	
	public static String fetchPage(String httpurl) throws IOException{
		 URL url = null;
		 String ret="";
		 HttpURLConnection urlConnection = null;
		 InputStream inStream = null;
		 StringBuffer sb=new StringBuffer();
		 try {
		     url = new URL(httpurl);
		     String host=url.getHost();
	         urlConnection = (HttpURLConnection)url.openConnection();
	         urlConnection.setRequestMethod("GET");
	         urlConnection.setConnectTimeout(9000);
	         inStream = urlConnection.getInputStream();
	         BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
	         String line;
	         while ((line = reader.readLine()) != null) {
	        	 sb.append(line);
	         }
		 } catch (Exception e) {
		     ret=e.getMessage();
		     e.printStackTrace();
		 }finally {
		     if(inStream!=null){
		    	 inStream.close();
		     }
		 }
		 return new String(sb)+",ret="+ret;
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
				pw.close();
			}
			
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
		}
	}
	public boolean canRun(){
		return true;
	}
	
	public String downloadText(String httpPath) {
        String text = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            URL inputURL = new URL(httpPath);
            httpURLConnection = (HttpURLConnection) inputURL.openConnection();
            httpURLConnection.setRequestProperty("charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setConnectTimeout(9000);
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if(inputStream!=null){
            	inputStream.close();
            }
            
            text = stringBuilder.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if(inputStream!=null){
                try{
                    inputStream.close();
                }catch(IOException e){
                }
            }
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
            }
        }
        return text;
    }

	
	
	
	
	
	public void loadPortal(){
		try{
			webView =  (WebView)AppServices.getMainActivity().findViewById( R.id.wifiidhy);
			webView.loadUrl(probeUrl);
			webView.setWebViewClient(new WebViewClient() {
	 
				@Override
				public void onPageFinished(WebView view, final String url) {
					cookies = CookieManager.getInstance().getCookie(url);
	
					Log.e("webview","cookies CookieStr =   "+cookies);
					if(cookies!=null&&loginUrl!=null){
						new Thread(){
							public void run(){
								fetchLoginResult();
							}
						}.start();
						
						BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 4);
					}else{
						BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 1);
					}
					super.onPageFinished(view, url);
				}
	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("webview", "shouldOverrideUrlLoading");
					syncCookies(AppServices.getContext(),url);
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
					pageContent =downloadText(probeUrl);	
					saveHtml("iznettt",pageContent);
					parseLoginUrl(pageContent);
					
					if(loginUrl!=null){
						MessageSender.send(handler, 57, null);
						fetchLoginResult();
						BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 6);
					}else{
						BiznetPortal.logJson(new JSONObject(), cookies, loginUrl, 7);
					}
					
				}
			}.start();
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
	}
	
	
	public void parseLoginUrl(String webPageContent){
		try {
			int tokenIndex =webPageContent.indexOf("n-button");
			
			loginUrl = webPageContent.substring(tokenIndex,webPageContent.length());
			
			String hrefToken="href=\"";
			tokenIndex =loginUrl.indexOf(hrefToken);
			if(tokenIndex<0){
				loginUrl=null;
				return;
			}
			loginUrl = loginUrl.substring(tokenIndex+hrefToken.length(),loginUrl.length());
			
			String quoteToken="\"";
			tokenIndex =loginUrl.indexOf(quoteToken);
			loginUrl = loginUrl.substring(0,tokenIndex);
			
			String quote="'";
			loginUrl =loginUrl.replaceAll(quote, "");
			loginUrl =loginUrl.replaceAll(" ", "");
		} catch (Exception e) {
			loginUrl=null;
		}
	}
	public void logResult(String str,String cookies,String url,String ret,int type){
		if(!Logger.isEnabled()){
			return;
		}
		
		PrintWriter pw = null;
		FileWriter fw = null;
		try{
			File f =new File(logFilePath);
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
			pw.println("str2 ="+str);
			pw.println("cookies= "+cookies);
			pw.println("url ="+url);
			pw.println("ret ="+ret);
			pw.println("type = "+type);
			pw.println(" ========================================");
			pw.flush();
			fw.flush();
			pw.close();
		}catch(Exception e){
			try{
				fw.close();
				pw.close();
			}catch(Exception ee){
				
			}
			
		}
		
	}
	
	public void fetchLoginResult(){
		synchronized(this){
			if(loadState==busyState){
				return ;
			}
			loadState=busyState;
		}
		try{
			String ss =fetchPage(loginUrl);
			logResult(logMessage, cookies, loginUrl, ss, 2);
		}catch(Exception e){
			logResult(logMessage, cookies, loginUrl, e.getMessage(), 10);
		}finally{
			synchronized(this){
				loadState=idleState;
			}
		}
	}
 
	
 
 
	
}
